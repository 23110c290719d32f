/*
 * Shows ranked theme spots in a list under three category tabs, fetched through
 * ApiClientController. Tabs are built in onCreateView; the API client, spots list and adapter are
 * created in onViewCreated, which then loads the selected category. Each load clears the list,
 * shows the loading view and sends the category with the app's signing-certificate digest. The
 * fragment, as listener, then gets onRanksLoaded, onRanksFailed or onNetworkError and updates the
 * list, loading view, refresh spinner and error container. Tapping a row hands its spot to
 * MainActivity.
 */
package com.altator.hologram.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.LocationQueryJSON;
import com.network.ApiClientController;
import com.network.listeners.OnRanksResponseListener;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.adapter.RanksAdapter;
import com.altator.hologram.utils.Helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class RanksFragment extends Fragment implements TabLayout.OnTabSelectedListener, OnRanksResponseListener {

    public static final String TAG = RanksFragment.class.getName();

    @BindView(R.id.ranksListView)
    ListView ranksListView;
    public RanksAdapter adapter;
    @BindView(R.id.progress_container)
    RelativeLayout loadingView;
    @BindView(R.id.tabLayout)
    TabLayout categoryTabs;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout parentLayout;


    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.error_container)
    View connectionError;

    /**
     * The tab position doubles as the category sent to the server and as the adapter's display
     * mode: 0 top premium, 1 top liked last week, 2 top downloaded.
     */
    private int selectedCategory=0;

    private ArrayList<LocationQueryJSON.Spot> spots;


    private TabLayout.Tab createTab(String name) {
        TabLayout.Tab tab = categoryTabs.newTab();
        tab.setText(name);
        // The tag and content description reuse the visible name.
        tab.setTag(name);
        tab.setContentDescription(name);
        return  tab;
    }

    private void loadRanks(int category) {
        // Clearing and notifying first empties the list at once, so rows of the previous category
        // are not shown while the new request runs.
        spots.clear();
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        apiClient.getRanks(category, getAppSignature(), "1.6.5", this);
    }


    private  void setupTabs() {
        // Only the tab whose index matches selectedCategory is added as selected.
        categoryTabs.addTab(createTab("TOP PREMIUM"),selectedCategory==0);
        categoryTabs.addTab(createTab("TOP LIKED LAST WEEK"),1==selectedCategory);
        categoryTabs.addTab(createTab("TOP DOWNLOADED"),2==selectedCategory);
        // The listener is set after the tabs are added, so selecting a tab while adding it reaches
        // no listener; onTabSelected needs the adapter and spots list, which exist only after
        // onViewCreated.
        categoryTabs.setOnTabSelectedListener(this);
    }

    private ApiClientController apiClient;

    private void showConnectionError(){
        // Skipped when detached; the host is cast to MainActivity, whose parentLayout shows the
        // message.
        if(getActivity()!=null)
            Helper.showMessage(((MainActivity)getActivity()).parentLayout, R.string.service_connection_failed);
    }

    @Override
    public void onRanksFailed() {
        // Unlike onNetworkError, this also clears the list and shows the error container.
        spots.clear();
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        setConnectionErrorVisible(true);
        swipeRefreshLayout.setRefreshing(false);
        showConnectionError();

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A tab with missing or empty text changes nothing.
        if(tab.getText()==null||tab.getText().toString().isEmpty())
            return;
        selectedCategory=tab.getPosition();
        // The display mode is set before loading, so rows that arrive are drawn for the new
        // category.
        adapter.setDisplayMode(selectedCategory);
        loadRanks(selectedCategory);
    }

    @Override
    public void onRanksLoaded(LocationQueryJSON response) {
        spots.clear();
        // Replaces the whole list with the response's spots; the error container from any earlier
        // failure is hidden below.
        spots.addAll(response.getSpots());
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        setConnectionErrorVisible(false);
    }

    protected void setConnectionErrorVisible(boolean visible) {
        connectionError.setVisibility(visible? View.VISIBLE :View.GONE);
    }

    @Override
    public void onNetworkError() {
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        showConnectionError();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_ranks, null, false);
        ButterKnife.bind(this, fragmentView);

        setupTabs();

        return fragmentView;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiClient = ApiClientController.getInstance();
        spots= new ArrayList<>();
        adapter =  new RanksAdapter(getContext(),R.layout.item_rank_spot,spots);
        ranksListView.setAdapter(adapter);
        ranksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null rows do nothing; for others the shared MainActivity.feedRefreshPending flag
                // is raised before the spot is handed over.
                if (adapter != null && adapter.getItem(position) != null)
                {
                    MainActivity.feedRefreshPending = true;
                    ((MainActivity)getActivity()).showLocationSpot(adapter.getItem(position));
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 200 ms after the pull and reuses the current tab's category;
                // the spinner stops only when one of the response callbacks arrives.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRanks(selectedCategory);
                    }
                },200);
            }
        });
        // Loads the currently selected category as soon as the view exists.
        loadRanks(selectedCategory);
    }

    // Base64 SHA digest of the first signing certificate, or null
    private String getAppSignature () {
        try {
            // GET_SIGNATURES fills info.signatures; the loop returns on its first certificate, so
            // further ones are never hashed, and an empty array falls through to null.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1 in the standard Java providers; NO_WRAP keeps the Base64 text
                // on one line.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // Also reached when the package lookup or the digest algorithm fails, since both
        // exceptions are caught without action.
        return null;
    }
}
