/*
 * Shows the themes stored under the app's external files directory in a swipe-to-refresh
 * RecyclerView. onCreateView creates the spots list, and onViewCreated hands that same list to the
 * adapter, so the adapter only sees the list changed in place. loadThemes runs on first display,
 * on each swipe refresh and after a theme delete. It scans folders on a background thread, then
 * posts the finished list back to the view's thread, where the progress view, empty-list text and
 * adapter are updated together.
 */
package com.altator.hologram.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.LocationQueryJSON;
import com.altator.hologram.R;
import com.altator.hologram.adapter.DownloadedThemesAdapter;
import com.altator.hologram.utils.DividerItemDecoration;
import com.altator.hologram.utils.MyCustomTextView;
import com.altator.hologram.utils.OnThemeDeleteListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the adapter's OnThemeDeleteListener, passed as the adapter's second constructor argument
 * in onViewCreated.
 */
public class DownloadedThemesFragment extends Fragment implements OnThemeDeleteListener {


    public static final String TAG = DownloadedThemesFragment.class.getName();

    private DownloadedThemesAdapter adapter;
    /**
     * Shared with the adapter; it is null until onCreateView, and loadThemes returns early while
     * it is null.
     */
    private ArrayList<LocationQueryJSON.Spot> spots;


    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView listView;
    @BindView(R.id.empty_feed_list)
    MyCustomTextView emptyList;
    @BindView(R.id.progress_container)
    View progressContainer;
    @BindView(R.id.error_container)
    View connectionError;

    private ActionBar actionBar;


    /**
     * Returns without doing anything before onCreateView has created the list. Otherwise it shows
     * the progress view and starts a thread that builds a fresh list of spots; the refresh spinner
     * is stopped right away, not when the scan ends.
     */
    public void loadThemes() {


        if (this.spots==null)
            return;

        // The adapter holds this same list, so it is emptied here and refilled in place rather
        // than replaced, on the UI thread alone: each load lists into its own list first.
        this.spots.clear();
        progressContainer.setVisibility(View.VISIBLE);
        try{
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<LocationQueryJSON.Spot> found = new ArrayList<>();
                    // Each top-level entry of this directory is one candidate theme; if listFiles
                    // gives null (missing or unreadable directory), it is treated as no entries.
                    String extDir = getContext().getExternalFilesDir(null) + "/";
                    File folder = new File(extDir);
                    File[] listOfFiles = folder.listFiles();
                    if(listOfFiles==null)
                        listOfFiles = new File[0];
                    for (int i = 0; i < listOfFiles.length; i++) {
                        LocationQueryJSON.Spot s = new LocationQueryJSON().new Spot();
                        // Folder names lose all dots, so a folder named ".42" gives spotId "42";
                        // names that start with "p" or "auto" after stripping are skipped.
                        String spotId=listOfFiles[i].getName().replace(".","");
                        if(!spotId.startsWith("p")&&!spotId.startsWith("auto")){
                            int id=Integer.parseInt(spotId);
                            String name="";
                            // The theme's display name is the name of the first entry in its
                            // "name" subfolder; a theme with no such entry is left out of the
                            // list.
                            File nameDirectory = new File(getContext().getExternalFilesDir(null) + "/."+ id+"/name");
                            File[] files=nameDirectory.listFiles();
                            if(files!=null&&files.length>0){
                                name=files[0].getName();
                                // drop the two-character suffix of names ending in 0, 1 or 2
                                if(name.length()>2&&(
                                        name.charAt(name.length()-1)=='0'||
                                                name.charAt(name.length()-1)=='1'||
                                                name.charAt(name.length()-1)=='2'
                                )){
                                    // For example "Ocean12" ends in '2' and becomes "Ocean", while
                                    // "Ab" is kept because it is only two characters long.
                                    name=name.substring(0,name.length()-2);
                                }
                                s.setThemeName(name);
                                s.setId(id);
                                found.add(s);
                            }

                        }
                    }
                    // lists of five or more themes get an extra header item
                    if(found.size()>=5){
                        // The header spot is appended after all themes and has only isHeader set,
                        // with no name or id.
                        LocationQueryJSON.Spot spot = new LocationQueryJSON().new Spot();
                        spot.isHeader = true;
                        found.add(spot);
                    }
                    // Posting through a view runs this on the UI thread, where the shared list and
                    // the adapter may be touched; found is read here only after the worker has
                    // finished filling it.
                    emptyList.post(new Runnable() {
                        @Override
                        public void run() {
                            spots.clear();
                            spots.addAll(found);
                            progressContainer.setVisibility(View.GONE);
                            // An empty result shows the empty-list text; the progress view is
                            // hidden in both cases.
                            emptyList.setVisibility(spots.size()==0?View.VISIBLE:View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            t.start();

        }catch (Exception e){
            // Only creating and starting the thread are covered here; the scan itself runs later
            // on the new thread.
            progressContainer.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // When called on the UI thread, the posted update cannot run before this method returns,
        // so the adapter is told here about the cleared, empty list.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onThemeDelete(int idTheme) {
        loadThemes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_themes, null, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, fragmentView);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        spots = new ArrayList<>();

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setHasFixedSize(true);
        // The adapter receives this fragment as its delete listener, plus the shared spots list it
        // will display.
        adapter = new DownloadedThemesAdapter(getContext(), this, spots);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadThemes();
            }
        });
        DividerItemDecoration decoration = new DividerItemDecoration(listView.getContext(), null);
        listView.addItemDecoration(decoration);

        // First load, run once the adapter and refresh listener exist.
        loadThemes();

    }

}
