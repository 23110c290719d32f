/*
 * Drives MainActivity under Robolectric against a server started before each test, clicking feed
 * cards and My Themes rows and checking the permission requests, previews, purchases and wallpaper
 * chooser that follow. Each test goes through launch(), which seeds the user id and the local
 * "shift" count and then waits for FeedFragment's static feedSpots to fill. Helpers find a spot's
 * row in that list, wait for it to be bound and click a view in it. Activities MainActivity starts
 * are taken with started() and answered by handing a result back to it, which is how the tests
 * play the permission dialogs, preview screens and chooser. writeTheme lays out theme folders on
 * disk and is shared with WallpaperJobsTest.
 */
package com.altator.hologram;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altator.hologram.ui.DownloadedThemesFragment;
import com.altator.hologram.ui.FeedFragment;
import com.altator.hologram.ui.FullPreviewActivity;
import com.altator.hologram.ui.SetWallpaperPreviewActivity;
import com.altator.hologram.ui.ShopNewActivity;
import com.data.LocationQueryJSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import launcher.Host;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading, buying and applying themes from the feed, and the My Themes tab. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity and the wallpaper code read keys such as shift, current_theme_id and
     * current_preview_id from these default preferences, so the tests seed and check them here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.installStore();
        // liveWallpaperPending is static, so a value left by an earlier test in the same JVM would
        // otherwise carry into this one.
        MainActivity.liveWallpaperPending = false;
        // commit() writes synchronously, so the activity launched later already sees the terms as
        // read.
        prefs.edit().putBoolean("key_terms_read", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A theme folder as a download leaves it, with the server's images. */
    static void writeTheme(String folder, int id, String name, int fx) throws IOException {
        // The folder gets an empty file under name/ whose file name is the stored theme name, an
        // empty directory under fx/ named by the effect number, and four image layers copied from
        // the server's files for the given id.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        // mkdirs returns false when name/ already exists, so writing the same folder twice in one
        // test fails here instead of mixing two themes' files.
        assertTrue(new File(dir, "name").mkdirs() && new File(dir, "name/" + name).createNewFile());
        // The effect number is kept as a directory name, not as file contents; WallpaperJobsTest
        // reads it back with list().
        assertTrue(new File(dir, "fx/" + fx).mkdirs());
        for (String file : new String[]{"0.jpg", "1.png", "2.png", "3.jpg"}) {
            Files.copy(new File("stubs/server/full_themes/" + id + "/" + file).toPath(), new File(dir, file).toPath());
        }
    }

    private File themeDir(String name) {
        return new File(app.getExternalFilesDir(null), name);
    }

    private void launch(String userId, int shift, boolean storageGranted) throws Exception {
        // Passing null for the user id removes the key, as SharedPreferences defines. shift is the
        // local count a purchase lowers: buying the 20-credit theme 22 takes it from 20 to 0.
        prefs.edit().putString("key_user_id", userId).putInt("shift", shift).commit();
        // Without this grant the app asks for storage at the first download, which the first test
        // answers through grant().
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = (MainActivity) Host.launch().get();
        // Waits up to 20 s for the feed to hold more than one spot; the card clicks that follow
        // rely on this wait.
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));
    }

    /** The user bought credits earlier: the server holds a balance for them. */
    private void serverBalance(String userId, int credits) throws IOException {
        // Tells the server directly, outside the app, to record a purchase of that many credits
        // for the user. The call blocks until the server answers, so the balance exists before
        // launch(), and the response is closed to release the connection.
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/update_tokens").post(new FormBody.Builder()
                .add("userId", userId).add("updateType", "" + credits).add("isPurchase", "true").add("themeId", "0")
                .build()).build()).execute().close();
    }

    private LocationQueryJSON.Spot spot(int themeId) {
        // Headers share the list with themes and are skipped, so a header can never match an id.
        for (LocationQueryJSON.Spot spot : FeedFragment.feedSpots) if (!spot.isHeader && spot.getId() == themeId) return spot;
        throw new AssertionError("not in the feed: " + themeId);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of that type; the tests expect one feed and one My
        // Themes fragment in the activity.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getName());
    }

    /** A view of the row at a position of a fragment's list, scrolled into view. */
    private View row(Class<? extends Fragment> tab, int position, int viewId) throws InterruptedException {
        RecyclerView list = fragment(tab).getView().findViewById(R.id.recyclerView);
        // scrollToPosition only requests a layout; the view holder exists once a later layout pass
        // binds it, hence the wait of up to 5 s.
        list.scrollToPosition(position);
        assertTrue(Host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void clickCard(int themeId, int viewId) throws InterruptedException {
        // The spot's index in feedSpots, headers included, is used as its adapter position.
        row(FeedFragment.class, FeedFragment.feedSpots.indexOf(spot(themeId)), viewId).performClick();
    }

    /** The next activity MainActivity started for a result. */
    private IntentForResult started() throws InterruptedException {
        // peek waits without consuming; get then removes the intent, so the next call sees the one
        // after it.
        assertTrue(Host.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The user allows the permission asked for; Android hands the answer back. */
    private void grant(IntentForResult request) {
        // Robolectric records a permission request as an activity started for result whose intent
        // names the permissions asked.
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(asked);
        // The results array holds one GRANTED entry, matching the single permission each request
        // in these tests asks for.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    private void assertWallpaperChooserFor(IntentForResult chooser) {
        assertEquals(199, chooser.requestCode);
        // The chooser must be asked to preview this app's own wallpaper service, both by action
        // and by component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(app, MyGL2WallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    private int myThemesCount() {
        // Counts adapter items, so the spacer row at the end is included: five themes give 6.
        return ((RecyclerView) fragment(DownloadedThemesFragment.class).getView().findViewById(R.id.recyclerView))
                .getAdapter().getItemCount();
    }

    /** The user answers "Yes" in the dialog on the screen. */
    private static void yes() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text still matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Depth-first through the children; for a view that is not a ViewGroup the loop condition
        // fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The user's finger pulls the list down from its top; the spinner's animation then ends. */
    private static void pullDown(ViewGroup view) {
        // Down at y 10, then a move every 90 px from 10 to 1000 (twelve moves), then up at 1000;
        // every event carries the same timestamp.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 10; y <= 1000; y += 90) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
        for (int i = 0; i < view.getChildCount(); i++) { // Robolectric draws no frames, so no animation ends by itself
            if (view.getChildAt(i).getAnimation() != null) ReflectionHelpers.callInstanceMethod(view.getChildAt(i), "onAnimationEnd");
        }
    }

    @Test
    public void downloadingAFreeThemeFromTheFeedSetsItAsTheLiveWallpaper() throws Exception {
        // No user and no storage grant, so the click below must first ask for permissions.
        launch(null, 0, false);
        clickCard(8, R.id.more_comments);
        IntentForResult read = started(), write;
        // Read storage is asked first with code 11; write is asked with code 22 only after read is
        // granted.
        assertEquals(11, read.requestCode);
        grant(read);
        assertEquals(22, (write = started()).requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                write.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        grant(write);
        // The download runs in a started service, which Robolectric does not run until told to.
        Host.runStartedServices();

        IntentForResult chooser = started();
        assertWallpaperChooserFor(chooser);
        // The folder is a dot and the theme id; name/ holds the stored name with two trailing
        // characters that the list row below leaves off.
        assertTrue(new File(themeDir(".8"), "name/Sakura Blade20").isFile());
        assertTrue(spot(8).isDownloaded());
        assertTrue(Host.runUntil(() -> myThemesCount() == 1, 5000));
        assertEquals("Sakura Blade", ((TextView) row(DownloadedThemesFragment.class, 0, R.id.themeNameText)).getText());

        // Accepting the chooser is what makes theme 8 current and clears the pending flag.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(8, prefs.getInt("current_theme_id", 0));
        assertFalse(MainActivity.liveWallpaperPending);
    }

    @Test
    public void withStorageAllowedADownloadIsCountedAndAFailedOneIsToldAndCanBeRetried() throws Exception {
        // Storage is granted up front, so the click starts the download with no permission round.
        launch(null, 0, true);
        int before = server.downloads(12);
        clickCard(12, R.id.more_comments);
        // The server counts the request right after the click, before the started service is run.
        assertTrue(Host.runUntil(() -> server.downloads(12) == before + 1, 5000));
        assertTrue(spot(12).isDownloading());

        // Stopping the server before the service runs makes its download fail.
        server.stop();
        Host.runStartedServices();
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast(app.getString(R.string.theme_download_error)), 5000));
        assertFalse(spot(12).isDownloading());
        assertFalse(themeDir(".12").exists());
        // A failed download must not open the chooser; peek leaves nothing consumed.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void withOurWallpaperSetADownloadedThemeIsAppliedFromTheSetWallpaperPreview() throws Exception {
        writeTheme(".8", 8, "Sakura Blade20", 4);
        // setWallpaperComponent needs this permission; with it, this app's service is the current
        // wallpaper before launch.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MyGL2WallpaperService.class));
        launch(null, 0, false);
        // The feed marks theme 8 downloaded from the folder on disk, with no download made.
        assertTrue(Host.runUntil(() -> spot(8).isDownloaded(), 5000));
        clickCard(8, R.id.more_comments);

        IntentForResult preview = started();
        // With the app's own wallpaper already set, the card opens the set-wallpaper preview
        // instead of the chooser, with the same code 199, and marks the change as pending.
        assertEquals(199, preview.requestCode);
        assertEquals(SetWallpaperPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(8, prefs.getInt("current_preview_id", 0));
        assertTrue(MainActivity.liveWallpaperPending);

        // The preview is built from the intent MainActivity sent, as the system would start it.
        Activity screen = Robolectric.buildActivity(SetWallpaperPreviewActivity.class, preview.intent).setup().get();
        MyRenderer2 renderer = ReflectionHelpers.getField(screen.findViewById(R.id.visualizer), "renderer");
        // The surface and frame callbacks run on the test thread with a null GL handle and a
        // 1080×1920 surface.
        renderer.onSurfaceCreated(null, null); // what the GL thread does on a device
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        assertEquals(4, (int) ReflectionHelpers.getField(renderer, "specialFxMode")); // the theme being set
        // After that frame the progress overlay must be hidden within 1 s.
        assertTrue(Host.runUntil(() -> screen.findViewById(R.id.progress_container).getVisibility() == View.GONE, 1000));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertTrue(WallpaperJobsTest.starsFall(renderer));

        screen.findViewById(R.id.toolbar).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The toolbar click confirmed the wallpaper; its result goes back to MainActivity, which
        // applies theme 8 and shows the applied toast.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(8, prefs.getInt("current_theme_id", 0));
        assertEquals(app.getString(R.string.theme_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingAPremiumThemeSpendsCreditsThenDownloadsIt() throws Exception {
        // Server balance and local shift both hold 20, the price of theme 22, so the purchase
        // succeeds and leaves 0.
        serverBalance("u1", 20);
        launch("u1", 20, true);
        clickCard(22, R.id.buy_button);
        // Confirms the purchase dialog the buy click opened.
        yes();
        assertTrue(Host.runUntil(() -> prefs.getInt("shift", -1) == 0, 5000));
        assertTrue(spot(22).isPurchased());
        // The download service runs only now, so the purchase is checked before any file exists.
        Host.runStartedServices();

        assertWallpaperChooserFor(started());
        assertTrue(new File(themeDir(".22"), "name/Nebula Gate11").isFile());
        assertTrue(spot(22).isDownloaded());
    }

    @Test
    public void aPurchaseWithoutEnoughCreditsOpensTheShopOrFailsOnTheServer() throws Exception {
        // shift 10 is below theme 22's price of 20, and no server balance was written for u1.
        launch("u1", 10, true);
        assertTrue(Host.runUntil(() -> !activity.productDetailsMap.isEmpty(), 5000));
        clickCard(22, R.id.buy_button);
        yes();
        assertEquals(ShopNewActivity.class.getName(), started().intent.getComponent().getClassName());

        clickCard(4, R.id.buy_button); // costs 10: enough here, but the server holds nothing for u1
        yes();
        View screen = activity.getWindow().getDecorView();
        // The server's refusal appears as text somewhere in the window, so shows() searches the
        // whole view tree.
        assertTrue(Host.runUntil(() -> shows(screen, "Error purchasing credits: Not enough credits"), 5000));
        // The local count stays 10 when the server refuses.
        assertEquals(10, prefs.getInt("shift", 0));
        assertFalse(spot(4).isPurchased());
    }

    @Test
    public void anUnownedPremiumThemeIsPreviewedAndBoughtFromThePreview() throws Exception {
        serverBalance("u1", 20);
        launch("u1", 20, true);
        // For a premium theme not yet bought, the card click fetches a preview instead of the
        // theme.
        clickCard(22, R.id.more_comments);
        Host.runStartedServices();
        IntentForResult preview = started();
        // The full preview uses code 99 and carries the price as an extra.
        assertEquals(99, preview.requestCode);
        assertEquals(20, preview.intent.getIntExtra("current_preview_price", 0));
        // Preview files go to a folder prefixed .p, apart from the .<id> folder a download fills.
        assertTrue(new File(themeDir(".p22"), "0.jpg").isFile());

        ActivityController<FullPreviewActivity> screen = Robolectric.buildActivity(FullPreviewActivity.class, preview.intent).setup();
        TextView buy = screen.get().findViewById(R.id.buy_button);
        assertEquals("Get it for  20", buy.getText());
        buy.performClick();
        // The screen goes through pause, stop and destroy so work in those callbacks runs before
        // its result is read.
        screen.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());

        // Handing the OK result back spends the 20 credits, downloads the full theme and removes
        // the preview folder.
        assertTrue(Host.runUntil(() -> prefs.getInt("shift", -1) == 0, 5000));
        assertWallpaperChooserFor(started());
        assertFalse(themeDir(".p22").exists());
        assertTrue(new File(themeDir(".22"), "name/Nebula Gate11").isFile());
    }

    @Test
    public void leavingAPremiumPreviewDropsItAndAskingForMoreThanTheBalanceOpensTheShop() throws Exception {
        launch("u1", 20, true);
        assertTrue(Host.runUntil(() -> !activity.productDetailsMap.isEmpty(), 5000));
        clickCard(10, R.id.more_comments); // 25 credits
        Host.runStartedServices();
        IntentForResult preview = started();
        ActivityController<FullPreviewActivity> screen = Robolectric.buildActivity(FullPreviewActivity.class, preview.intent).setup();
        // Closing the preview without buying deletes its .p folder by the time it is destroyed.
        screen.pause().stop().destroy();
        assertFalse(themeDir(".p10").exists());
        // RESULT_CANCELED leaves the spot neither downloaded nor downloading.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultIntent());
        assertFalse(spot(10).isDownloaded() || spot(10).isDownloading());

        clickCard(10, R.id.more_comments);
        Host.runStartedServices();
        preview = started();
        screen = Robolectric.buildActivity(FullPreviewActivity.class, preview.intent).setup();
        screen.get().findViewById(R.id.buy_button).performClick();
        screen.pause().stop().destroy();
        // With a price of 25 above the balance of 20, the buy click ends the preview with 101,
        // which MainActivity answers by opening the shop.
        assertEquals(101, shadowOf(screen.get()).getResultCode());
        shadowOf(activity).receiveResult(preview.intent, 101, shadowOf(screen.get()).getResultIntent());
        assertEquals(ShopNewActivity.class.getName(), started().intent.getComponent().getClassName());
        assertFalse(themeDir(".p10").exists());
    }

    @Test
    public void myThemesListsDownloadedThemesOpensDeletesAndRefreshes() throws Exception {
        // Five .<id> folders, plus a .p folder and an auto folder that My Themes leaves out, as
        // the count of 6 below shows.
        for (int id : new int[]{2, 3, 5, 6, 8}) writeTheme("." + id, id, "Theme" + id + "10", 0);
        writeTheme(".p7", 7, "Night Racer02", 0);
        writeTheme("auto", 9, "Prism Flow12", 1);
        launch(null, 0, false);
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        assertTrue(Host.runUntil(() -> myThemesCount() == 6, 5000)); // five themes and a spacer
        // The last row is an invisible spacer that takes no clicks.
        View spacer = row(DownloadedThemesFragment.class, 5, R.id.downloaded_themes_item_layout);
        assertEquals(View.INVISIBLE, spacer.getVisibility());
        assertFalse(spacer.hasOnClickListeners());

        View name = row(DownloadedThemesFragment.class, 0, R.id.themeNameText);
        // The row shows the name without its last two characters, so it reads Theme<id>, and
        // substring(5) skips "Theme" to give the id, whichever theme is listed first.
        int id = Integer.parseInt(((TextView) name).getText().toString().substring(5));
        row(DownloadedThemesFragment.class, 0, R.id.downloaded_themes_item_layout).performClick();
        assertWallpaperChooserFor(started());
        // Opening a My Themes row sets current_preview_id to that theme before the chooser starts.
        assertEquals(id, prefs.getInt("current_preview_id", 0));

        row(DownloadedThemesFragment.class, 0, R.id.image_trash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog click queued, so the folder is gone
        // before the check.
        shadowOf(getMainLooper()).idle();
        assertFalse(themeDir("." + id).exists());
        // Four themes and the spacer remain.
        assertTrue(Host.runUntil(() -> myThemesCount() == 4, 5000));

        writeTheme(".11", 11, "Toon Town00", 2);
        // The theme written after the list loaded shows only after this pull-to-refresh: five
        // themes and the spacer again.
        pullDown(fragment(DownloadedThemesFragment.class).getView().findViewById(R.id.swipeContainer));
        assertTrue(Host.runUntil(() -> myThemesCount() == 6, 5000));
        fragment(DownloadedThemesFragment.class).loadThemes(); // a refresh, and a delete's reload while it still lists
        fragment(DownloadedThemesFragment.class).loadThemes();
        // Two loads back to back must not add duplicates: the count stays at 6 through a full
        // second.
        assertFalse(Host.runUntil(() -> myThemesCount() > 6, 1000));
        assertEquals(6, myThemesCount());
    }
}
