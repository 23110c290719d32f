/*
 * Robolectric tests of the main screen's feed, search, filter, categories, likes, report menu,
 * ranks tabs, scroll button and card tilt, run against a StubServer. start() seeds the server from
 * a directory, either generated by themes() or the fixture in stubs/server. It points
 * com.network.ApiManager.BASE_URL at that server, launches MainActivity and waits for the static
 * FeedFragment.feedSpots to hold more than one row. Assertions read feedSpots through ids().
 * Notices checks that the RecyclerView adapter announced each change that made its count what it
 * is. The gesture helpers drag, pullToRefresh, pickFromPopup and clickTab drive the UI with
 * synthetic touches and clicks, and tearDown destroys the activity and stops the server after each
 * test.
 */
package com.altator.hologram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.utils.SQLiteHandler;
import com.data.LocationQueryJSON;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's feed, search, filter, categories, likes, report, ranks and card tilt. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    /**
     * The ids that may appear at the positions where bundled premium themes are mixed into a full
     * page.
     */
    private static final List<Integer> BUNDLED_PREMIUM = Arrays.asList(1, 13); // raw/premiumthemes, category 0
    private StubServer server;
    private ActivityController<Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_terms_read", true).commit();
        // A static flag, cleared for each test along with the terms preference.
        MainActivity.feedRefreshPending = false;
    }

    @After
    public void tearDown() {
        // Ends the feed's tilt loop and takes the receivers out of the (static) LocalBroadcastManager.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop();
    }

    private void launch() throws Exception {
        Host.installStore();
        controller = Host.launch();
        activity = (MainActivity) controller.get();
    }

    /** Starts the app on the server seeded from dir and waits for the first page. */
    private void start(File dir) throws Exception {
        // The port in use is read back from url() where a test needs it again.
        server = StubServer.start(dir, 0);
        // A static field. It must be set before launch so the very first feed request goes to this
        // server.
        com.network.ApiManager.BASE_URL = server.url();
        launch();
        // More than one row, because the header alone counts as one. A search with no results
        // leaves feedSpots at size 1.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));
    }

    /** A data set of n free themes of category 2 with ids 100.. (the newest, first, is the highest). */
    private static File themes(int n) throws Exception {
        return themes(n, 0);
    }

    /** As themes(n), the first (oldest) premium of them premium. */
    private static File themes(int n, int premium) throws Exception {
        // The JSON array is built by hand. For example, themes(3, 1) gives ids 100, 101 and 102,
        // with only 100 premium, all in category 2 and all with the same timestamp.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":").append(100 + i).append(",\"theme_name\":\"T").append(i)
                    .append("\",\"username\":\"u\",\"category\":2,\"premium\":").append(i < premium ? 1 : 0)
                    .append(",\"timestamp\":\"2020-01-01 00:00:00\"}");
        }
        File dir = Files.createTempDirectory("themes").toFile();
        Files.write(new File(dir, "themes.json").toPath(), json.append("]").toString().getBytes("UTF-8"));
        return dir;
    }

    /** Follows the feed adapter's notices: the count they add up to, and whether one went past the end. */
    private static class Notices extends RecyclerView.AdapterDataObserver {
        /**
         * The adapter being watched.
         */
        final RecyclerView.Adapter<?> adapter;
        /**
         * The item count as rebuilt from the notifications alone.
         */
        int count;
        /**
         * Set once any notification addressed rows beyond the count known at that moment.
         */
        boolean pastEnd;

        Notices(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            // Starts from the adapter's current count, so only notifications after construction
            // are followed.
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        /**
         * A full change carries no range, so the count is simply read again.
         */
        @Override public void onChanged() { count = adapter.getItemCount(); }
        /**
         * A change must lie inside the known rows. For example, with count 58, a change of 2 rows
         * at 57 sets pastEnd.
         */
        @Override public void onItemRangeChanged(int start, int n) { pastEnd |= start + n > count; }
        /**
         * An insert may start at the end but not past it. With count 58, inserting 9 at 57 or 58
         * is fine and makes count 67, while an insert at 59 sets pastEnd.
         */
        @Override public void onItemRangeInserted(int start, int n) { pastEnd |= start > count; count += n; }
        /**
         * A removal must lie within the known rows.
         */
        @Override public void onItemRangeRemoved(int start, int n) { pastEnd |= start + n > count; count -= n; }

        /** The RecyclerView was told of every change the list went through. */
        void check() {
            assertFalse(pastEnd);
            assertEquals(adapter.getItemCount(), count);
        }
    }

    private FeedFragment feed() {
        return (FeedFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedFragment.className);
    }

    private static List<Integer> ids(List<LocationQueryJSON.Spot> spots) {
        List<Integer> ids = new ArrayList<>();
        // Header rows become -1 and footer rows -2, so a page can be compared with plain lists of
        // ids.
        for (LocationQueryJSON.Spot s : spots) ids.add(s.isHeader ? -1 : s.isFooter ? -2 : s.getId());
        return ids;
    }

    /**
     * Inclusive and descending. range(159, 110) gives the 50 ids 159, 158, …, 110.
     */
    private static List<Integer> range(int from, int downTo) {
        List<Integer> ids = new ArrayList<>();
        for (int id = from; id >= downTo; id--) ids.add(id);
        return ids;
    }

    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Ten moves, 20 ms apart, at evenly spaced heights. A drag from 50 to 450 moves through
        // 90, 130, …, 450 at a fixed x of 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Pulls a list down. Robolectric ends the spinner's view animation without the callback a drawn frame gives. */
    private static void pullToRefresh(ViewGroup refresh) throws Exception {
        drag(refresh, 50, 450);
        // The condition is never true, so this only lets 500 ms of looper time pass for the
        // refresh to start. The return value is ignored.
        Host.runUntil(() -> false, 500);
        // Child 1 of the refresh layout is the spinner view named in the method comment. Its
        // View.onAnimationEnd is called by reflection.
        ReflectionHelpers.callInstanceMethod(View.class, refresh.getChildAt(1), "onAnimationEnd");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first, checking the view itself before its children, and returns the first match
        // or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks an item of the popup menu on screen. */
    private void pickFromPopup(int position) throws Exception {
        // Gives the popup time to be added as a window before the window list is read.
        Host.runUntil(() -> false, 100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The most recently added window is taken to be the popup, and its ListView is searched
        // for inside it.
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * The tab layout's first child holds the tab views, and the child at position is the tab that
     * gets clicked.
     */
    private void clickTab(int tabLayout, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabLayout)).getChildAt(0)).getChildAt(position).performClick();
    }

    @Test
    public void feedShowsThePagesMixesBundledPremiumThemesIntoFullPagesAndRefreshes() throws Exception {
        start(themes(60));
        Notices notices = new Notices(feed().recyclerView.getAdapter());
        List<Integer> page1 = ids(FeedFragment.feedSpots);
        assertEquals(58, page1.size()); // header, 50 themes, 6 bundled premium themes, footer
        // Removing from the highest position down keeps the lower positions valid. Positions 31,
        // 26, 21, 16, 11 and 6 lose one row each, leaving header, 50 themes and footer.
        for (int position = 31; position >= 6; position -= 5) assertTrue(BUNDLED_PREMIUM.contains(page1.remove(position)));
        // Positions 1 to 50 hold the 50 newest ids in order, 159 down to 110.
        assertEquals(range(159, 110), page1.subList(1, 51));

        feed().recyclerView.smoothScrollToPosition(57);
        // Scrolling to the footer loads the second page. The footer at 57 gives way to the
        // remaining 10 themes: 1 + 56 + 10 = 67.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 67, 10000));
        assertEquals(range(109, 100), ids(FeedFragment.feedSpots).subList(57, 67)); // a page under 30 mixes nothing
        notices.check();

        // Pull to refresh needs the list at the top before the drag.
        feed().recyclerView.scrollToPosition(0);
        Host.runUntil(() -> false, 200);
        pullToRefresh(feed().getView().findViewById(R.id.swipeContainer));
        // The refresh brings back a first page of 58 rows, with the newest theme, 159, right after
        // the header.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 58, 10000));
        assertEquals(Integer.valueOf(159), ids(FeedFragment.feedSpots).get(1));
        notices.check();
    }

    @Test
    public void aPremiumStartKeepsThePremiumFilterForLaterPages() throws Exception {
        // Ids 100 to 159 are premium and 160 to 169 are free. With the premium filter, the second
        // page holds the last 10 premium themes.
        server = StubServer.start(themes(70, 60), 0);
        com.network.ApiManager.BASE_URL = server.url();
        Host.installStore();
        // The extra is the string "true", given on the launch intent.
        controller = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("premium", "true"));
        activity = (MainActivity) controller.get();
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));
        feed().recyclerView.smoothScrollToPosition(57);
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 58, 10000));
        List<Integer> shown = ids(FeedFragment.feedSpots);
        assertEquals(range(109, 100), shown.subList(57, shown.size())); // the last 10 premium themes
    }

    @Test
    public void serverDownShowsTheErrorAndTheReloadRowAsksForTheFailedPageAgain() throws Exception {
        File data = themes(60);
        start(data);
        // Keeps the text after the last colon of the URL, so the server can be restarted on the
        // same port that the app already uses.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        // With the server down after page 1, the request for page 2 fails.
        server.stop();
        RecyclerView list = feed().recyclerView;
        list.smoothScrollToPosition(57);
        assertTrue(Host.runUntil(() -> feed().connectionError.isShown(), 10000));
        // Scrolling one row further brings the reload row into view.
        list.smoothScrollToPosition(58);
        assertTrue(Host.runUntil(() -> list.findViewById(R.id.reloadImage) != null, 5000));

        // Same data and same port, so the app's base URL needs no change.
        server = StubServer.start(data, port);
        list.findViewById(R.id.reloadImage).performClick();
        // After the reload, page 2 follows page 1 as in the normal flow.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 59, 10000));
        List<Integer> shown = ids(FeedFragment.feedSpots);
        assertEquals(range(109, 100), shown.subList(57, shown.size())); // page 2, after page 1 and no loading row
        assertFalse(feed().connectionError.isShown());
    }

    @Test
    public void searchFindsThemesAsksForThreeCharactersShowsNoneFoundAndClosingReloadsTheFeed() throws Exception {
        start(new File("stubs/server"));
        activity.findViewById(R.id.search_button).performClick();
        SearchView search = activity.searchView;
        // Two characters are too few. A snackbar asks for more and the feed stays at its 25 rows.
        search.setQuery("sp", true);
        Host.runUntil(() -> false, 300);
        assertEquals(activity.getString(R.string.search_query_min), activity.<TextView>findViewById(R.id.snackbar_text).getText().toString());
        assertEquals(25, FeedFragment.feedSpots.size());

        search.setQuery("space", true);
        // "space" matches four themes: the header plus ids 22, 10, 13 and 16.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 5, 10000));
        assertEquals(Arrays.asList(-1, 22, 10, 13, 16), ids(FeedFragment.feedSpots));
        // No match shows the empty view and leaves only the header row.
        search.setQuery("nothing like it", true);
        assertTrue(Host.runUntil(() -> feed().emptyList.isShown(), 10000));
        assertEquals(1, FeedFragment.feedSpots.size());

        activity.findViewById(R.id.search_close_btn).performClick(); // clears the query
        activity.findViewById(R.id.search_close_btn).performClick(); // closes the search
        assertTrue(search.isIconified());
        // Closing the search reloads the full feed of 25 rows.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 25, 10000));
        assertFalse(feed().emptyList.isShown());
    }

    @Test
    public void premiumFilterShowsOnlyPremiumThemesAlsoAfterARestart() throws Exception {
        start(new File("stubs/server"));
        activity.findViewById(R.id.toolbar_filter_icon).performClick();
        pickFromPopup(1); // filter2, premium
        // Header plus 8 themes, each one premium.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 9, 10000));
        for (LocationQueryJSON.Spot spot : FeedFragment.feedSpots.subList(1, 9)) assertEquals(1, spot.getPremium());
        // The choice is stored as key_current_filter 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_current_filter", -1));

        controller.pause().stop().destroy();
        launch();
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 10000));
        // The extra wait would give an unfiltered load time to replace the first page if one were
        // made.
        Host.runUntil(() -> false, 500);
        assertEquals(9, FeedFragment.feedSpots.size()); // the stored filter holds from the first page on
    }

    @Test
    public void categoryShowsItsThemesAsAGridAndBackRestoresTheFeed() throws Exception {
        start(new File("stubs/server"));
        RecyclerView strip = feed().recyclerView.findViewById(R.id.categories_recyclerview);
        Notices notices = new Notices(feed().recyclerView.getAdapter());
        strip.getChildAt(2).findViewById(R.id.round_image).performClick(); // People
        // Category People holds two themes, 3 and 15, shown as grid items after the header.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 3, 10000));
        assertEquals(Arrays.asList(-1, 3, 15), ids(FeedFragment.feedSpots));
        assertTrue(FeedFragment.feedSpots.get(1).isGridItem);
        // Choosing a category stores its number in the same preference as the feed filter, here 3.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("key_current_filter", -1));
        notices.check();
        Host.runUntil(() -> false, 300);
        assertEquals(2, strip.getAdapter().getItemCount()); // Back and People

        // Back returns to the 25-row list feed and to a strip of 12 entries.
        strip.getChildAt(0).findViewById(R.id.round_image).performClick(); // Back
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() == 25, 10000));
        assertFalse(FeedFragment.feedSpots.get(1).isGridItem);
        assertEquals(12, strip.getAdapter().getItemCount());
        notices.check();
    }

    private int serverLikes(int id) throws Exception {
        // Reads the first 50 themes from the server directly, unfiltered and for every category.
        // It returns -1 if the id is not among them.
        URL url = new URL(server.url() + "/themes?offset=0&count=50&filter=-1&category=-1&version=1.6.5");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            for (LocationQueryJSON.Spot s : new Gson().fromJson(in, LocationQueryJSON.class).getSpots()) {
                if (s.getId() == id) return s.getLikes();
            }
        }
        return -1;
    }

    @Test
    public void likesTextLikesAndDoubleTapOnThePreviewUnlikes() throws Exception {
        start(new File("stubs/server"));
        View card = feed().recyclerView.getChildAt(1);
        int id = FeedFragment.feedSpots.get(1).getId(), likes = serverLikes(id);
        SQLiteHandler db = new SQLiteHandler(activity);
        // Tapping the likes text records the like locally and on the server, and the card shows
        // the new count.
        card.findViewById(R.id.likesText).performClick();
        assertTrue(Host.runUntil(() -> db.getLikedThemes("0").contains(id), 5000));
        // Gives the server call time to land after the local database has been updated.
        Host.runUntil(() -> false, 300);
        assertEquals(likes + 1, serverLikes(id));
        assertEquals(String.valueOf(likes + 1), ((TextView) card.findViewById(R.id.likesText)).getText().toString());

        View preview = card.findViewById(R.id.feedImageView);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A second down 150 ms after the first, at the same spot, falls within the platform's
        // double-tap timeout. That makes a double tap, which removes the like again.
        preview.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(Host.runUntil(() -> db.getLikedThemes("0").isEmpty(), 5000));
        Host.runUntil(() -> false, 300);
        // The server's count is back to the value it had before the like.
        assertEquals(likes, serverLikes(id));
        db.close();
    }

    @Test
    public void reportMailsTheThemeId() throws Exception {
        start(new File("stubs/server"));
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName app = new android.content.ComponentName("mail.app", "mail.app.Compose");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        // Registers a mail app for SENDTO with the mailto scheme, so the report intent has an
        // activity to resolve to.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, mail);

        // The first card's overflow menu; its first item is the report.
        feed().recyclerView.getChildAt(1).findViewById(R.id.overflow_menu).performClick();
        pickFromPopup(0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());
        // The mail subject ends with the reported theme's id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("id: " + FeedFragment.feedSpots.get(1).getId()));
    }

    @Test
    public void ranksTabsRankThemesAndARowShowsItsThemeAloneInTheFeedUntilTheTabIsLeft() throws Exception {
        start(new File("stubs/server"));
        // Tab 2 of the main tabs shows the ranks list, which starts on the premium ranking.
        clickTab(R.id.sliding_tabs, 2);
        ListView ranks = activity.findViewById(R.id.ranksListView);
        assertTrue(Host.runUntil(() -> ranks.getCount() == 8, 10000)); // TOP PREMIUM
        for (int i = 0; i < 8; i++) assertEquals(1, ((LocationQueryJSON.Spot) ranks.getItemAtPosition(i)).getPremium());
        // Likes must never increase down the list.
        clickTab(R.id.tabLayout, 1); // TOP LIKED LAST WEEK
        assertTrue(Host.runUntil(() -> ranks.getCount() == 24, 10000));
        for (int i = 1; i < 24; i++) {
            assertTrue(((LocationQueryJSON.Spot) ranks.getItemAtPosition(i - 1)).getLikes() >= ((LocationQueryJSON.Spot) ranks.getItemAtPosition(i)).getLikes());
        }
        clickTab(R.id.tabLayout, 2); // TOP DOWNLOADED
        // The downloads ranking is recognized by theme 8 at the top.
        assertTrue(Host.runUntil(() -> ranks.getCount() == 24 && ((LocationQueryJSON.Spot) ranks.getItemAtPosition(0)).getId() == 8, 10000));

        Host.runUntil(() -> false, 100);
        // Clicking a rank row returns to the first main tab and shows that theme alone in the
        // feed.
        ranks.performItemClick(ranks.getChildAt(0), 0, 0);
        Host.runUntil(() -> false, 500);
        assertEquals(0, activity.<android.support.design.widget.TabLayout>findViewById(R.id.sliding_tabs).getSelectedTabPosition());
        RecyclerView list = feed().recyclerView;
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Sakura Blade", ((TextView) list.getChildAt(0).findViewById(R.id.feedCarnameText)).getText().toString().trim());

        clickTab(R.id.sliding_tabs, 1);
        // Leaving the feed tab and coming back restores the full 25 rows.
        assertTrue(Host.runUntil(() -> list.getAdapter().getItemCount() == 25, 5000));

        server.stop(); // a tab's load and a pull to refresh fail on the network: neither stays loading
        clickTab(R.id.sliding_tabs, 2);
        clickTab(R.id.tabLayout, 0);
        // The ranks fragment is found by type among the activity's fragments.
        RanksFragment tab = (RanksFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RanksFragment).findFirst().get();
        // The failed load must not leave the loading view showing.
        assertTrue(Host.runUntil(() -> !tab.loadingView.isShown(), 5000));
        // The pull to refresh fails too and must end with neither its spinner nor the loading view
        // showing.
        pullToRefresh(tab.swipeRefreshLayout);
        assertTrue(Host.runUntil(() -> !tab.swipeRefreshLayout.isRefreshing() && !tab.loadingView.isShown(), 5000));
    }

    @Test
    public void scrollToTopButtonShowsOnScrollingUpAndTakesTheFeedToTheTop() throws Exception {
        start(new File("stubs/server"));
        RecyclerView list = feed().recyclerView;
        View button = activity.findViewById(R.id.fab_scroll_top);
        assertFalse(button.isShown());
        // The button stays hidden while scrolling down to row 10.
        list.scrollToPosition(10);
        Host.runUntil(() -> false, 200);
        // Moving the finger down from 100 to 250 scrolls the list up, which brings the button out.
        drag(list, 100, 250);
        assertTrue(Host.runUntil(button::isShown, 2000));
        button.performClick();
        Host.runUntil(() -> false, 500);
        // The click scrolls the list back to row 0 and hides the button again.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertFalse(button.isShown());
    }

    private static Bitmap draw(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    /** The phone turned by this pitch and roll (radians) from where it started. */
    private static void turn(SensorManager sensors, Sensor sensor, float pitch, float roll) {
        // Half angles for a quaternion. The negated pitch sets the direction of the turn about x.
        float sa = (float) Math.sin(-pitch / 2), ca = (float) Math.cos(-pitch / 2);
        float sb = (float) Math.sin(roll / 2), cb = (float) Math.cos(roll / 2);
        // The product of a rotation by -pitch about x and a rotation by roll about y, given as x,
        // y, z, w, the order of the rotation vector's values. Zero angles give {0, 0, 0, 1}.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(0)
                .setValues(new float[]{sa * cb, ca * sb, sa * sb, ca * cb}).build());
    }

    /** The orientation providers listening to the sensors. */
    private static long listening(SensorManager sensors) {
        // A provider registered for more than one sensor is counted once, through distinct().
        return shadowOf(sensors).getListeners().stream().filter(l -> l instanceof com.improved.sensor.provider.OrientationProvider).distinct().count();
    }

    @Test
    public void theTiltRunsOnceWhileThe3dPreviewIsOnAndNotAtAllWhileItIsOffOrTheFeedIsClosed() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        start(new File("stubs/server")); // the settings store the preview's default, on, while the feed starts
        // Exactly one provider listens once the feed is up.
        assertEquals(1, listening(sensors));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean("is3dPreview", false).commit();
        // With the setting off, a pause and resume leaves no provider listening.
        controller.pause().resume();
        assertEquals(0, listening(sensors));
        // Turning the setting on while the feed runs registers one provider at once, without a
        // pause.
        prefs.edit().putBoolean("is3dPreview", true).commit();
        assertEquals(1, listening(sensors));

        controller.pause().stop().destroy(); // a closed feed no longer follows the setting
        launch();
        // After relaunch, the toggles end with one provider. The destroyed feed adds no second
        // one.
        prefs.edit().putBoolean("is3dPreview", false).commit();
        prefs.edit().putBoolean("is3dPreview", true).commit();
        assertEquals(1, listening(sensors));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tiltingThePhoneMovesTheCardsLayersUpToFortyFiveDegrees() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        start(new File("stubs/server"));
        View card = feed().recyclerView.getChildAt(1).findViewById(R.id.feedImageView); // a premium theme: layered
        assertTrue(Host.runUntil(() -> draw(card).getPixel(160, 160) != 0xff271d26, 10000)); // its layers are in
        // The level reading, taken as the reference picture.
        turn(sensors, rotation, 0, 0);
        Bitmap flat = draw(card);
        // 1.0 radian is about 57 degrees in each direction, already past 45.
        turn(sensors, rotation, 1.0f, 1.0f);
        assertTrue(Host.runUntil(() -> !draw(card).sameAs(flat), 3000));
        Bitmap turned = draw(card);
        turn(sensors, rotation, 0, 0);
        // Going back to level must restore exactly the flat picture.
        assertTrue(Host.runUntil(() -> draw(card).sameAs(flat), 3000));
        // About 74.5 degrees of pitch and 68.8 degrees of roll.
        turn(sensors, rotation, 1.3f, 1.2f);
        assertTrue(Host.runUntil(() -> !draw(card).sameAs(flat), 3000));
        assertTrue(draw(card).sameAs(turned)); // both beyond 45 degrees
    }
}
