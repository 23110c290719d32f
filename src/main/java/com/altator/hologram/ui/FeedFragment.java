/*
 * Shows a paged list of themes from the server in a RecyclerView, switching between a linear list
 * and a three-column grid. Requests go out through ApiClientController with an offset, a page size
 * of 50, a filter and a category. Answers come back through onFeedResponse or the error callbacks,
 * and showSpots then rewrites the shared feedSpots list, which begins with a header item and may
 * end in a footer or reload item. Scrolling near the end calls loadMore, which raises loadedCount
 * by 50 so showSpots can tell a first page from an appended one. Download, purchase and like flags
 * live on the Spot objects and in a local database, and a background loop can push gyroscope tilt
 * into visible previews while the 3D preference is on.
 */
package com.altator.hologram.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;
import com.data.model.CategoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.improved.sensor.provider.CalibratedGyroscopeProvider;
import com.improved.sensor.provider.OrientationProvider;
import com.improved.sensor.provider.Quaternion;
import com.network.ApiClientController;
import com.network.ApiManager;
import com.network.listeners.OnCategoryClickedListener;
import com.network.listeners.OnFeedResponseListener;
import com.network.listeners.OnLikeClickedListener;
import com.network.listeners.OnRoundImageClickListener;
import com.squareup.picasso.Picasso;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.adapter.CategoriesRecyclerViewAdapter;
import com.altator.hologram.adapter.FeedAdapter;
import com.altator.hologram.utils.Helper;
import com.altator.hologram.utils.MyCustomTextView;
import com.altator.hologram.utils.NpGridLayoutManager;
import com.altator.hologram.utils.SQLiteHandler;
import com.altator.hologram.utils.SpeedyLinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import retrofit2.Response;

/**
 * Acts as its own listener for default-preference changes, category taps, feed answers, likes and
 * round image clicks, so each callback below works on this fragment's shared lists and adapters.
 */
public class FeedFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, OnCategoryClickedListener, OnFeedResponseListener, OnLikeClickedListener, OnRoundImageClickListener {
    public static final String className = FeedFragment.class.getName();
    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.error_container)
    View connectionError;
    @BindView(R.id.empty_feed_list)
    MyCustomTextView emptyList;
    /**
     * Shared across instances and replaced in every onViewCreated; the grid span lookup reads it
     * to size each cell.
     */
    private static FeedAdapter feedAdapter;
    /**
     * Adapter over selectedSpots, put into the RecyclerView by showSelectedSpot when a single
     * theme is shown.
     */
    private FeedAdapter selectedAdapter;
    /**
     * Backing list for feedAdapter: index 0 is the header spot added in onCreateView, then the
     * themes, and at most one trailing footer or reload spot.
     */
    public static List<LocationQueryJSON.Spot> feedSpots;
    /**
     * showSelectedSpot clears this and adds exactly one spot.
     */
    public static List<LocationQueryJSON.Spot> selectedSpots;
    /**
     * Offset for the next scroll load and the marker showSpots reads: 50 or less means a first
     * page. Starting at 50, the first scroll load asks for offset 50 and raises this to 100, so
     * its answer is appended; reloads and searches set it back to 50.
     */
    private int loadedCount = 50;
    private boolean is3dEnabled;
    /**
     * Read by the update thread in startOrientationUpdates, hence volatile; every start of the 3D
     * preview puts a new provider here.
     */
    private volatile OrientationProvider orientationProvider = null;
    /**
     * Filled by the provider on each tilt tick, together with orientationAngles below, which is
     * what updateTilt receives.
     */
    private Quaternion orientation = new Quaternion();
    float[] orientationAngles = new float[4];
    /**
     * Loop condition for the update thread; cleared by onPause and by switching the 3D preference
     * off.
     */
    private volatile boolean isPreviewRunning = false;
    private static SQLiteHandler database;
    /**
     * Reloaded from the database after each like toggle and handed out by getLikedIds.
     */
    public static ArrayList<Integer> likedIds;
    /**
     * Keyed by theme id; applyPurchases checks only the keys.
     */
    public static HashMap<Integer, Integer> purchasedIds;
    private boolean isLoading;
    private SharedPreferences preferences;
    private LinearLayoutManager linearLayoutManager;
    private NpGridLayoutManager gridLayoutManager;
    private int scrollOffset;
    /**
     * -1 until a filter is chosen; kept in preferences under key_current_filter.
     */
    private int currentFilter = -1;
    /**
     * -1 means no category; 0 or more selects the grid layout in showSpots and limits inserted
     * extras to that category.
     */
    private int categoryId = -1;
    private Context context;
    private int lastLinearPosition, lastGridPosition;
    private CategoriesRecyclerViewAdapter categoriesAdapter;
    private ArrayList<CategoryModel> categories;
    private ApiClientController apiClient;
    /**
     * Built from the bundled raw JSON in groupSpotsByCategory with keys 0 to 11; showSpots draws
     * random extra spots from it.
     */
    public static HashMap<Integer, List<LocationQueryJSON.Spot>> spotsByCategory;
    private SensorManager sensorManager;

    /**
     * Nothing is done with these answers; like state is tracked locally in onLikeClicked.
     */
    @Override
    public void onGenericResponse(GenericResponseJSON response) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the download check thread and the layout managers, which need a context outside
        // the view callbacks.
        this.context = context;
    }

    public FeedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_feed, null, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, rootView);
        TypedValue tv = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
        // The refresh spinner comes to rest below the action bar plus a quarter of its height; a
        // bar of 168 px puts it at 168 + 42 = 210 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId) + getResources().getDimensionPixelSize(tv.resourceId) / 4);
        // Needs a context, so it is opened here rather than at construction.
        database = new SQLiteHandler(getContext());
        feedSpots = new ArrayList<>();
        LocationQueryJSON.Spot spot = new LocationQueryJSON().new Spot();
        spot.isHeader = true;
        // The header always takes index 0; showSpots and reloadWithFilter remove every other item
        // but keep this one.
        feedSpots.add(0, spot);
        selectedSpots = new ArrayList<>();
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Both lookups use the same "0" key that every database call in this fragment passes.
        likedIds = database.getLikedThemes("0");
        purchasedIds = database.getPurchasedThemes("0");
        // Reads the raw resource through getContext, which is only available once the fragment is
        // attached.
        spotsByCategory = groupSpotsByCategory();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiClient = ApiClientController.getInstance();
        isLoading = false;
        recyclerView.setHasFixedSize(true);
        // Three-column grid used by showSpots for category pages in grid mode.
        gridLayoutManager = new NpGridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1 and 2 fill a whole row of 3 cells; any other type takes one cell,
                // so three themes sit side by side.
                switch (feedAdapter.getItemViewType(position)) {
                    case 1:
                        return 3;
                    case 2:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        // The list starts linear; showSpots swaps managers per response.
        linearLayoutManager = new SpeedyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both managers are asked, but the one not attached has no children and reports
                // -1, so only the active one can trigger a load.
                lastLinearPosition = linearLayoutManager.findLastVisibleItemPosition();
                lastGridPosition = gridLayoutManager.findLastVisibleItemPosition();
                // Linear loads when the last visible index is within 2 of loadedCount, grid within
                // 6 (two rows of three); with loadedCount 50, index 48 in the list or 44 in the
                // grid triggers it.
                if (lastLinearPosition >= loadedCount - 2 || lastGridPosition >= loadedCount - 6) {
                    if (getActivity() != null) {
                        loadMore();
                        // Raised only after loadMore has read the old value as its offset.
                        loadedCount += 50;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                MainActivity activity = (MainActivity) getActivity();
                lastLinearPosition = linearLayoutManager.findLastVisibleItemPosition();
                lastGridPosition = gridLayoutManager.findLastVisibleItemPosition();
                // Scrolling down hides both buttons; scrolling up shows the add button and shows
                // scroll-to-top only once the view is past the first items.
                if (dy > 0) {
                    // Scroll Down
                    activity.hideAddFab();
                    activity.hideScrollToTopFab();
                } else if (dy < 0) {
                    // Scroll Up
                    if (lastLinearPosition < 3 && lastGridPosition < 15) {
                        activity.hideScrollToTopFab();
                    } else {
                        activity.showScrollToTopFab();
                    }
                    activity.showAddFab();
                }
            }
        });
        categories = Helper.getCategories();
        categoriesAdapter = new CategoriesRecyclerViewAdapter(getContext(), categories, this);
        // The feed adapter receives the categories adapter; the single-spot adapter gets none.
        feedAdapter = new FeedAdapter(feedSpots, categoriesAdapter, getContext(), this, this);
        selectedAdapter = new FeedAdapter(selectedSpots, null, getContext(), this, this);
        recyclerView.setAdapter(feedAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks again for the first page; showSpots replaces the list when
                // it arrives.
                reloadFeed(true);
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Registered here and unregistered in onDestroy, so 3D toggles made elsewhere reach
        // onSharedPreferenceChanged.
        preferences.registerOnSharedPreferenceChangeListener(this);
        is3dEnabled = preferences.getBoolean("is3dPreview", false);
        long lastSaleCheckT = preferences.getLong("lastSaleCheckT", 0);
        // Seeded with the time of the first view, so loadMore's 12-hour check counts from that
        // moment rather than from zero.
        if (lastSaleCheckT == 0) {
            preferences.edit().putLong("lastSaleCheckT", System.currentTimeMillis()).apply();
        }
        currentFilter = preferences.getInt("key_current_filter", -1);
        Bundle args = getArguments();
        // A premium start forces filter 1 over the stored one.
        if (args != null && args.getBoolean("premium")) {
            currentFilter = 1;
        }
        // First page: offset 0, 50 items; the signature may be null if it could not be read.
        apiClient.getThemes(0, 50, currentFilter, categoryId, getAppSignature(), "1.6.5", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sensors and ends the update loop so no tilt work runs while paused.
        if (orientationProvider != null) {
            orientationProvider.stop();
        }
        isPreviewRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedAdapter != null) {
            // Redraws rows in case download, purchase or like flags changed while the fragment was
            // away.
            feedAdapter.notifyDataSetChanged();
        }
        if (is3dEnabled) {
            // A fresh provider on each resume; startOrientationUpdates snapshots it, so an older
            // loop exits once it is replaced.
            orientationProvider = new CalibratedGyroscopeProvider(sensorManager);
            orientationProvider.start();
            startOrientationUpdates();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the 3D key matters; off stops the provider and loop, on starts a new one only when
        // no loop is running yet.
        if (key != null && key.equals("is3dPreview")) {
            is3dEnabled = preferences.getBoolean("is3dPreview", true);
            if (!is3dEnabled) {
                if (orientationProvider != null) {
                    orientationProvider.stop();
                }
                isPreviewRunning = false;
            } else if (!isPreviewRunning) {
                orientationProvider = new CalibratedGyroscopeProvider(sensorManager);
                orientationProvider.start();
                startOrientationUpdates();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void checkDownloads(final List<LocationQueryJSON.Spot> spots) {
        // Refreshed on the calling thread before the file scan so applyPurchases sees current
        // purchases.
        purchasedIds = database.getPurchasedThemes("0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final LocationQueryJSON.Spot s : spots) {
                    // Each theme lives in a hidden folder named after its folder number under the
                    // app's external files directory; the doubled slash is collapsed by File.
                    File file1 = new File(context.getExternalFilesDir(null) + "/." + s.getFolderName() + "//0.jpg");
                    File file2 = new File(context.getExternalFilesDir(null) + "/." + s.getFolderName() + "//1.png");
                    File file3 = new File(context.getExternalFilesDir(null) + "/." + s.getFolderName() + "//2.png");
                    // Marked downloaded only when all three image files exist; this scan never
                    // clears the flag.
                    if (file1.exists() && file2.exists() && file3.exists()) {
                        s.setDownloaded(true);
                    }
                }
                // Runs on this background thread; applyPurchases posts its own adapter refresh to
                // the UI thread.
                applyPurchases();
            }
        }).start();
    }

    private void showConnectionError() {
        if (getActivity() != null) {
            Helper.showMessage(((MainActivity) getActivity()).parentLayout, R.string.service_connection_failed);
        }
    }

    private void showSpots(LocationQueryJSON response, int categoryId) {
        // A null answer shows the empty label and leaves the list untouched.
        if (response == null) {
            emptyList.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            return;
        }
        final List<LocationQueryJSON.Spot> spots = response.getSpots();
        // The grid is used only when grid mode is on and a category is chosen; its items are
        // flagged so they draw as cells.
        if (MainActivity.gridViewEnabled && categoryId >= 0) {
            for (LocationQueryJSON.Spot s : spots) {
                s.isGridItem = true;
            }
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        Random random = new Random();
        int poolSize;
        // loadedCount <= 50 marks a first page (initial load, reload or search). Everything but
        // the header and footer is dropped, so the new page replaces the list instead of being
        // appended. count is what the adapter held before, for the notifications below.
        int count = feedAdapter.getItemCount();
        if (loadedCount <= 50) {
            Iterator iterator = feedSpots.listIterator();
            while (iterator.hasNext()) {
                LocationQueryJSON.Spot spot = (LocationQueryJSON.Spot) iterator.next();
                if (!spot.isHeader && !spot.isFooter) {
                    iterator.remove();
                }
            }
        }
        // Any trailing footer is dropped so the new page can end with its own.
        if (feedSpots.size() > 0 && feedSpots.get(feedSpots.size() - 1).isFooter) {
            feedSpots.remove(feedSpots.size() - 1);
        }
        // A footer is added only when a full page of 50 came back, meaning more may follow.
        if (spots.size() >= 50) {
            LocationQueryJSON.Spot spot = new LocationQueryJSON().new Spot();
            spot.isFooter = true;
            spots.add(spot);
        }
        // Extra spots are mixed in only while the search view is collapsed, so search results stay
        // as returned.
        if (getActivity() != null && (((MainActivity) getActivity()).searchView != null && ((MainActivity) getActivity()).searchView.isIconified())) {
            if (MainActivity.gridViewEnabled) {
                // Grid with a category: one random spot from that category goes in at index 27,
                // which needs at least 30 items; a 51-item page becomes 52.
                if (categoryId >= 0 && spotsByCategory != null && spots.size() >= 30) {
                    if (spotsByCategory.get(categoryId).size() > 0) {
                        poolSize = spotsByCategory.get(categoryId).size();
                        spots.add(27, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                    }
                } else if (spotsByCategory != null && spots.size() >= 30) {
                    // No category: six random picks from pool 0 go in at 5, 10, 15, 20, 25 and 30;
                    // each insert shifts later items, so they end up at those indexes with four
                    // originals between them, and picks can repeat.
                    poolSize = spotsByCategory.get(0).size();
                    spots.add(5, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(10, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(15, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(20, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(25, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(30, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                }
            } else {
                if (categoryId >= 0 && spotsByCategory != null && spots.size() >= 30) {
                    if (spotsByCategory.get(categoryId).size() > 0) {
                        poolSize = spotsByCategory.get(categoryId).size();
                        // List mode with a category: the same six slots, filled from that
                        // category's pool when it has any spots.
                        spots.add(5, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                        spots.add(10, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                        spots.add(15, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                        spots.add(20, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                        spots.add(25, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                        spots.add(30, spotsByCategory.get(categoryId).get(random.nextInt(poolSize)));
                    }
                } else if (spotsByCategory != null && spots.size() >= 30) {
                    poolSize = spotsByCategory.get(0).size();
                    spots.add(5, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(10, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(15, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(20, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(25, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                    spots.add(30, spotsByCategory.get(0).get(random.nextInt(poolSize)));
                }
            }
        }
        // Index where the new page begins; 1 after a first-page clear.
        int start = feedSpots.size();
        feedSpots.addAll(spots);
        // Only the newly arrived spots are scanned for files on disk.
        checkDownloads(spots);
        if (loadedCount <= 50) {
            // First page: everything after the header goes. With header, 50 themes and footer,
            // count is 52 and items 1 to 51 are removed.
            feedAdapter.notifyItemRangeRemoved(1, count - 1);
        } else {
            // Appended page: only the dropped footer goes; with count 52 and start 51, one item at
            // 51 is removed.
            feedAdapter.notifyItemRangeRemoved(start, count - start);
        }
        feedAdapter.notifyItemRangeChanged(1, start - 1);
        // New items are announced from start; with 51 spots they fill 51 to 101 on an appended
        // page.
        feedAdapter.notifyItemRangeInserted(start, spots.size());
        for (LocationQueryJSON.Spot s : feedSpots) {
            if (getContext() != null) {
                // Warms Picasso's cache with the three small images of every spot, decoded as
                // RGB_565; nothing is shown here.
                Picasso.with(getContext()).load(ApiManager.BASE_URL + "/small_themes/" + s.getFolderName() + "/0.jpg").config(Bitmap.Config.RGB_565).fetch();
                Picasso.with(getContext()).load(ApiManager.BASE_URL + "/small_themes/" + s.getFolderName() + "/1.png").config(Bitmap.Config.RGB_565).fetch();
                Picasso.with(getContext()).load(ApiManager.BASE_URL + "/small_themes/" + s.getFolderName() + "/2.png").config(Bitmap.Config.RGB_565).fetch();
            }
        }
        // Size 1 means only the header is left, so the empty label appears.
        if (feedSpots.size() == 1) {
            emptyList.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } else {
            emptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategoryClicked(CategoryModel category, int position) {
        categoryId = category.getCategoryId();
        progressContainer.setVisibility(View.VISIBLE);
        // A chosen category uses filter 3 and clears the list at once; a negative id switches back
        // to filter 0 without clearing.
        if (categoryId >= 0) {
            currentFilter = 3;
            reloadWithFilter(false, true);
        } else {
            currentFilter = 0;
            reloadWithFilter(false, false);
        }
        // Stored so loadMore reads the same filter when it asks for later pages.
        preferences.edit().putInt("key_current_filter", currentFilter).apply();
    }

    @Override
    public void onFeedResponse(LocationQueryJSON response, int categoryId) {
        showSpots(response, categoryId);
        swipeRefreshLayout.setRefreshing(false);
        // Undoes any frozen layout so the new rows can be laid out and scrolled.
        recyclerView.setLayoutFrozen(false);
        showConnectionState(false);
        progressContainer.setVisibility(View.GONE);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFeedLoaded();
        }
    }

    @Override
    public void onLikeClicked(String token, int likedTheme, int action) {
        // Read fresh so the toggle goes by the database, not by the cached list.
        likedIds = database.getLikedThemes("0");
        if (likedIds != null) {
            // Not yet liked: sends action 0 and records it; already liked: sends action 1 and
            // removes it. A null list does nothing.
            if (!likedIds.contains(likedTheme)) {
                apiClient.likeTheme(token, likedTheme, 0, this);
                database.addLikedTheme("0", likedTheme);
            } else {
                if (likedIds.contains(likedTheme)) {
                    apiClient.likeTheme(token, likedTheme, 1, this);
                    database.removeLikedTheme("0", likedTheme);
                } else {
                    return;
                }
            }
        } else {
            return;
        }
        // Reloaded so getLikedIds reflects the toggle just made.
        likedIds = database.getLikedThemes("0");
    }

    public void showSelectedSpot(LocationQueryJSON.Spot s) {
        // A spot shows alone in the single-spot adapter; null goes back to the full feed at the
        // top.
        if (s != null) {
            selectedSpots.clear();
            selectedSpots.add(s);
            // Checks files and purchases for the one spot before it is drawn.
            checkDownloads(selectedSpots);
            recyclerView.setAdapter(selectedAdapter);
            selectedAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(feedAdapter);
            recyclerView.smoothScrollToPosition(0);
            feedAdapter.notifyDataSetChanged();
        }
    }

    public void reloadWithFilter(boolean isScheduledRefresh, boolean isFromCategory) {
        // A category change drops every item but the header, footer included. Other reloads leave
        // the list as it is and rely on showSpots clearing it. Either notifies what it removed.
        int count = feedAdapter.getItemCount();
        if (isFromCategory) {
            Iterator iterator = feedSpots.listIterator();
            while (iterator.hasNext()) {
                LocationQueryJSON.Spot spot = (LocationQueryJSON.Spot) iterator.next();
                if (!spot.isHeader) {
                    iterator.remove();
                }
            }
            // With header, 50 themes and footer, count 52 drops to 1 and items 1 to 51 are
            // announced as removed.
            feedAdapter.notifyItemRangeRemoved(1, count - feedAdapter.getItemCount());
        } else {
            feedAdapter.notifyItemRangeRemoved(1, count - feedAdapter.getItemCount());
        }
        // Back to 50 so showSpots treats the answer as a first page.
        loadedCount = 50;
        // A category reload always asks with filter 3, the value onCategoryClicked has just set.
        apiClient.getThemes(0, 50, (isFromCategory ? 3 : currentFilter), categoryId, getAppSignature(), "1.6.5", this);
        swipeRefreshLayout.setRefreshing(false);
        // Returns to the top so the new first page shows from its start.
        recyclerView.smoothScrollToPosition(0);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFeedRequested();
        }
    }

    /**
     * Nothing is cleared here; with loadedCount at 50, showSpots replaces the list when the answer
     * arrives.
     */
    public void reloadFeed(boolean isScheduledRefresh) {
        loadedCount = 50;
        apiClient.getThemes(0, 50, currentFilter, categoryId, getAppSignature(), "1.6.5", this);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).onFeedRequested();
        }
    }

    @Override
    public void onFeedError(Response<LocationQueryJSON> errorBody) {
        // A failed request shows the error view and ends with a reload item, so the next loadMore
        // asks for the same page again.
        swipeRefreshLayout.setRefreshing(false);
        showConnectionState(true);
        emptyList.setVisibility(View.GONE);
        addReloadItem();
        if (getActivity() != null) {
            Helper.showMessage(((MainActivity) getActivity()).parentLayout, R.string.service_connection_failed);
        }
    }

    @Override
    public void onNetworkError() {
        swipeRefreshLayout.setRefreshing(false);
        showConnectionState(true);
        emptyList.setVisibility(View.GONE);
        addReloadItem();
        if (getActivity() != null) {
            Helper.showMessage(((MainActivity) getActivity()).parentLayout, R.string.theme_generic_network_error);
        }
    }

    /**
     * The reload item is only added when the list already has its header. It takes the place of a
     * trailing footer.
     */
    private void addReloadItem() {
        if (feedSpots.size() > 0) {
            if (feedSpots.get(feedSpots.size() - 1).isFooter) feedSpots.remove(feedSpots.size() - 1);
            LocationQueryJSON.Spot spot = new LocationQueryJSON().new Spot();
            spot.isReload = true;
            feedSpots.add(spot);
            // The whole list is redrawn, since an item may have been removed as well as added.
            feedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectionFailure() {
        showConnectionError();
    }

    /**
     * Matches by folder number in both lists and clears the downloaded flag, then redraws both
     * adapters.
     */
    public void resetDownloaded(int folderName) {
        if (feedSpots != null) {

            for (LocationQueryJSON.Spot theme : feedSpots) {
                if (theme.getFolderName() == folderName) {
                    theme.setDownloaded(false);
                }
            }
        }
        if (selectedSpots != null) {
            for (LocationQueryJSON.Spot theme : selectedSpots) {
                if (theme.getFolderName() == folderName) {
                    theme.setDownloaded(false);
                }
            }
        }
        refreshAdapters();
    }

    /**
     * Sets or clears the in-progress flag on every spot with this folder number in both lists.
     */
    public void markDownloading(int folderName, boolean isDownloading) {
        for (LocationQueryJSON.Spot theme : feedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setIsDownloading(isDownloading);
            }
        }
        for (LocationQueryJSON.Spot theme : selectedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setIsDownloading(isDownloading);
            }
        }
        refreshAdapters();
    }

    /**
     * A finished download always clears the in-progress flag along with setting the result.
     */
    public void markDownloaded(int folderName, boolean isDownloaded) {
        for (LocationQueryJSON.Spot theme : feedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setDownloaded(isDownloaded);
                theme.setIsDownloading(false);
            }
        }
        for (LocationQueryJSON.Spot theme : selectedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setDownloaded(isDownloaded);
                theme.setIsDownloading(false);
            }
        }
        refreshAdapters();
    }

    private void refreshAdapters() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
        if (selectedAdapter != null) {
            selectedAdapter.notifyDataSetChanged();
        }
    }

    public void onDownloadResult(Intent intent) {
        // The folder number travels as themeId, 0 when missing.
        int folderName = intent.getIntExtra("themeId", 0);
        intent.getBooleanExtra("premium", false);
        boolean isAutoDownload = intent.getBooleanExtra("isAutoDownload", false);
        // Auto downloads are not marked on success; a failure clears only the in-progress flag and
        // leaves downloaded as it was.
        if (intent.getAction().equals("message_success") && !isAutoDownload) {
            markDownloaded(folderName, true);
        }
        if (intent.getAction().equals("message_fail")) {
            markDownloading(folderName, false);
        }
    }

    @Override
    public ArrayList<Integer> getLikedIds() {
        // Returns the list itself, last loaded from the database.
        return likedIds;
    }

    /**
     * Sets the purchase flag by folder number, not by theme id.
     */
    public void markPurchased(int folderName, boolean isPurchased) {
        for (LocationQueryJSON.Spot theme : feedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setPurchased(isPurchased);
            }
        }
        for (LocationQueryJSON.Spot theme : selectedSpots) {
            if (theme.getFolderName() == folderName) {
                theme.setPurchased(isPurchased);
            }
        }
        refreshAdapters();
    }

    public void applyPurchases() {
        // Nothing to apply when no purchases are recorded.
        if (database == null || purchasedIds == null || purchasedIds.size() < 1)
            return;
        int id;
        for (LocationQueryJSON.Spot s : feedSpots) {
            id = s.getId();
            // Matched by theme id; purchases are only ever set here, never cleared.
            if (purchasedIds.containsKey(id)) {
                s.setPurchased(true);
            }
        }
        for (LocationQueryJSON.Spot s : selectedSpots) {
            id = s.getId();
            if (purchasedIds.containsKey(id)) {
                s.setPurchased(true);
            }
        }
        if (getActivity() != null) {
            // Called from the download check thread, so adapter work is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapters();
                }
            });
        }
    }

    /**
     * The loop posts one tilt update every 20 ms (about 50 per second) until isPreviewRunning is
     * cleared by onPause or by switching off the preference, or a newer provider replaces its own.
     * The Handler belongs to the calling thread's looper, so the view work runs there and not on
     * the sleeping thread.
     */
    private void startOrientationUpdates() {
        isPreviewRunning = true;
        final Handler handler = new Handler();
        // Snapshot compared on every pass; once the field holds a newer provider this loop ends
        // even if the flag stays set.
        final OrientationProvider provider = orientationProvider;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPreviewRunning && provider == orientationProvider) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the handler's thread and reads whatever provider the field
                            // holds at that moment into the shared arrays.
                            orientationProvider.getQuaternion(orientation);
                            orientationProvider.getEulerAngles(orientationAngles);
                            if (recyclerView != null) {
                                if (recyclerView.getAdapter().getItemCount() > 0) {
                                    // Walks the visible rows of the list layout; when the grid is
                                    // active this manager reports -1 and finds no views.
                                    for (int i = linearLayoutManager.findFirstVisibleItemPosition(); i <= linearLayoutManager.findLastVisibleItemPosition(); i++) {
                                        View view = linearLayoutManager.findViewByPosition(i);
                                        if (view != null) {
                                            CustomPreviewView iv = (CustomPreviewView) view.findViewById(R.id.feedImageView);
                                            if (iv != null) {
                                                if (scrollOffset < 0) {
                                                    scrollOffset = 0;
                                                }
                                                // The row's top edge is passed with the angles so
                                                // each preview tilts by its place on screen.
                                                iv.updateTilt(orientationAngles, view.getTop());
                                                iv.invalidate();
                                            }
                                        }
                                    }
                                    // Same walk for the grid; when the list is active this range
                                    // finds no views.
                                    for (int i = gridLayoutManager.findFirstVisibleItemPosition(); i <= gridLayoutManager.findLastVisibleItemPosition(); i++) {
                                        View view = gridLayoutManager.findViewByPosition(i);
                                        if (view != null) {
                                            CustomPreviewView iv = (CustomPreviewView) view.findViewById(R.id.feedImageView);
                                            if (iv != null) {
                                                if (scrollOffset < 0) {
                                                    scrollOffset = 0;
                                                }
                                                iv.updateTilt(orientationAngles, view.getTop());
                                                iv.invalidate();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    try {
                        // 20 ms between posts gives about 50 updates a second.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //Loads more spots
    public void loadMore() {
        // A reload item left by a failed request is swapped for a footer before asking again, so
        // at most one of them trails the list. The retry asks for the page that failed, 50 back.
        int offset = loadedCount;
        if (feedSpots.size() > 0 && feedSpots.get(feedSpots.size() - 1).isReload) {
            offset -= 50;
            feedSpots.remove(feedSpots.size() - 1);
            LocationQueryJSON.Spot spot = new LocationQueryJSON().new Spot();
            spot.isFooter = true;
            feedSpots.add(spot);
        }
        // The filter is read back from preferences, where onCategoryClicked and the filter menu
        // store it, except after a premium start, whose filter 1 is not stored.
        if (getArguments() == null || !getArguments().getBoolean("premium")) {
            currentFilter = preferences.getInt("key_current_filter", -1);
        }
        // While the search view is open, later pages come from the search call with the same
        // offset.
        if (getActivity() != null && ((MainActivity) getActivity()).searchView != null && !((MainActivity) getActivity()).searchView.isIconified()) {
            apiClient.searchThemes(offset, 50, ((MainActivity) getActivity()).searchView.getQuery().toString(), "1.6.5", this);
        } else {
            apiClient.getThemes(offset, 50, currentFilter, categoryId, getAppSignature(), "1.6.5", this);
        }
        if (getActivity() != null) {
            long lastCheck = preferences.getLong("lastSaleCheckT", 0);
            // 12 hours is 43,200,000 ms; the stamp is rewritten on every load, so the shop opens
            // only after that long without one.
            if ((System.currentTimeMillis() - lastCheck) > (12 * 60 * 60 * 1000)) {
                ((MainActivity) getActivity()).showShop(true);
            }
            preferences.edit().putLong("lastSaleCheckT", System.currentTimeMillis()).apply();
        }
    }

    //returns signature of the application as string.
    private String getAppSignature() {
        PackageInfo packageInfo;
        Signature[] signatures;
        try {
            // Reads the signing certificates of this app's own package.
            packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                // Only the first certificate is hashed; its digest goes out as base64 on one line.
                // With no certificate or on failure the result is null.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    private HashMap<Integer, List<LocationQueryJSON.Spot>> groupSpotsByCategory() {
        List<LocationQueryJSON.Spot> spots = loadPremiumThemes();
        HashMap<Integer, List<LocationQueryJSON.Spot>> spotsByCategory = new HashMap<>();
        // Keys 0 to 11 are created up front; each spot is filed under its own category number.
        spotsByCategory.put(0, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(1, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(2, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(3, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(4, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(5, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(6, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(7, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(8, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(9, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(10, new ArrayList<LocationQueryJSON.Spot>());
        spotsByCategory.put(11, new ArrayList<LocationQueryJSON.Spot>());
        for (LocationQueryJSON.Spot currentSpot : spots) {
            // Pool 0 is the one showSpots draws from when no category is chosen.
            spotsByCategory.get(currentSpot.getCategory()).add(currentSpot);
        }
        return spotsByCategory;
    }

    private List<LocationQueryJSON.Spot> loadPremiumThemes() {
        String json = null;
        try {
            InputStream is = getContext().getResources().openRawResource(R.raw.premiumthemes);
            // The whole raw resource is read into one buffer sized by available().
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decoded with the platform's default charset.
            json = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // Gson needs the full generic type to build a list of Spot rather than a list of maps; an
        // IO failure yields null.
        Type listType = new TypeToken<List<LocationQueryJSON.Spot>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }

    public void setFilter(int currentFilter) {
        // Reloads only when the filter actually changes; the value is not stored in preferences
        // here.
        if (currentFilter != this.currentFilter) {
            this.currentFilter = currentFilter;
            reloadFeed(false);
        }
    }

    protected void showConnectionState(boolean isConnectionFailed) {
        // On failure the spinner is hidden too, so only the error view shows.
        if (isConnectionFailed) {
            connectionError.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } else {
            connectionError.setVisibility(View.GONE);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Jumps without animation and hides the scroll-to-top button.
            recyclerView.scrollToPosition(0);
            ((MainActivity) getActivity()).hideScrollToTopFab();
        }
    }

    public void searchThemes(String query) {
        if (recyclerView != null) {
            // Puts the feed adapter back in case a single spot was being shown.
            recyclerView.setAdapter(feedAdapter);
            feedAdapter.notifyDataSetChanged();
            // Back to 50 so the search answer replaces the list and later pages continue from
            // offset 50.
            loadedCount = 50;
            apiClient.searchThemes(0, 50, query, "1.6.5", this);
            progressContainer.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);
            recyclerView.smoothScrollToPosition(0);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).onFeedRequested();
            }
        }
    }

    public void reloadAdapters() {
        // Both adapters get setAllUnlocked(true) and are redrawn.
        feedAdapter.setAllUnlocked(true);
        feedAdapter.notifyDataSetChanged();
        selectedAdapter.setAllUnlocked(true);
        selectedAdapter.notifyDataSetChanged();
    }
}
