/*
 * Drives MainActivity and the screens it opens through Robolectric against the stub server: first
 * run, billing and the shop, push, settings, restore and remote config. Each next activity is
 * built from the intent the previous one recorded, not started by the system. setUp resets static
 * state that an earlier test may have changed, fixes the device id, starts the server and installs
 * the store; tearDown stops the server. The helpers wrap common steps: start skips the terms
 * screen, open checks where a recorded intent points before building the activity, click and tap
 * idle the main looper after each tap so posted work runs, and post seeds the server over HTTP.
 */
package com.altator.hologram;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.altator.hologram.ui.FeedFragment;
import com.altator.hologram.ui.IntroActivity;
import com.altator.hologram.ui.SettingsFragment;
import com.altator.hologram.ui.ShopNewActivity;
import com.altator.hologram.ui.TermsActivity;
import com.altator.hologram.ui.WebBrowseActivity;
import com.altator.hologram.ui.XaomiActivity;
import com.altator.hologram.utils.SQLiteHandler;
import com.data.LocationQueryJSON;
import com.network.ApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import butterknife.internal.DebouncingOnClickListener;
import launcher.Host;
import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First run, billing, shop, push, settings and remote config, driven as a user or the system would. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // ButterKnife re-enables clicks with a post that an earlier test may have left unrun
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // personalizedAds is static. Resetting it to true lets the ad settings test see it flip to
        // false.
        MainActivity.personalizedAds = true;
        // feedSpots is static and is polled by runUntil. Emptying it means a size above one
        // reflects this test's own load, not one left over from an earlier test.
        FeedFragment.feedSpots = new ArrayList<>();
        // ANDROID_ID gets the same value in every test, so the app sees one device throughout.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = Host.startServer();
        Host.installStore();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Marking the terms as read first makes the start go straight to the main screen, instead of
     * recording the terms request that firstRunShowsTermsThenIntroOnce walks through. A null
     * intent uses Host.launch, any other uses Host.start with it. The idle then runs the work
     * posted during the start.
     */
    private MainActivity start(Intent intent) throws Exception {
        prefs.edit().putBoolean("key_terms_read", true).apply();
        MainActivity main = (MainActivity) (intent == null ? Host.launch() : Host.start(intent)).get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Asserting the target class before building makes a wrong navigation fail here with the class
     * names shown. setup() then takes the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * performClick queues follow-up work on the main looper; idling runs it so the next assertion
     * sees the outcome.
     */
    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next activity start recorded by the application. It returns null when none is left,
     * which the tests use to prove nothing else was started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns the first fragment of the type held by the support FragmentManager, or throws an
     * AssertionError naming the type when there is none.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type);
    }

    /** Scrolls the settings list to the entry and taps its row. */
    private static void tap(SettingsFragment settings, String key) {
        // The preference adapter maps the key to its row position.
        RecyclerView list = settings.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // Off screen the list has no size, so it is scrolled, measured at a fixed 480 by 800 and
        // laid out. Only after the layout does a view holder exist for the position; before it the
        // lookup would return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * A substring match on any message logged under the tag, as captured by ShadowLog.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    /** What an earlier install left on the server: a form POST to one of its endpoints. */
    private void post(String path, String form) throws Exception {
        // The body is sent as UTF-8 and getResponseCode performs the request. Any status other
        // than 200 fails the test before the app starts.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void firstRunShowsTermsThenIntroOnce() throws Exception {
        MainActivity main = (MainActivity) Host.launch().get();
        // On first launch MainActivity starts TermsActivity for a result with request code 100.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        TermsActivity terms = open(TermsActivity.class, request.intent);
        // terms_button opens the terms page in WebBrowseActivity; continue_button then stores
        // key_terms_read, finishes the terms screen and starts IntroActivity.
        click(terms.findViewById(R.id.terms_button));
        WebBrowseActivity page = open(WebBrowseActivity.class, started());
        assertEquals("http://www.appmaker.example/3dhologram/terms.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        click(terms.findViewById(R.id.continue_button));
        assertTrue(terms.isFinishing() && prefs.getBoolean("key_terms_read", false));
        IntroActivity intro = open(IntroActivity.class, started());
        click(intro.findViewById(R.id.okButton));
        assertTrue(intro.isFinishing());

        // Clearing the queue first means the null below can only come from this second launch:
        // with the terms read and the intro seen, nothing is started.
        shadowOf(app).clearNextStartedActivities();
        Host.launch();
        assertNull(started());
    }

    @Test
    public void xiaomiGetsTheGuideInsteadOfTheIntro() throws Exception {
        String maker = Build.MANUFACTURER;
        // Build.MANUFACTURER is static and is saved here and put back in finally, so later tests
        // see the real value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            MainActivity main = (MainActivity) Host.launch().get();
            click(open(TermsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent)
                    .findViewById(R.id.continue_button));
            // On this maker, continuing from the terms sets key_xiaomi_read and starts
            // XaomiActivity instead of the intro; its guideButton opens the guide page with
            // ACTION_VIEW.
            assertTrue(prefs.getBoolean("key_xiaomi_read", false));
            XaomiActivity guide = open(XaomiActivity.class, started());
            click(guide.findViewById(R.id.guideButton));
            Intent page = started();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("http://appmaker.example/3dhologram/xiaomi.html", page.getDataString());

            // terms read but the guide not yet seen: the start itself shows it
            prefs.edit().putBoolean("key_xiaomi_read", false).apply();
            Host.launch();
            // The launch sets the flag again before it starts the guide.
            assertTrue(prefs.getBoolean("key_xiaomi_read", false));
            guide = open(XaomiActivity.class, started());
            click(guide.findViewById(R.id.okButton));
            assertTrue(guide.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    @Test
    public void termsAdSettingsAskForConsentWhichFailsOffline() throws Exception {
        MainActivity main = (MainActivity) Host.launch().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        TermsActivity terms = open(TermsActivity.class, request);
        // ads_settings_button also stores key_terms_read and finishes the terms screen, but with
        // result code 11.
        click(terms.findViewById(R.id.ads_settings_button));
        assertTrue(terms.isFinishing() && prefs.getBoolean("key_terms_read", false));
        assertEquals(11, shadowOf(terms).getResultCode());

        shadowOf(app).clearNextStartedActivities();
        // Hands result 11 back to MainActivity as the system would. The test's name has consent
        // failing offline, which shows here as no dialog and no started activity.
        shadowOf(main).receiveResult(request, 11, shadowOf(terms).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started());
    }

    @Test
    public void billingStartUpPricesTheShopAndAPurchasesBroadcastKeepsThePrices() throws Exception {
        MainActivity main = start(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // The purchases broadcast causes a second inventory query, so two "Query inventory
        // finished" log lines are expected in all: one from start-up and one from the broadcast.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        ShadowLooper.idleMainLooper();
        int queries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) if (item.msg.startsWith("Query inventory finished")) queries++;
        assertEquals(2, queries);

        // Tapping the token count opens the shop with the prices the store returned, such as $0.99
        // on the first pack and $9.99 on the fourth.
        click(main.findViewById(R.id.toolbar_token_count));
        ShopNewActivity shop = open(ShopNewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals("$0.99", text(shop, R.id.buy_button1));
        assertEquals("$9.99", text(shop, R.id.buy_button4));
        assertEquals("50", text(shop, R.id.themesCountText2));
    }

    @Test
    public void aShopPickGoesToTheStoreWhichRefusesAndCloseCancels() throws Exception {
        // The stored purchaseGrade 2 is passed to the shop as an extra and shows up as the
        // preselected colour on the medium pack's card.
        prefs.edit().putInt("purchaseGrade", 2).apply();
        MainActivity main = start(null);
        click(main.findViewById(R.id.toolbar_token_icon));
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        assertFalse(request.intent.getBooleanExtra("isSale", true));
        assertEquals(2, request.intent.getIntExtra("purchaseGrade", 0));
        ShopNewActivity shop = open(ShopNewActivity.class, request.intent);
        assertEquals(View.GONE, shop.findViewById(R.id.special_deal_text).getVisibility());
        assertEquals(shop.getResources().getColor(R.color.preselected_pack),
                ((CardView) shop.findViewById(R.id.medium_credit_cardview)).getCardBackgroundColor().getDefaultColor());
        // buy_button3 finishes the shop with RESULT_OK and the product id big_credit_pack.
        click(shop.findViewById(R.id.buy_button3));
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("big_credit_pack", shadowOf(shop).getResultIntent().getStringExtra("key_purchase_product_id"));

        shadowOf(app).clearNextStartedActivities();
        // Returned to MainActivity, the purchase is refused by the store. The only trace is a
        // purchase_failed analytics log: no snackbar, no dialog and no activity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(logged("FirebaseAnalytics", "purchase_failed"));
        assertNull(main.findViewById(android.support.design.R.id.snackbar_text));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started());

        click(main.findViewById(R.id.toolbar_token_count));
        shop = open(ShopNewActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // icon_close finishes the shop with RESULT_CANCELED.
        click(shop.findViewById(R.id.icon_close));
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shop).getResultCode());
    }

    @Test
    public void withoutBillingTheShopSaysItHasNoPrices() throws Exception {
        // Making the billing bind action unbindable makes setup fail, which shows the error
        // dialog. The token count then gives a snackbar and never opens the shop.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        MainActivity main = start(null);
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(alert.getText().toString().startsWith("Error: Problem setting up in-app billing"));
        click(main.findViewById(R.id.toolbar_token_count));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("The shop prices could not be loaded", text(main, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void theTwelveHourlySaleCheckShowsTheSaleOnce() throws Exception {
        MainActivity main = start(null);
        FeedFragment feed = fragment(main, FeedFragment.class);
        // Calling loadMore at start-up opens no shop.
        feed.loadMore(); // what the feed's paging scroll calls
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Moving the last check 13 hours back, past the twelve hours in the test's name, makes the
        // next loadMore open the shop in sale mode.
        prefs.edit().putLong("lastSaleCheckT", System.currentTimeMillis() - 13 * 3600 * 1000L).apply();
        feed.loadMore();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(request.intent.getBooleanExtra("isSale", false));
        ShopNewActivity shop = open(ShopNewActivity.class, request.intent);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.special_deal_text).getVisibility());
        assertEquals(shop.getString(R.string.shop_title_sale), text(shop, R.id.title_text));
        // In sale mode the old price $2.99 is shown beside the sale price $1.99, and buy_button2
        // returns medium_credit_pack_sale.
        assertEquals("$2.99", text(shop, R.id.priceText1before));
        assertEquals("$1.99", text(shop, R.id.buy_button2));
        click(shop.findViewById(R.id.buy_button2));
        assertEquals("medium_credit_pack_sale", shadowOf(shop).getResultIntent().getStringExtra("key_purchase_product_id"));
        assertTrue(prefs.getBoolean("wasSaleShown", false));

        // Even with the check time reset to 0, the sale is not shown again once wasSaleShown is
        // set.
        prefs.edit().putLong("lastSaleCheckT", 0).apply();
        feed.loadMore();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void aShopPushPostsANotificationThatOpensTheSale() throws Exception {
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("gcm.notification.body", "Half price today").putExtra("shop", "true");
        // Resolving the MESSAGING_EVENT intent confirms the manifest routes pushes to
        // MyFirebaseMessagingService. startCommand then delivers the push as the system would.
        String service = app.getPackageManager().resolveService(delivery, 0).serviceInfo.name;
        assertEquals(MyFirebaseMessagingService.class.getName(), service);
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Half price today", shadowOf(note).getContentText());
        assertEquals("true", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("shop"));

        // The notification's saved intent carries shop "true", and starting MainActivity with it
        // opens the shop in sale mode.
        MainActivity main = start(shadowOf(note.contentIntent).getSavedIntent());
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShopNewActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("isSale", false));

        delivery.removeExtra("gcm.notification.body"); // a data-only push is shown too
        // The second push uses a new start id. It replaces notification 0, which now has no
        // content text but still carries shop "true".
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 2);
        note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNull(shadowOf(note).getContentText());
        assertEquals("true", shadowOf(note.contentIntent).getSavedIntent().getStringExtra("shop"));
    }

    @Test
    public void startExtrasPickThePremiumFeedAndOpenAThemePreview() throws Exception {
        // The premium extra is the String "true". It makes the feed hold only premium themes, and
        // each theme's name is used as the assertion message when one is not.
        start(new Intent(app, MainActivity.class).putExtra("premium", "true"));
        assertTrue(Host.runUntil(() -> FeedFragment.feedSpots.size() > 1, 20000));
        for (LocationQueryJSON.Spot spot : FeedFragment.feedSpots) {
            if (!spot.isHeader && !spot.isFooter) assertEquals(spot.getThemeName(), 1, spot.getPremium());
        }

        // Opening my themes with a theme id makes MainActivity ask for the live wallpaper chooser
        // set to MyGL2WallpaperService, and it stores 2 as current_preview_id.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("key_open_my_themes", "true")
                .putExtra("themeId", 2).putExtra("themeName", "Fern Valley"));
        Intent set = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        assertEquals(new ComponentName(app, MyGL2WallpaperService.class),
                set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(2, prefs.getInt("current_preview_id", 0));
    }

    @Test
    public void settingsEntriesOpenTheirPagesAndSwitchesPersist() throws Exception {
        MainActivity main = start(null);
        SettingsFragment settings = fragment(main, SettingsFragment.class);
        assertEquals("Hologram Themes v.1.6.5", settings.findPreference("app_name").getTitle());
        // Each tap records one started activity, and started() pops it for the check that follows.
        tap(settings, "key_pref_privacy_policy");
        assertEquals("http://www.appmaker.example/3dhologram/privacy_policy.html", started().getDataString());
        tap(settings, "key_pref_terms");
        assertEquals(WebBrowseActivity.class.getName(), started().getComponent().getClassName());
        tap(settings, "facebook");
        assertEquals("https://www.facebook.com/n/?ExampleApps", started().getDataString());
        tap(settings, "pref_rate");
        assertEquals("market://details?id=com.altator.hologram", started().getDataString());
        // without a store app the web page of the app is opened
        String web = "http://play.google.com/store/apps/details?id=com.altator.hologram";
        // With checkActivities on, an intent that nothing resolves is not recorded as started.
        // Only the web page intent is registered, so the second rate tap falls back to the web
        // URL.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        tap(settings, "pref_rate");
        assertEquals(web, started().getDataString());
        // is3dPreview is read with a default of true, so false here proves the toggle was stored.
        tap(settings, "is3dPreview");
        assertFalse(prefs.getBoolean("is3dPreview", true));
    }

    @Test
    public void restoreFindsNothingForTheDeviceAndThePurchasesOfAChosenAccount() throws Exception {
        post("update_tokens", "userId=me%40example.com&updateType=30&isPurchase=true");
        post("update_tokens", "userId=me%40example.com&updateType=-20&isPurchase=false&themeId=1");
        MainActivity main = start(null);
        SettingsFragment settings = fragment(main, SettingsFragment.class);
        tap(settings, "pref_restore");
        // The negative button restores for this device, which the server knows nothing about,
        // giving the no-purchases snackbar.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(Host.runUntil(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null, 10000));
        assertEquals("No purchases to restore", text(main, android.support.design.R.id.snackbar_text));

        tap(settings, "pref_restore");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button starts an account picker with request code 4. The account chosen in
        // its result is the user whose purchases are restored.
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", "me@example.com"));
        // The restored balance is 30 minus 20, or 10. It is stored in shift, shown in the toolbar
        // and saved with the account as key_user_id, and theme 1 is recorded as purchased in
        // SQLite.
        assertTrue(Host.runUntil(() -> prefs.getInt("shift", 0) == 10, 10000));
        assertEquals("10", text(main, R.id.toolbar_token_count));
        assertEquals("me@example.com", prefs.getString("key_user_id", null));
        assertTrue(new SQLiteHandler(app).getPurchasedThemes("0").containsKey(1));
    }

    @Test
    public void restoreWithTheServerDownSaysNetworkError() throws Exception {
        MainActivity main = start(null);
        // Nothing listens on port 1 of localhost, so the restore request cannot connect and the
        // network-error snackbar is shown.
        ApiManager.BASE_URL = "http://127.0.0.1:1";
        tap(fragment(main, SettingsFragment.class), "pref_restore");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(Host.runUntil(() -> main.findViewById(android.support.design.R.id.snackbar_text) != null, 10000));
        assertEquals("Network error. Please try again.", text(main, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void adSettingsFormSetsPersonalisationOrOpensTheShopForAdFree() throws Exception {
        MainActivity main = start(null);
        SettingsFragment settings = fragment(main, SettingsFragment.class);
        tap(settings, "key_pref_ads");
        // The second entry of the ad form turns personalised ads off and opens nothing; the third
        // opens the shop outside of sale mode.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(MainActivity.personalizedAds);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        tap(settings, "key_pref_ads");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShopNewActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertFalse(shop.intent.getBooleanExtra("isSale", true));
    }

    @Test
    public void aFailedThemeSpendIsNotKeptButAStoredCreditIsRetried() throws Exception {
        prefs.edit().putInt("failed_shift", 10).putString("failed_shift_id", "order-1")
                .putString("key_user_id", "me@example.com").apply();
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("key_open_my_themes", "true")
                .putExtra("themeId", 999).putExtra("themeName", "Gone").putExtra("premium", true));
        IntentForResult preview = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(99, preview.requestCode);
        // The preview for theme 999, which the server lacks, returns a spend of 2. That spend is
        // not kept, while the stored credit is sent again and failed_shift drops to 0.
        shadowOf(main).receiveResult(preview.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_theme_purchase_id", 999).putExtra("current_preview_price", 2));
        assertTrue(Host.runUntil(() -> prefs.getInt("failed_shift", -1) == 0, 10000));
        // The balance of 10 comes from the credit alone, and the toolbar progress is hidden once
        // the updates are done.
        assertEquals(10, prefs.getInt("shift", 0));
        assertEquals("10", text(main, R.id.toolbar_token_count));
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_token_progress).getVisibility());
    }

    @Test
    public void remoteConfigDefaultsTurnOnTheGridView() throws Exception {
        // gridViewEnabled is static, so it is cleared first; the remote config defaults applied
        // during start turn it back on.
        MainActivity.gridViewEnabled = false;
        start(null);
        assertTrue(MainActivity.gridViewEnabled);
        // The analytics log proves the defaults also set the AutoMoveExperiment user property to
        // false.
        assertTrue(logged("FirebaseAnalytics", "user property AutoMoveExperiment = false"));
    }
}
