/*
 * Hosts the app's main screen: a four-tab pager (feed, downloaded themes, ranks, settings) that
 * works together with in-app billing, a server-side token balance, ads, ad consent and
 * live-wallpaper setup. Billing setup queries the inventory, which fills the product map, sets the
 * VIP and ad-free state and starts ad loading. A credit pack purchase goes from the shop result,
 * through the purchase and consume listeners, to a server token update whose callbacks refresh the
 * toolbar balance. Theme spends, downloads and previews pass through request codes that
 * onActivityResult routes back. State is shared through default SharedPreferences keys such as
 * "shift" (balance) and "key_user_id", and through public static flags that other classes read.
 */
package com.altator.hologram;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.billing.IabBroadcastReceiver;
import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;
import com.billing.Purchase;
import com.billing.SkuDetails;
import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;
import com.data.RestorePurchaseResponseJSON;
import com.data.model.ProductDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.network.ApiClientController;
import com.network.listeners.OnRestoreListener;
import com.network.listeners.OnUpdateUserTokenListener;
import com.altator.hologram.adapter.SimpleFragmentPagerAdapter;
import com.altator.hologram.ui.AddThemeActivity;
import com.altator.hologram.ui.DownloadedThemesFragment;
import com.altator.hologram.ui.FeedFragment;
import com.altator.hologram.ui.FullPreviewActivity;
import com.altator.hologram.ui.RanksFragment;
import com.altator.hologram.ui.SetWallpaperPreviewActivity;
import com.altator.hologram.ui.SettingsFragment;
import com.altator.hologram.ui.ShopNewActivity;
import com.altator.hologram.ui.TermsActivity;
import com.altator.hologram.ui.XaomiActivity;
import com.altator.hologram.utils.Helper;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.SQLiteHandler;
import com.altator.hologram.utils.UnCaughtExceptionHandler;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * The activity itself is the callback for Play billing update broadcasts, rewarded video events,
 * purchase restore results and token update results. It passes `this` to ApiClientController and
 * the ad SDK, so those replies arrive on the methods below.
 */
public class MainActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener,
        RewardedVideoAdListener, OnRestoreListener, OnUpdateUserTokenListener {

    private static final String TAG = "MainActivity";
    /**
     * These typefaces are loaded from assets in onCreate and shared statically with other screens.
     * They stay null until the first onCreate of this activity has run.
     */
    public static Typeface robotoTypeface;
    public static Typeface robotoMediumTypeface;
    public static Typeface notoTypeface;
    /**
     * Written by the consent callbacks and read by loadAds. When it is false, the banner request
     * carries the "npa" extra. It starts true, so ads are personalized until a consent answer says
     * otherwise.
     */
    public static boolean personalizedAds = true;
    /**
     * Filled from the "gridview" remote config value after a successful fetch in initFirebase. It
     * keeps its default false until then.
     */
    public static boolean gridViewEnabled;
    /**
     * Set whenever a preview id has been stored and the wallpaper picker or preview has been
     * started. It is cleared only when the wallpaper request returns RESULT_OK.
     */
    public static boolean liveWallpaperPending;
    /**
     * Static, so within one process it survives the activity being recreated. A no_ads purchase or
     * an owned no_ads item sets it false. onCreate skips MobileAds.initialize when it is already
     * false.
     */
    public static boolean adsEnabled = true;
    /**
     * Checked when the feed tab is unselected. When it is true, the feed's selected spot is
     * cleared shortly afterwards, and the flag is reset right away.
     */
    public static boolean feedRefreshPending;
    /**
     * Request code shared by applyLiveWallpaper and the SetWallpaperPreviewActivity branch of
     * openThemePreview. onActivityResult handles both results in the same block.
     */
    private int wallpaperRequestCode = 199;
    /**
     * Together with uploadRetryCount this allows one automatic retry per failure run. First
     * failure: count 1 <= 1, so it retries. Second failure: count 2 > 1, so the count resets to 0
     * and there is no retry.
     */
    private int maxUploadRetries = 1;
    private int uploadRetryCount;
    /**
     * tokenCost and specialFx hold the values of the pending download. They are kept here because
     * startDownloadService may only run later, after the storage permission callback.
     */
    private int tokenCost;
    private int specialFx;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;
    @BindView(R.id.fab)
    FloatingActionButton floatingActionButton;
    @BindView(R.id.fab_scroll_top)
    FloatingActionButton scrollToTopFab;
    @BindView(R.id.toolbar_token_icon)
    ImageView toolbarTokenIcon;
    @BindView(R.id.toolbar_token_progress)
    ProgressBar toolbarTokenProgressBar;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_text_logo)
    ImageView toolbarLogo;
    @BindView(R.id.toolbar_filter_icon)
    ImageView toolbarFilterIcon;
    @BindView(R.id.toolbar_token_count)
    MyCustomBoldTextView toolbarTokenCount;
    @BindView(R.id.action_search)
    public SearchView searchView;
    @BindView(R.id.adView)
    AdView mAdView;
    /**
     * Created only after billing setup succeeds, so it stays null when setup fails. onDestroy
     * unregisters it only if it is non-null.
     */
    IabBroadcastReceiver broadcastReceiver;
    private SQLiteHandler dbHandler;
    private SharedPreferences prefs;
    private IabHelper billingHelper;
    private ApiClientController apiClient;
    /**
     * Empty until the billing setup callback adds the eight SKUs. queryInventory passes this list
     * to fetch product details, and the inventory listener iterates it to build productDetailsMap.
     */
    private List<String> skuList = new ArrayList<>();
    private RewardedVideoAd rewardedVideoAd;
    private FirebaseAnalytics firebaseAnalytics;
    private AppEventsLogger eventsLogger;
    private InterstitialAd interstitialAd;
    /**
     * premiumIntent comes from the "premium" extra read as a string and parsed. premiumTheme is
     * the theme flag of the pending download or preview.
     */
    private boolean premiumIntent;
    private boolean premiumTheme;
    /**
     * Set from the "shop" intent extra. It is consumed once, when the first inventory query
     * finishes, because the shop needs product prices.
     */
    private boolean openShopOnStart;
    private String androidId;
    /**
     * Id of the theme for the pending download. It is overwritten by onCreate from the intent (-1
     * when absent) and by startThemeDownload.
     */
    private int themeId = 0;
    private String themeName;
    /**
     * -1 means no filter. The popup menu sets 0, 1 or 3, and a premium start intent sets 1. The
     * value is persisted under "key_current_filter".
     */
    private int filterIndex;
    /**
     * Set when a credit pack consumption succeeds. It is reused later, after the account picker
     * returns (request code 2), and in the purchase success snackbar.
     */
    private int purchasedTokens;
    /**
     * Order id kept across the account picker round trip, so the delayed token credit can still
     * reference the purchase.
     */
    private String pendingOrderId;
    private String purchasePayload;
    @BindView(R.id.coordinatorLayout)
    public CoordinatorLayout parentLayout;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Counts closes of the wallpaper and premium preview screens while an interstitial is loaded.
     * An ad is shown on every third one.
     */
    private int interstitialShowCount;
    /**
     * True when all_access or all_access_sale is owned or just bought. It hides the token count,
     * skips the shop and suppresses ads.
     */
    private boolean fullVipAccess;
    private TabLayout tabLayout;
    /**
     * Icon order must match the order in which fragments are added to the pager adapter in
     * onCreate: feed, downloaded, ranks, settings.
     */
    private int[] tabIcons = {
            R.drawable.ic_home_grey_48dp,
            R.drawable.ic_file_download_grey_48dp,
            R.drawable.ic_whatshot_grey_48dp,
            R.drawable.ic_settings_grey_48dp
    };

    private SimpleFragmentPagerAdapter pagerAdapter;

    /*Google Consent Form*/
    private ConsentForm consentForm;

    /**
     * productDetailsMap, declared next, is filled by the inventory listener with one entry per
     * SKU. The shop receives it serialized, and purchase logging looks prices up in it by SKU.
     */
    public Map<String, String> keyValueMap = new HashMap<>();

    /*HashMap in which to store all the necessary product details*/
    public HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();

    /*Create a receiver for messages coming from the download service*/
    private BroadcastReceiver themeMessageReceiver = new BroadcastReceiver() {
        // Receives local broadcasts from the download and upload services. Each action is tested
        // separately rather than with else-if. After that, every intent, including
        // "message_progress", is forwarded to the feed fragment.
        @Override
        public void onReceive(Context context, Intent intent) {
            int themeId = intent.getIntExtra("themeId", -1);
            String themeName = intent.getStringExtra("themeName");
            int tokenCost = intent.getIntExtra("key_token_cost", 1);
            boolean isPremium = intent.getBooleanExtra("premium", false);
            boolean isAutoDownload = intent.getBooleanExtra("isAutoDownload", false);

            // Only a successful, user-started download with a valid id opens the preview.
            // Auto-downloads refresh silently through the feed fragment instead.
            if (themeId >= 0 && intent.getAction().equals("message_success") && !isAutoDownload) {

                openThemePreview(themeId, themeName, tokenCost, isPremium);

                // Index 1 is the downloaded-themes tab, because of the addFragment order in
                // onCreate. Reloading it makes the new theme appear in that tab.
                DownloadedThemesFragment downloadedThemesFragment = (DownloadedThemesFragment) pagerAdapter.getItem(1);
                if (downloadedThemesFragment != null) {
                    downloadedThemesFragment.loadThemes();
                }
            }

            if (intent.getAction().equals("message_fail")) {
                // A positive theme id marks the failure of a specific theme. The default -1, and a
                // 0 id, fall through to the generic network message.
                if (intent.getIntExtra("themeId", -1) > 0) {
                    Toast.makeText(MainActivity.this, R.string.theme_download_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, R.string.theme_generic_network_error, Toast.LENGTH_SHORT).show();
                }
            }

            if (intent.getAction().equals("upload_message_fail")) {
                int layerIndex = intent.getIntExtra("layerIndex", -1);
                int retryThemeId = intent.getIntExtra("themeId", -1);
                int referencingThemeId = intent.getIntExtra("referencingThemeId", -1);
                String retryThemeName = intent.getStringExtra("themeName");

                // The counter is shared across all uploads, and only an "upload_message_success"
                // or a spent retry resets it.
                uploadRetryCount = uploadRetryCount + 1;

                if (uploadRetryCount <= maxUploadRetries) {

                    Intent uploadServiceIntent = new Intent(getApplicationContext(), UploadService.class);
                    uploadServiceIntent.putExtra("themeId", retryThemeId);
                    uploadServiceIntent.putExtra("referencingThemeId", referencingThemeId);
                    uploadServiceIntent.putExtra("themeName", retryThemeName);
                    // The failed layer index becomes the retry start, so the upload service
                    // resumes at that layer instead of starting over.
                    uploadServiceIntent.putExtra("retryStartIndex", layerIndex);

                    getApplicationContext().startService(uploadServiceIntent);
                } else {
                    uploadRetryCount = 0;
                }
            }

            if (intent.getAction().equals("upload_message_success")) {
                uploadRetryCount = 0;
            }
            /*Pass the broadcast intent to the feed fragment*/
            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null) {
                feedFragment.onDownloadResult(intent);
            }

        }
    };

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent inside the app arrive. It
     * is called at the end of onCreate, after pagerAdapter exists, because the receiver
     * dereferences it. onDestroy unregisters it.
     */
    private void registerReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_fail");
        intentFilter.addAction("message_progress");
        intentFilter.addAction("message_success");

        intentFilter.addAction("upload_message_fail");
        intentFilter.addAction("upload_message_success");

        localBroadcastManager.registerReceiver(themeMessageReceiver, intentFilter);
    }

    /*Log view shop custom event*/
    private void logViewShop() {
        // Failures in analytics are swallowed, so logging can never stop the shop from opening.
        try {
            Bundle params = new Bundle();
            params.putString("item_category", "shop");
            firebaseAnalytics.logEvent("view_item_list", params);
        } catch (Exception ignored) {
        }
    }

    /*Log show sale custom event*/
    private void logShowSale() {
        // The same "show_sale" event goes both to the Facebook App Events logger and to Firebase
        // Analytics.
        try {
            Bundle params = new Bundle();
            eventsLogger.logEvent("show_sale", params);
            Bundle fparams = new Bundle();
            firebaseAnalytics.logEvent("show_sale", fparams);
        } catch (Exception ignored) {
        }
    }

    /*Log scheduled token update in Firebase Analytics*/
    private void logScheduleTokenUpdate() {
        // Unlike the other log helpers, this call has no try/catch around it. It runs whenever a
        // token update fails or errors.
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("schedule_token_update", bundle);
    }

    /**
     * Stores the preview id and name, then tries launchers in order: the system screen aimed at
     * this app's wallpaper service, then the generic live wallpaper chooser with a hint toast,
     * then a vendor-specific action, and finally a toast with manual instructions. commit() writes
     * synchronously, so the values are stored before any wallpaper screen starts.
     */
    private void applyLiveWallpaper(int themeId, String themeName) {
        prefs.edit().putInt("current_preview_id", themeId)
                .putString("current_preview_name", themeName).commit();

        liveWallpaperPending = true;
        try {
            // The component name is the package name plus ".MyGL2WallpaperService". For example,
            // package "com.altator.hologram" gives "com.altator.hologram.MyGL2WallpaperService".
            ComponentName component = new ComponentName(getPackageName(), getPackageName() + ".MyGL2WallpaperService");

            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);

            startActivityForResult(intent, wallpaperRequestCode);
        } catch (ActivityNotFoundException ignored) {
            try {
                Toast toast = Toast.makeText(this, "Choose 3D Parallax Background\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                // The toast is built before the launch but shown after it. If the chooser is
                // missing, the exception skips show(), so no hint appears for a screen that never
                // opened.
                startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), wallpaperRequestCode);
                toast.show();
            } catch (ActivityNotFoundException ignored1) {
                try {
                    final Intent intent = new Intent();
                    // This fallback uses startActivity without a result, so onActivityResult never
                    // sees it and liveWallpaperPending stays true.
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored2) {
                    Toast.makeText(this, "Please go to your system settings or long press on " +
                            "your homescreen to set Live Wallpaper", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*Call this method if the purchase is successful*/
    private void completePurchase(int purchaseId, String themeNameFromId, int tokenCost) {
        /*Update DB*/
        dbHandler.addPurchase("0", purchaseId);
        // Finishes a theme bought with tokens: it records the purchase locally, registers the
        // download with the server, then either reuses prefetched files or starts a download. A
        // prefetched folder ".p<id>" is renamed to ".<id>"; for example, id 42 turns ".p42" into
        // ".42", the same path that deleteTheme later removes.
        apiClient.registerThemeDownload(purchaseId);

        File nextDownloadFolder = new File(getExternalFilesDir(null) + "/.p" + purchaseId);

        if (nextDownloadFolder.exists()) {
            boolean renamed = nextDownloadFolder.renameTo(new File(getExternalFilesDir(null) + "/." + purchaseId));

            if (renamed) {
                // Passing premium false sends the preview through the live wallpaper path and not
                // back to FullPreviewActivity, which would ask for payment again.
                openThemePreview(purchaseId, themeNameFromId, 1, false);
                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.markPurchased(purchaseId, true);
                    feedFragment.markDownloaded(purchaseId, true);
                }
            } else {
                showAlert("Failed to complete purchase. Please contact us at support@app.example quoting purchase order number from email receipt");
            }
        } else {
            // With no prefetched folder, the download goes through the permission check in
            // startThemeDownload. specialFx is the value stored by showPurchaseDialog.
            startThemeDownload(purchaseId, themeNameFromId, tokenCost, false, specialFx);
            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null) {
                feedFragment.markPurchased(purchaseId, true);
                feedFragment.markDownloading(purchaseId, true);
            }
        }
    }

    private void logPurchaseFailed(int code, String reason, Purchase purchase) {

        // The failure code and message go to both analytics back ends. Any exception is swallowed,
        // so failed logging cannot break the purchase callback.
        try {
            /*Log purchase failed custom event*/
            Bundle params = new Bundle();
            params.putString("reason", reason);
            params.putInt("code", code);
            eventsLogger.logEvent("purchase_failed", params);


            Bundle fparams = new Bundle();
            fparams.putString("reason", reason);
            fparams.putInt("code", code);
            firebaseAnalytics.logEvent("purchase_failed", fparams);
        } catch (Exception ignored) {

        }
    }


    /*Google consent form Code*/
    private void requestConsent(Context context) {

        // The consent lookup is asynchronous, and the answer arrives in the listener below. Known
        // PERSONALIZED and NON_PERSONALIZED answers set personalizedAds directly. An UNKNOWN
        // answer inside the EEA (or where location is unknown) shows the consent form. An UNKNOWN
        // answer anywhere else keeps ads personalized.
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // User's consent status successfully updated.
                // Check consentStatus and the user's ConsentInformation to
                // determine if personalization and ads are allowed.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d(TAG, "Showing Personalized ads");
                        personalizedAds = true;
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG, "Showing Non-Personalized ads");
                        personalizedAds = false;
                        break;
                    case UNKNOWN: {
                        Log.d(TAG, "Requesting Consent");

                        if (ConsentInformation.getInstance(MainActivity.this.getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsentForm();
                        } else {
                            personalizedAds = true;
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Builds the popup from R.menu.filter_menu with the support MenuBuilder and MenuPopupHelper,
     * which allows icons in a popup. An item counts as selected when its order equals filterIndex
     * + 1. For example, filterIndex 1 flags the item whose order is 2, and -1 flags an item of
     * order 0 if there is one.
     */
    private void showFilterMenu(View view) {
        MenuBuilder menuBuilder = new MenuBuilder(this);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.filter_menu, menuBuilder);

        final MenuPopupHelper popup = new MenuPopupHelper(this, menuBuilder, view);
        popup.setForceShowIcon(true);

        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                // Resetting to -1 first means an item outside the three cases stores -1, which
                // clears the feed filter.
                filterIndex = -1;

                switch (item.getItemId()) {
                    case R.id.filter1:
                        filterIndex = 0;
                        item.setIcon(R.drawable.ic_flag_black_24dp);
                        break;
                    case R.id.filter2:
                        filterIndex = 1;
                        item.setIcon(R.drawable.ic_flag_black_24dp);
                        break;
                    case R.id.filter4:
                        filterIndex = 3;
                        item.setIcon(R.drawable.ic_flag_black_24dp);
                        break;
                    default:
                        break;
                }

                // apply() persists asynchronously. The next popup reads this key to place the
                // flag.
                prefs.edit().putInt("key_current_filter", filterIndex).apply();

                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.setFilter(filterIndex);
                }

                // Rechecks every visible item so that only the new selection keeps the flag icon
                // and the previous one is cleared.
                for (MenuItemImpl menuItem : menuBuilder.getVisibleItems()) {
                    if (menuItem.getOrder() == filterIndex + 1) {
                        menuItem.setIcon(R.drawable.ic_flag_black_24dp);
                    } else {
                        menuItem.setIcon(null);
                    }
                }

                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });

        // Marks the stored filter before showing the popup. This loop only sets icons and never
        // clears them, because the menu is freshly inflated.
        filterIndex = prefs.getInt("key_current_filter", -1);

        for (MenuItemImpl menuItem : menuBuilder.getVisibleItems()) {
            if (menuItem.getOrder() == filterIndex + 1) {
                menuItem.setIcon(R.drawable.ic_flag_black_24dp);
            }
        }
        popup.show();
    }

    /**
     * Response 7 is the Play billing code for an item the user already owns. Any other failure
     * shows nothing here, and the caller only logs it.
     */
    private void handleIabError(IabResult result, Purchase purchase) {
        result.getResponse();

        if (result.getResponse() == 7) {
            Helper.showSnackbar(parentLayout, R.string.item_already_owned);
        }
    }

    private void handlePurchase(Purchase purchase) {
        double purchasePrice = productDetailsMap.get(purchase.getSku()).getPriceAmount();
        if (productDetailsMap.get(purchase.getSku()).getCurrencyCode().toLowerCase().equals("usd")
                && purchasePrice%1 == 0) {
            /*Whole USD prices are not processed*/
            return;
        }
        /*Track the purchase with custom events*/
        trackPurchase(purchase);

        // Each credit pack is consumed so it can be bought again. Tokens are credited only in
        // consumeListener, after consumption succeeds.
        final String sku = purchase.getSku();

        if (sku.equals("small_credit_pack") || sku.equals("medium_credit_pack")
                || sku.equals("big_credit_pack") || sku.equals("medium_credit_pack_sale")) {

            try {
                billingHelper.consumeAsync(purchase, consumeListener);
            } catch (IabHelper.IabAsyncInProgressException e1) {
                showIabError("Error consuming. Another async operation in progress.");
            }
        }

        // All-access unlocks everything. The feed adapters reload so premium items are shown as
        // unlocked, and the toolbar swaps the count for the VIP icon.
        if (sku.equals("all_access") || sku.equals("all_access_sale")) {

            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null) {
                feedFragment.reloadAdapters();
            }

            fullVipAccess = true;

            Helper.showSnackbar(parentLayout, getString(R.string.full_access_purchase_success));
            toolbarTokenCount.setVisibility(View.INVISIBLE);
            toolbarTokenIcon.setImageResource(R.drawable.ic_vip_shadow);
        }
        // The no_ads flag is static, so every screen reading MainActivity.adsEnabled sees the
        // change. Here only the banner is hidden.
        if (sku.equals("no_ads") || sku.equals("no_ads_sale")) {

            adsEnabled = false;

            mAdView.setVisibility(View.GONE);
        }
    }


    /**
     * Deletes depth first, because File.delete only removes empty directories. Return values are
     * ignored, so an undeletable file leaves its parent in place without any error.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }


    /**
     * updateType is a signed token delta: positive for a purchase credit, negative for a theme
     * spend. The spinner replaces the count until the onTokenUpdated, onTokenUpdateFailed or
     * onTokenUpdateError callback on this activity hides it again.
     */
    private void sendTokenUpdate(String userId, int updateType, boolean isPurchase, int themeDownloadId, String downloadName,
                                 String orderId) {

        logTokenUpdate(userId, updateType, isPurchase, orderId);

        apiClient.updateUserTokens(userId, updateType, isPurchase, themeDownloadId, downloadName, orderId, this);

        toolbarTokenProgressBar.setVisibility(View.VISIBLE);
        toolbarTokenCount.setVisibility(View.INVISIBLE);
    }


    private void sendTokenUpdateForOrder(String userId, int updateType, boolean isPurchase, String intentOrderId) {
        // Credit updates carry no theme, so the theme id is 0, the name is null and only the order
        // id identifies the purchase.
        sendTokenUpdate(userId, updateType, isPurchase, 0, null, intentOrderId);
    }

    private void requestAccountPicker(int requestCode) {
        // Only Google accounts are offered. requestCode 2 (backup after a purchase) or 4 (restore)
        // tells onActivityResult which flow to resume. It reads the chosen account from the
        // "authAccount" extra.
        try {
            Intent googlePicker = AccountPicker.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{"com.google"},
                    false,
                    null,
                    null,
                    null,
                    null);
            startActivityForResult(googlePicker, requestCode);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Only a positive count is queued, so a failed credit such as +50 is stored for retry, while a
     * failed spend such as -3 is not. The event is logged in either case.
     */
    private void saveFailedShift(int tokenCount, String name) {
        logScheduleTokenUpdate();

        if (tokenCount > 0) {
            prefs.edit().putInt("failed_shift", tokenCount)
                    .putString("failed_shift_id", name).apply();
        }
    }

    /*Log consume success*/
    private void logConsumeSuccess(int code, String reason, int purchasedTokens) {

        // The consumed token count is logged with the result code and message, so the logged count
        // matches what is sent to the server.
        try {

            //log custom event
            Bundle params = new Bundle();
            params.putInt("code", code);
            params.putString("reason", reason);
            params.putInt("tokens", purchasedTokens);
            eventsLogger.logEvent("consume_success", params);

            Bundle fparams = new Bundle();
            fparams.putInt("code", code);
            fparams.putString("reason", reason);
            fparams.putInt("tokens", purchasedTokens);
            firebaseAnalytics.logEvent("consume_success", fparams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Logs revenue from the product map, then stores a purchase grade for the shop: 1 for the
     * small pack, 2 for medium (sale or not), 3 for all access. Any other SKU, including
     * big_credit_pack and no_ads, stores 0. A SKU missing from the map throws, the exception is
     * swallowed, and the grade is not written.
     */
    private void trackPurchase(Purchase purchase) {
        try{
            /*Log purchase using facebook events logger*/
            double myPrice = productDetailsMap.get(purchase.getSku()).getPriceAmount();
            String currency = productDetailsMap.get(purchase.getSku()).getCurrencyCode();

            eventsLogger.logPurchase(BigDecimal.valueOf(myPrice), Currency.getInstance(currency));

            /*Log purchase event in Firebase Analytics*/
            Bundle fparams = new Bundle();
            fparams.putString("currency", productDetailsMap.get(purchase.getSku()).getCurrencyCode());
            fparams.putString("transaction_id", purchase.getSku());
            fparams.putString("coupon", purchase.getSku());
            fparams.putDouble("value", productDetailsMap.get(purchase.getSku()).getPriceAmount());
            firebaseAnalytics.logEvent("ecommerce_purchase", fparams);

            String productId = purchase.getSku();
            int numericSku = 0;

            switch (productId) {
                case "small_credit_pack":
                    numericSku = 1;
                    break;
                case "medium_credit_pack":
                    numericSku = 2;
                    break;
                case "medium_credit_pack_sale":
                    numericSku = 2;
                    break;
                case "all_access":
                    numericSku = 3;
                    break;
                case "all_access_sale":
                    numericSku = 3;
                    break;
            }

            prefs.edit().putInt("purchaseGrade", numericSku).apply();
        }catch (Exception e){}
    }

    /*Log token credit update*/
    private void logTokenUpdate(String userId, int updateType, boolean isPurchase, String orderId) {
        // "tokens" holds the signed delta, so a spend logs a negative number. Unlike its
        // neighbours, this helper is not wrapped in try/catch.
        Bundle fparams = new Bundle();
        fparams.putString("user_id", userId);
        fparams.putString("order_id",orderId);
        fparams.putInt("tokens", updateType);
        fparams.putBoolean("isBuyUpdateType",isPurchase);
        eventsLogger.logEvent("update_user_token", fparams);
    }

    private void logConsumeFailed(int code, String reason) {
        try{
            /*Log consume failed custom event*/
            Bundle params = new Bundle();
            params.putInt("code", code);
            params.putString("reason", reason);
            eventsLogger.logEvent("consume_failed", params);

            Bundle fparams = new Bundle();
            fparams.putInt("code", code);
            fparams.putString("reason", reason);
            firebaseAnalytics.logEvent("consume_failed", fparams);
        }catch (Exception e){}
    }

    /**
     * Called right after the purchase flow starts. Currency and price come from productDetailsMap,
     * and a missing entry makes the whole event silently skipped.
     */
    private void logCheckout(String productId) {
        /*Log Add to cart event*/
        try{
            Bundle eventParameters = new Bundle();
            eventParameters.putString("fb_content_id", productId);
            eventParameters.putString("fb_content_type", "");
            eventParameters.putInt("fb_num_items", 1);
            eventParameters.putInt("fb_payment_info_available", 0);
            eventParameters.putString("fb_currency",
                    productDetailsMap.get(productId).getCurrencyCode());
            eventsLogger.logEvent("fb_mobile_initiated_checkout",
                    productDetailsMap.get(productId).getPriceAmount(), eventParameters);


            Bundle param = new Bundle();
            param.putString("currency", productDetailsMap.get(productId).getCurrencyCode());
            param.putString("item_id", productId);
            param.putString("coupon", productId);
            param.putDouble("value", productDetailsMap.get(productId).getPriceAmount());
            param.putDouble("price", productDetailsMap.get(productId).getPriceAmount());
            firebaseAnalytics.logEvent("add_to_cart", param);
        }catch (Exception e){}
    }


    /**
     * The banner request honours personalizedAds through the AdMob "npa" extra. The interstitial
     * reloads after each close, so one is usually ready when onActivityResult checks isLoaded. The
     * rewarded video reports its events to this activity's listener methods.
     */
    private void loadAds() {
        AdRequest adRequest;

        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle npaBundle = new Bundle();
            npaBundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, npaBundle).build();
        }

        // Start loading the ad.
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_release));

        interstitialAd.loadAd(new AdRequest.Builder().build());

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        rewardedVideoAd.setRewardedVideoAdListener(this);

        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id_release),
                new AdRequest.Builder().build());
    }

    /**
     * While the search box is expanded, it takes over the toolbar by hiding the logo and token
     * views. Closing it restores them according to fullVipAccess and reloads the full feed.
     * Queries shorter than 3 characters are rejected with a snackbar instead of being searched.
     */
    private void setupSearch() {
        String searchHint = getResources().getString(R.string.search_hint);

        // Html.fromHtml applies a grey font colour to the hint text.
        searchView.setQueryHint(Html.fromHtml("<font color = #b0b0b0>" + searchHint + "</font>"));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarLogo.setVisibility(View.GONE);
                toolbarTokenCount.setVisibility(View.GONE);
                toolbarTokenIcon.setVisibility(View.GONE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                toolbarLogo.setVisibility(View.VISIBLE);
                if (!fullVipAccess) {
                    toolbarTokenCount.setVisibility(View.VISIBLE);
                } else {
                    toolbarTokenCount.setVisibility(View.INVISIBLE);
                }
                toolbarTokenIcon.setVisibility(View.VISIBLE);

                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.reloadFeed(false);
                }
                return false;
            }
        });

        // The search IME action makes the keyboard submit button call onQueryTextSubmit.
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                if (query.length() >= 3) {
                    searchView.clearFocus();

                    FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                    if (feedFragment != null) {
                        feedFragment.searchThemes(query);
                    }
                } else {
                    Helper.showSnackbar(parentLayout, getString(R.string.search_query_min));
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true on every keystroke handles the change, so results only update on
                // submit.
                return true;
            }
        });
    }

    /**
     * Remote config starts from the XML defaults, then fetches with a one-hour cache and activates
     * the fetched values only on success. Only "gridview" and the automove experiment flag are
     * used afterwards. gridViewEnabled stays false until the fetch completes.
     */
    private void initFirebase() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        /*set default values from xml*/
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The cache expiration is in seconds: 3600 * 1 is one hour.
        long cacheExpiration = 3600*1;

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            boolean autoMoveEnabled = remoteConfig.getBoolean("automove");
                            gridViewEnabled = remoteConfig.getBoolean("gridview");
                            remoteConfig.getBoolean("is_purchaser");
                            remoteConfig.getString("purchaser_level");

                            firebaseAnalytics.setUserProperty("AutoMoveExperiment",String.valueOf(autoMoveEnabled));
                        }
                    }
                });
    }

    /**
     * Does nothing before billingHelper exists or after onDestroy has cleared it. Only the
     * "operation in progress" case is reported. Other exceptions are ignored.
     */
    private void queryInventory() {
        if (billingHelper != null) {
            try {
                billingHelper.queryInventoryAsync(true, skuList, null, inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                showIabError("Error querying inventory. Another async operation in progress.");
            } catch (Exception e) {
            }
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Runs after setup and after each purchase update broadcast. It consumes leftover credit
     * packs, sets the ad-free and VIP state from owned items, rebuilds productDetailsMap from the
     * SKU details, opens a pending shop, and finally loads ads unless VIP or ad-free.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // Consume any owned credit packs
            if (inventory.hasPurchase("small_credit_pack")) {
                // Consuming with a null listener does not credit tokens here, because crediting
                // happens only in consumeListener. This just clears packs left owned, so they can
                // be bought again.
                try {
                    billingHelper.consumeAsync(inventory.getPurchase("small_credit_pack"), null);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            if (inventory.hasPurchase("medium_credit_pack")) {
                try {
                    billingHelper.consumeAsync(inventory.getPurchase("medium_credit_pack"), null);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            if (inventory.hasPurchase("big_credit_pack")) {
                try {
                    billingHelper.consumeAsync(inventory.getPurchase("big_credit_pack"), null);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            if (inventory.hasPurchase("medium_credit_pack_sale")) {
                try {
                    billingHelper.consumeAsync(inventory.getPurchase("medium_credit_pack_sale"), null);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

            // Both ad state branches are written, so a refund or expiry seen in a later query
            // re-enables ads.
            if (inventory.hasPurchase("no_ads") || inventory.hasPurchase("no_ads_sale")) {
                adsEnabled = false;
                mAdView.setVisibility(View.GONE); //hide the banner if user purchased Ads-free
            } else {
                adsEnabled = true;
                mAdView.setVisibility(View.VISIBLE);
            }

            if (inventory.hasPurchase("all_access") || inventory.hasPurchase("all_access_sale")) {

                fullVipAccess = true;

                /*Set toolbar vip icon for clarity*/
                toolbarTokenIcon.setImageResource(R.drawable.ic_vip_shadow);
                toolbarTokenCount.setVisibility(View.INVISIBLE);

                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.reloadAdapters();
                }
            } else {
                fullVipAccess = false;
                toolbarTokenCount.setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "Query inventory was successful." + inventory);

            // Every SKU gets an entry, even when Play returns no details for it, so the map is
            // never empty after a successful query. Those entries stay blank ProductDetails
            // objects.
            for (String sku : skuList) {
                ProductDetails productDetails = new ProductDetails();
                SkuDetails skuDetails = inventory.getSkuDetails(sku);

                if (skuDetails != null) {
                    productDetails.setProductPriceFormatted(skuDetails.getPrice());
                    productDetails.setTitle(skuDetails.getTitle());
                    productDetails.setDescription(skuDetails.getDescription());
                    productDetails.setProductId(skuDetails.getSku());
                    productDetails.setCurrencyCode(skuDetails.getPriceCurrencyCode());
                    // Play reports prices in micros. For example, 1,990,000 micros becomes 1.99.
                    double pricemicro = (double) skuDetails.getPriceAmountMicros();
                    productDetails.setPriceAmount(pricemicro / 1000000.0);
                }
                productDetailsMap.put(sku, productDetails);
            }

            // The flag is cleared after use, so later inventory refreshes do not reopen the shop.
            if (openShopOnStart) {
                showShop(true);
                openShopOnStart = false;
            }

            if (fullVipAccess || !adsEnabled) {

                mAdView.setVisibility(View.GONE);
            } else {
                loadAds();
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failures are shown and logged. A user cancel (IabHelper code -1005) reopens the shop as
        // a sale offer and records the time under "lastSaleCheckT". Successful purchases go on to
        // handlePurchase.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                handleIabError(result, purchase);
                logPurchaseFailed(result.getResponse(), result.getMessage(), purchase);

                if (result.getResponse() == -1005) {

                    showShop(true);

                    if (prefs != null) {
                        prefs.edit().putLong("lastSaleCheckT", System.currentTimeMillis()).apply();
                    }
                }
                return;
            }

            Log.d(TAG, "Purchase successful.");

            /*Handle the purchased product*/
            handlePurchase(purchase);
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        // On success the token amount is parsed from the product description: for example, "100"
        // gives 100, and non-numeric text gives 10. With a stored user id the credit is sent at
        // once. Otherwise the user chooses between an account backup (picker with code 2, credit
        // sent from onActivityResult) and the device id as user id.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                try {
                    purchasedTokens = Integer.parseInt(productDetailsMap.get(purchase.getSku()).getDescription());
                    // The order id is kept so the account picker path can still send it after the
                    // activity result returns.
                    pendingOrderId = purchase.getOrderId();
                } catch (NumberFormatException numEx) {
                    purchasedTokens = 10;
                }

                logConsumeSuccess(result.getResponse(), result.getMessage(), purchasedTokens);

                String userId = prefs.getString("key_user_id", null);

                if (userId != null) {
                    sendTokenUpdateForOrder(userId, purchasedTokens, true, purchase.getOrderId());
                } else {
                    AlertDialog.Builder backupDialog = new AlertDialog.Builder(MainActivity.this);

                    backupDialog.setTitle("Purchase backup");
                    backupDialog.setCancelable(false);
                    backupDialog.setMessage("Do you want want to backup your purchase with your email account? This will allow you to access the purchases on other devices and after reinstalling the app.");

                    backupDialog.setPositiveButton("Yes backup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The credit is not sent here. onActivityResult request code 2 sends
                            // it with purchasedTokens and pendingOrderId once an account is
                            // chosen.
                            requestAccountPicker(2);
                        }
                    });

                    backupDialog.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            prefs.edit().putString("key_user_id", deviceId).apply();
                            sendTokenUpdateForOrder(deviceId, purchasedTokens, true, purchase.getOrderId());
                        }
                    });

                    backupDialog.show();
                }
            } else {
                logConsumeFailed(result.getResponse(), result.getMessage());
                showIabError("Error while consuming: " + result);
            }
        }
    };

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onTokenUpdateFailed(int shift, boolean isPurchase, String name) {
        //save the failed token update in local storage
        saveFailedShift(shift, name);

        toolbarTokenProgressBar.setVisibility(View.GONE);
        toolbarTokenCount.setVisibility(View.VISIBLE);

        //retry failed token update
        retryFailedTokenUpdate();
    }

    @Override
    public void onTokenUpdated(GenericResponseJSON token, boolean isPurchase, int result2, String name, int specialFX) {
        // On success, a purchase clears the queued "failed_shift". A spend completes the theme
        // purchase whose id arrives as result2. In both cases the server's updated balance is
        // saved under "shift" and shown in the toolbar.
        if (!token.getError()) {
            if (isPurchase) { //success
                Helper.showSnackbar(parentLayout, getString(R.string.token_purchase_success, purchasedTokens));
                prefs.edit().putInt("failed_shift", 0).apply();
            } else {
                completePurchase(result2, name, specialFX);
            }

            prefs.edit().putInt("shift", token.getUpdateType()).apply();
            toolbarTokenCount.setText("" + token.getUpdateType());
            toolbarTokenProgressBar.setVisibility(View.GONE);
            toolbarTokenCount.setVisibility(View.VISIBLE);
        } else {

            // When the server rejects the update, the local theme folder for result2 is deleted
            // without a toast, because userAction is false.
            Helper.showSnackbar(parentLayout, "Error purchasing credits: " + token.getErrorMsg());

            try {
                deleteTheme(result2, false);
            } catch (NumberFormatException numEx) {
                numEx.printStackTrace();
            }
        }
    }

    /**
     * Hands the chosen spot to the feed, then switches the pager to the feed tab so it is visible.
     */
    public void showLocationSpot(LocationQueryJSON.Spot selectedSpot) {
        FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
        if (feedFragment != null) {
            feedFragment.showSelectedSpot(selectedSpot);
        }

        /*Navigate to tab*/
        navigateToTab(FeedFragment.className);
    }

    @Override
    public void onRestoreResult(RestorePurchaseResponseJSON restorePurchaseResponseJSON) {
        if (!restorePurchaseResponseJSON.getError()) {

            String[] serverPurchases = restorePurchaseResponseJSON.getPurchases();

            if (restorePurchaseResponseJSON.getBalance() > 0 || (serverPurchases != null && serverPurchases.length > 0)) {

                if (serverPurchases != null && serverPurchases.length > 0) {
                    for (int i = 0; i < serverPurchases.length; i++) {
                        int themeId = Integer.parseInt(serverPurchases[i]);

                        dbHandler.addPurchase("0", themeId);
                    }
                }

                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.applyPurchases();
                }

                prefs.edit().putInt("shift", restorePurchaseResponseJSON.getBalance()).apply();
                toolbarTokenCount.setText("" + restorePurchaseResponseJSON.getBalance());

                toolbarTokenProgressBar.setVisibility(View.GONE);
                toolbarTokenCount.setVisibility(View.VISIBLE);
                Helper.showSnackbar(parentLayout, R.string.restore_purchases_success);

            } else {
                Helper.showSnackbar(parentLayout, R.string.restore_purchases_no_results);
            }
        } else {
            Helper.showSnackbar(parentLayout, R.string.failed_to_restore_purchases);
        }

        // The spinner is hidden and the count shown on every path, including the error and
        // no-results branches.
        toolbarTokenProgressBar.setVisibility(View.GONE);
        toolbarTokenCount.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    /**
     * Starts the Play purchase flow with request code 1001 and a random 12-character payload. The
     * result returns through onActivityResult, then billingHelper.handleActivityResult, then
     * purchaseListener. A null or empty SKU only shows a toast.
     */
    public void launchPurchase(String skuCode) {

        Helper.randomString(8);

        if (skuCode != null && skuCode.length() > 0) {
            try {
                purchasePayload = Helper.randomString(12);
                billingHelper.launchPurchaseFlow(this, skuCode, 1001, purchaseListener, purchasePayload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                showIabError("Error launching purchase flow. Another async operation in progress.");
            }
        } else {
            Toast.makeText(this, "Failed to retrieve theme id from preview", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A sale offer opens at most once, judged by the stored "wasSaleShown" flag, and VIP users
     * never see the shop. The shop receives the sale flag, the purchase grade and
     * productDetailsMap. It starts with request code 100, and a chosen SKU returns through
     * onActivityResult. With no product details it shows an error instead.
     */
    public void showShop(boolean isSale) {
        int purchaseGrade = 0;

        /*Send user to purchase activity*/
        if (!isSale) {
            logViewShop();
        } else {

            boolean wasSaleShown = prefs.getBoolean("wasSaleShown", false);

            if (wasSaleShown) {
                return;
            } else {
                logShowSale();
            }
        }

        if(fullVipAccess){
            return;
        }

        purchaseGrade = prefs.getInt("purchaseGrade", 0);


        if (productDetailsMap != null && productDetailsMap.size() > 0) {
            Intent intent = new Intent(this, ShopNewActivity.class);
            Bundle bundle = new Bundle();

            bundle.putBoolean("isSale", isSale);
            bundle.putInt("purchaseGrade", purchaseGrade);
            bundle.putSerializable("productsMap", productDetailsMap);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);

        } else {
            Helper.showSnackbar(parentLayout, R.string.failed_to_retrieve_product_prices);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onTokenUpdateError(int shift, boolean isPurchase, String name) {
        //save the failed token update in local storage
        saveFailedShift(shift, name);

        toolbarTokenProgressBar.setVisibility(View.GONE);
        toolbarTokenCount.setVisibility(View.VISIBLE);

        //retry failed token update
        retryFailedTokenUpdate();
    }

    /*Change tab by passing the fragment's tag*/
    public void navigateToTab(String tag) {

        // Maps a fragment tag to its pager index, matching the addFragment order in onCreate. An
        // unmatched tag leaves index 0, the feed. The tab strip indicator and the pager are both
        // moved, so they stay in step.
        int pageSelectedIndex = 0;

        if (tag == FeedFragment.className) {
            pageSelectedIndex = 0;
        }

        if (tag == DownloadedThemesFragment.TAG) {
            pageSelectedIndex = 1;
        }

        if (tag == RanksFragment.TAG) {
            pageSelectedIndex = 2;
        }

        if (tag == SettingsFragment.CLASS_NAME) {
            pageSelectedIndex = 3;
        }

        tabLayout.setScrollPosition(pageSelectedIndex, 0, true);
        viewPager.setCurrentItem(pageSelectedIndex);
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * The logo shows only while the search view is collapsed, so the logo and the expanded search
     * box never show together.
     */
    public void configureToolbar() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setIcon(R.drawable.icon_3d);
            toolbarTitle.setVisibility(View.GONE);
            toolbarLogo.setVisibility(searchView.isIconified() ? View.VISIBLE : View.GONE);
            searchView.setVisibility(View.VISIBLE);
            toolbarFilterIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every billing error is logged and then shown in a blocking dialog with a single OK button.
     */
    void showIabError(String error_msg) {
        Log.e(TAG, "**** InAppBilling Error: " + error_msg);
        showAlert("Error: " + error_msg);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id_release),
                new AdRequest.Builder().build());
    }

    void showAlert(String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(message);
        ad.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        ad.create().show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        Toast.makeText(this, R.string.rewarded_ad_complete_unlock, Toast.LENGTH_LONG).show();
        prefs.edit().putBoolean("isRewarded", true).apply();

    }

    @Override
    public void onRequestFailed() {
        Helper.showSnackbar(parentLayout, R.string.theme_generic_network_error);
    }

    /**
     * Builds a consent form offering personalized, non-personalized and ad-free choices, then
     * loads it. The loaded callback shows it. Choosing ad-free opens the shop. Otherwise
     * PERSONALIZED enables personalized ads and any other status disables them. A malformed policy
     * URL leaves privacyUrl null.
     */
    public void requestConsentForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL("http://app.example/3dhologram/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            privacyUrl = null;
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                        if (userPrefersAdFree) {
                            showShop(false);
                            Log.d(TAG, "Requesting Consent: User prefers AdFree");
                            return;
                        }
                        Log.d(TAG, "Requesting Consent: Requesting consent again");
                        switch (consentStatus) {
                            case PERSONALIZED:
                                personalizedAds = true;
                                break;
                            case NON_PERSONALIZED:
                            case UNKNOWN:
                                personalizedAds = false;
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d(TAG, "Requesting Consent: onConsentFormOpened");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }

    public void showConsentForm() {
        // Calling this before requestConsentForm has built a form only logs.
        if (consentForm == null) {
            Log.d(TAG, "Consent form is null");
        }
        if (consentForm != null) {
            Log.d(TAG, "Showing consent form");
            consentForm.show();
        } else {
            Log.d(TAG, "Not Showing consent form");
        }
    }

    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(true, skuList, null, inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showIabError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Resends the queued positive amount as a purchase credit. The stored id goes in the order-id
     * argument. Nothing is sent when there is no user id or nothing is queued. The result arrives
     * in the same token callbacks, and a success clears "failed_shift".
     */
    public void retryFailedTokenUpdate() {
        int shiftWithRetry = prefs.getInt("failed_shift", 0);
        String nameWithRetry = prefs.getString("failed_shift_id", "failedTokenUpdateMissingId");
        String userId = prefs.getString("key_user_id", null);

        if (userId != null && userId.length() > 0 && shiftWithRetry > 0) {
            apiClient.updateUserTokens(userId, shiftWithRetry, true, 0, null, nameWithRetry, this);

            toolbarTokenProgressBar.setVisibility(View.VISIBLE);
            toolbarTokenCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads prices from Play only when productDetailsMap is empty, for example when setup has not
     * finished a query yet.
     */
    public void refreshInventoryIfNeeded() {

        /*If inv is empty, retrieve product details from google play*/
        if (productDetailsMap == null || productDetailsMap.size() < 1) {
            queryInventory();
        }
    }

    /**
     * "Yes" opens the account picker with code 4, and onActivityResult restores for the chosen
     * account. "No" restores at once with the device id. Both show the spinner until
     * onRestoreResult hides it.
     */
    public void showRestoreDialog() {

        AlertDialog.Builder accBackupDialog = new AlertDialog.Builder(MainActivity.this);

        accBackupDialog.setTitle("Restore purchases");
        accBackupDialog.setCancelable(false);
        accBackupDialog.setMessage("Have you opted for email backup when making your purchase? Don't worry if you haven't, we will still restore your purchases.");

        accBackupDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                requestAccountPicker(4);
                toolbarTokenProgressBar.setVisibility(View.VISIBLE);
                toolbarTokenCount.setVisibility(View.GONE);
            }
        });

        accBackupDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                apiClient.restorePurchases(deviceId, MainActivity.this);

                toolbarTokenProgressBar.setVisibility(View.VISIBLE);
                toolbarTokenCount.setVisibility(View.GONE);
            }
        });

        accBackupDialog.show();
    }

    public void showAddFab() {
        floatingActionButton.show();
    }

    public void hideAddFab() {
        floatingActionButton.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == wallpaperRequestCode) {

            if (resultCode == RESULT_OK) {
                int currentPreviewId = prefs.getInt("current_preview_id", 0);
                String currentPreviewName = prefs.getString("current_preview_name", "unknown");
                // A successful apply makes the stored preview the current theme, through the
                // non-live branch of saveCurrentTheme, which also shows a toast.
                saveCurrentTheme(currentPreviewId, currentPreviewName, false);

                /*Log theme application success*/
                liveWallpaperPending = false;
                Bundle fparams = new Bundle();
                fparams.putString("content_type", currentPreviewName);
                firebaseAnalytics.logEvent("select_content", fparams);
            }

            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {

                if (adsEnabled && interstitialAd != null && interstitialAd.isLoaded() && !fullVipAccess) {

                    // Every third qualifying close shows the ad. For example, counts 1 and 2 show
                    // nothing, and 3 and 6 show the interstitial.
                    interstitialShowCount++;
                    if (interstitialShowCount > 0 && (interstitialShowCount % 3 == 0)) {
                        interstitialAd.show();
                    }
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }

        /*Specialized activity result handling for IAB*/
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);

            /*Receive selected account from shift restore screen*/
            if (requestCode == 4) {

                // Request 4 is the restore flow. A chosen account becomes the saved user id and is
                // used for the restore. A cancelled picker falls back to the device id.
                String userId;

                if (resultCode == RESULT_OK) {

                    userId = data.getStringExtra("authAccount");

                    if (userId != null && userId.length() > 0) {
                        prefs.edit().putString("key_user_id", userId).apply();

                        apiClient.restorePurchases(userId, this);
                    }
                } else {
                    String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    apiClient.restorePurchases(deviceId, MainActivity.this);
                }
            }

            /*Receive selected account from shift purchase backup screen*/
            if (requestCode == 2) {

                // Request 2 resumes the credit for the purchase just consumed. The chosen account,
                // or else the device id, is saved as the user id before or after sending.
                String userId;

                if (resultCode == RESULT_OK && (userId = data.getStringExtra("authAccount")) != null
                        && userId.length() > 0) {
                    sendTokenUpdateForOrder(userId, purchasedTokens, true, pendingOrderId);
                    /*Save this account id to prefs*/
                    prefs.edit().putString("key_user_id", userId).apply();
                } else {
                    String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    prefs.edit().putString("key_user_id", deviceId).apply();

                    sendTokenUpdateForOrder(deviceId, purchasedTokens, true, pendingOrderId);
                }
            }

            // Request 3 is AddThemeActivity. Result code 10 asks to play a loaded rewarded video.
            // With RESULT_OK, upload type 0 means a local save (switch to the downloaded tab,
            // refresh, maybe an interstitial) and type 1 means an upload has started.
            if (requestCode == 3) {
                if (resultCode == 10
                        && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                }

                if (resultCode == RESULT_OK) {
                    if (data.getExtras() != null) {

                        if (data.getExtras().getInt("key_upload_type") == 0) {

                            navigateToTab(DownloadedThemesFragment.TAG);

                            DownloadedThemesFragment downloadedThemesFragment = (DownloadedThemesFragment) pagerAdapter.getItem(1);
                            downloadedThemesFragment.loadThemes();

                            if (adsEnabled && interstitialAd != null && !fullVipAccess && interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            } else {
                                Helper.showSnackbar(parentLayout, R.string.theme_save_success, 500);
                                Log.d("TAG", "The interstitial wasn't loaded yet.");
                            }
                        } else if (data.getExtras().getInt("key_upload_type") == 1) {
                            Helper.showSnackbar(parentLayout, R.string.theme_upload_started, 500);
                        }
                    }
                }
            }

            // Request 99 is FullPreviewActivity. RESULT_OK spends the theme's price as a negative
            // delta, and onTokenUpdated then calls completePurchase. RESULT_CANCELED resets the
            // theme's downloaded state and counts toward the interstitial. Code 101 resets the
            // theme and opens the shop.
            if (requestCode == 99) {

                if (resultCode == RESULT_OK) {

                    int purchaseId = data.getIntExtra("key_theme_purchase_id", -1);
                    int purchaseTokens = data.getIntExtra("current_preview_price", 1);
                    String previewName = data.getStringExtra("current_preview_name");
                    String userId = prefs.getString("key_user_id", null);

                    if (userId == null) {
                        userId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }

                    // The spend goes straight to apiClient, without sendTokenUpdate, so no token
                    // log is written and the toolbar spinner is not shown for this spend.
                    apiClient.updateUserTokens(userId, -purchaseTokens, false, purchaseId, "name", null, this);

                    /*Log Unlock Achievement event*/
                    Bundle params = new Bundle();
                    params.putString("achievement_id", previewName);
                    firebaseAnalytics.logEvent("unlock_achievement", params);

                } else if (resultCode == RESULT_CANCELED) {

                    if (data.getExtras() != null) {
                        int purchaseId = data.getExtras().getInt("key_theme_purchase_id");

                        FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                        if (feedFragment != null) {
                            feedFragment.resetDownloaded(purchaseId);
                        }

                        DownloadedThemesFragment downloadedThemesFragment = (DownloadedThemesFragment) pagerAdapter.getItem(1);
                        if (downloadedThemesFragment != null) {
                            downloadedThemesFragment.loadThemes();
                        }
                    }

                    if (adsEnabled && interstitialAd != null && interstitialAd.isLoaded() && !fullVipAccess) {

                        interstitialShowCount++;

                        if (interstitialShowCount > 0 && (interstitialShowCount % 3 == 0)) {
                            interstitialAd.show();
                        }
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                } else if (resultCode == 101) {
                    int purchaseId = data.getExtras().getInt("key_theme_purchase_id");

                    FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                    if (feedFragment != null) {
                        feedFragment.resetDownloaded(purchaseId);
                    }

                    showShop(false);
                }
            }

            // Request 100 is used by the shop and by the terms screen started in onCreate.
            // RESULT_OK carries the SKU to buy. Code 11 starts the consent flow.
            if (requestCode == 100) {
                if (resultCode == RESULT_OK) { //success
                    String skuCode = data.getStringExtra("key_purchase_product_id");
                    launchPurchase(skuCode);

                    logCheckout(skuCode);
                }

                if (resultCode == 11) {
                    requestConsent(this);
                    return;
                }
            }
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onBackPressed() {
        /*If feed is open and search is not opened, return to rankings tab*/
        if (tabLayout.getSelectedTabPosition() == 0) {

            // On the feed tab, with search collapsed and the feed showing a single item, back
            // moves to the ranks tab instead of leaving the app.
            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null && feedFragment.recyclerView != null
                    && feedFragment.recyclerView.getAdapter() != null && feedFragment.recyclerView.getAdapter().getItemCount() == 1
                    && searchView.isIconified()) {

                navigateToTab(RanksFragment.TAG);
                return;
            }
        }

        // An expanded search is cleared and collapsed first, and the full feed reloads. Only a
        // collapsed search lets back use the default behaviour.
        if (searchView != null) {
            if (!searchView.isIconified()) {
                searchView.setQuery(null, false);
                searchView.setIconified(true);

                FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
                if (feedFragment != null) {
                    feedFragment.reloadFeed(false);
                }

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        JodaTimeAndroid.init(this);

        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // Replaces the default uncaught exception handler for the whole process, not only for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtExceptionHandler(this));

        if (adsEnabled) {
            MobileAds.initialize(this, getString(R.string.admob_publisher_id));
        }

        robotoTypeface = Typeface.createFromAsset(getAssets(), "roboto.ttf");
        robotoMediumTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        notoTypeface = Typeface.createFromAsset(getAssets(), "noto.ttf");

        //set status bar colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the window draws its own system bar background, which lets the
            // status bar take the primary dark colour.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setupToolbar();

        dbHandler = new SQLiteHandler(getApplicationContext());

        apiClient = ApiClientController.getInstance();

        // The helper is built with the value returned by Helper.decodeKey. Debug logging is off,
        // and setup continues asynchronously while onCreate goes on.
        billingHelper = new IabHelper(this, Helper.decodeKey("miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaUxfhzMVT7ULmEze3zg9TmyqS3hPYLrv+luhTamwQNQtNiGeWZ0Cv/ED6tdLLiMhgEd4JaqSo8gtcX54EcBhZec8kE04Z2IS1IgooNFXaZ8kMQ5QigqxSqbTxfk8S/Aaf9uE9uGni9OXNhgk1MuLFiPap8deSHA3HRUoqly243Dh6oIUqGKR4syzOViu3VdgcqU8CJCgRwGVHdZouri+0ktc757NUSvuUQ9Ob4hkHXU1rSzWqSzVT6alSwMheGWPZr9RvNYcUNKgEI/mjCc7DYSe51SIIQtpnBC1An7uwlsmJLpxqljylrvtkmjmQ7Ja94p0uj3jC5aK+2H2bQ7Q4Iqidaqab"));

        billingHelper.enableDebugLogging(false);

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showIabError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) return;

                // Important: Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup,
                // but before first call to getPurchases().
                broadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                // This action is the Play store broadcast for purchase changes. The receiver
                // forwards it to receivedBroadcast.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(broadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                // These eight SKUs are added only after a successful setup, so skuList stays empty
                // if billing is unavailable.
                skuList.add(0, "small_credit_pack");
                skuList.add(1, "medium_credit_pack");
                skuList.add(2, "big_credit_pack");
                skuList.add(3, "all_access");
                skuList.add(4, "medium_credit_pack_sale");
                skuList.add(5, "all_access_sale");
                skuList.add(6, "no_ads");
                skuList.add(7, "no_ads_sale");

                queryInventory();
            }
        });

        //initialize Facebook App Events logger
        AppEventsLogger.activateApp(getApplication());
        eventsLogger = AppEventsLogger.newLogger(getApplicationContext());

        // The cached balance shows at once and is replaced when a token update or restore returns
        // from the server.
        int tokenCount = prefs.getInt("shift", 0);
        toolbarTokenCount.setText("" + tokenCount);

        Intent intent = getIntent();

        String openMyThemes = intent.getStringExtra("key_open_my_themes");
        themeId = intent.getIntExtra("themeId", -1);
        themeName = intent.getStringExtra("themeName");

        premiumTheme = intent.getBooleanExtra("premium", false);
        int tokenCost = intent.getIntExtra("key_token_cost", 1);

        // These extras are read as strings. Boolean.parseBoolean returns false for null or any
        // text other than "true".
        openShopOnStart = Boolean.parseBoolean(intent.getStringExtra("shop"));
        premiumIntent = Boolean.parseBoolean(intent.getStringExtra("premium"));

        if (premiumIntent) {
            filterIndex = 1; //premium intent
        }

        // A theme is previewed straight away only when the intent asks to open my themes and
        // carries a positive theme id.
        if (openMyThemes != null && themeId > 0) {
            openThemePreview(themeId, themeName, tokenCost, premiumTheme);
        }

        //configure toolbar on start
        configureToolbar();

        progressContainer.setVisibility(View.GONE); //set progress invisible on start

        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The rating prompt appears only after 3 days from install and 10 launches, and repeats
        // after 1 day when postponed.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                    }
                }).monitor();

        AppRate.showRateDialogIfMeetsConditions(this);

        boolean termsShown = prefs.getBoolean("key_terms_read", false);
        boolean xiaomiHandled = prefs.getBoolean("key_xiaomi_read", false);

        /* Show terms on first run*/
        if (!termsShown) {
            // The first run shows the terms with request code 100. Later runs show XaomiActivity
            // once, when TermsActivity's device check passes. The once-only flag is stored right
            // after starting it.
            Intent i = new Intent(this, TermsActivity.class);
            startActivityForResult(i, 100);
            prefs.edit().putLong("lastAutoDownloadT", System.currentTimeMillis()).apply();

        } else if (TermsActivity.isXiaomiDevice() && !xiaomiHandled) {
            Intent i = new Intent(this, XaomiActivity.class);
            startActivity(i);
            prefs.edit().putBoolean("key_xiaomi_read", true).apply();
        }

        setupSearch();

        initFirebase();

        pagerAdapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());
        // The feed gets the premium flag as an argument, so it opens already filtered when the
        // intent asked for premium.
        FeedFragment feedFragment = new FeedFragment();
        Bundle feedArgs = new Bundle();
        feedArgs.putBoolean("premium", premiumIntent); //the feed starts with the premium filter
        feedFragment.setArguments(feedArgs);
        pagerAdapter.addFragment(feedFragment);
        pagerAdapter.addFragment(new DownloadedThemesFragment());
        pagerAdapter.addFragment(new RanksFragment());
        pagerAdapter.addFragment(new SettingsFragment());

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps all four fragments alive, so pagerAdapter.getItem casts and calls
        // work on any tab.
        viewPager.setOffscreenPageLimit(4); //keep everything in memory

        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        /* set tab icons*/
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        // getTabAt assumes the four tabs created by setupWithViewPager, one per fragment.
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);


        /*reset and/or colour tab icons based on selection*/
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            // The selected icon is tinted bg_main. The add button shows on the first two tabs
            // only. The scroll-to-top button hides off the feed. The settings tab always hides the
            // banner, and other tabs show it only when ads are allowed.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int color = ContextCompat.getColor(MainActivity.this, R.color.bg_main);
                tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);

                if (tab.getPosition() <= 1) {
                    showAddFab();
                } else {
                    hideAddFab();
                }

                if (tab.getPosition() > 0) {
                    hideScrollToTopFab();
                }

                if (tab.getPosition() == 3) {
                    mAdView.setVisibility(View.GONE);
                } else {

                    if (fullVipAccess || !adsEnabled) {
                        return;
                    }

                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The unselected icon goes back to the normal font colour. Leaving the feed with
                // feedRefreshPending set clears its selected spot after 300 ms.
                super.onTabUnselected(tab);
                int color = ContextCompat.getColor(MainActivity.this, R.color.app_font_color);
                tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);

                if (tab.getPosition() == 0) {
                    if (feedRefreshPending) {
                        final FeedFragment feed = (FeedFragment) pagerAdapter.getItem(0);
                        feedRefreshPending = false; //reset it here in case the feed refresh doesn't happen for some reason
                        //short delay so the fragment create can be triggered
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (feed != null) {
                                    feed.showSelectedSpot(null);
                                }
                            }
                        }, 300);
                    }
                }

                if (tab.getPosition() == 0) {
                    hideScrollToTopFab();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        // setupWithViewPager fires no selection event for the initial tab, so tab 0 is tinted here
        // by hand.
        int color = ContextCompat.getColor(this, R.color.bg_main);

        if (tabLayout != null && tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        // Registered last, because the receiver uses pagerAdapter, created above.
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        // Clearing billingHelper after dispose makes late billing callbacks return early at their
        // "disposed" checks.
        super.onDestroy();

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
        if (themeMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(themeMessageReceiver);
        }

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @OnClick(R.id.fab)
    public void onFabClick() {
        Intent i = new Intent(this, AddThemeActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFullVipAccess", fullVipAccess);

        i.putExtras(bundle);
        startActivityForResult(i, 3);
    }

    @OnClick(R.id.fab_scroll_top)
    public void onFabScrollToTopClick() {
        if (pagerAdapter != null) {
            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null) {
                feedFragment.scrollToTop();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestWriteStoragePermission();
                }
                break;
            }

            case 22: {
                //If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadService();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the read permission is checked. The write permission is requested afterwards, in the
     * permission callback chain.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                11);
    }

    private void requestWriteStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                22);
    }

    private void startDownloadService() {
        // Sends the theme stored by startThemeDownload. The service reports back through the local
        // broadcasts handled by themeMessageReceiver.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("themeId", themeId);
        intent.putExtra("premium", premiumTheme);
        intent.putExtra("key_token_cost", tokenCost);
        intent.putExtra("themeName", themeName);
        intent.putExtra("specialFx", specialFx);
        startService(intent);
    }

    /**
     * Asks the user to confirm a token spend. Confirming with a known user and a stored balance at
     * least the price sends a negative delta; for example, a balance of 5 and a cost of 3 sends
     * -3, while a balance of 2 opens the shop. specialFx is stored for the download that follows.
     */
    public void showPurchaseDialog(final int purchaseId, final String name,
                                   final int tokenCost, int specialFx) {

        String tokensCountStr = getResources().getQuantityString(R.plurals.credits, tokenCost);

        this.specialFx = specialFx; //kept for the download that follows the token update

        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(MainActivity.this);

        confirmDialog.setTitle("Premium theme");
        confirmDialog.setCancelable(false);

        confirmDialog.setMessage(getString(R.string.confirm_token_spend, tokenCost, tokensCountStr));

        confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //get tokens count
                String userId = prefs.getString("key_user_id", null);
                int shift = prefs.getInt("shift", 0);

                if (userId != null && shift >= tokenCost) {
                    sendTokenUpdate(userId, -tokenCost, false, purchaseId, name, null);
                } else {
                /*insufficient shift*/
                    showShop(false);
                }
            }
        });

        confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        confirmDialog.show();
    }

    public void openThemePreview(int themeId, String themeName, int tokenCost, boolean premium) {
        /*Check if current live wallpaper*/
        WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();

        // Premium themes go to FullPreviewActivity with request 99 for payment. Free themes open
        // SetWallpaperPreviewActivity when this app's wallpaper is already active, or else start
        // the live wallpaper setup. VIP or ad-free users get the "isGuru" extra.
        if (premium) {
            saveCurrentTheme(themeId, themeName, true);

            Intent intent = new Intent(this, FullPreviewActivity.class);

            if (fullVipAccess || !adsEnabled) {
                intent.putExtra("isGuru", true);
            }

            intent.putExtra("current_preview_id", themeId);
            intent.putExtra("current_preview_name", themeName);
            intent.putExtra("current_preview_price", tokenCost);

            startActivityForResult(intent, 99);
        } else {
            if (info != null && info.getPackageName().equals(this.getPackageName())) {
                liveWallpaperPending = true;
                prefs.edit().putInt("current_preview_id", themeId)
                        .putString("current_preview_name", themeName).commit();

                Intent intent = new Intent(this, SetWallpaperPreviewActivity.class);
                intent.putExtra("current_preview_id", themeId);

                if (fullVipAccess || !adsEnabled) {
                    intent.putExtra("isGuru", true);
                }

                startActivityForResult(intent, wallpaperRequestCode);
            } else {
                applyLiveWallpaper(themeId, themeName);
            }
        }
    }

    public void startThemeDownload(int themeId, String themeName, int tokenCost, boolean premium, int specialFx) {
        // Every argument is stored in a field, because without the storage permission the download
        // starts later from onRequestPermissionsResult.
        this.themeId = themeId;
        this.themeName = themeName;
        this.premiumTheme = premium;
        this.tokenCost = tokenCost;
        this.specialFx = specialFx;

        if (hasStoragePermission()) {

            // Non-premium downloads are registered with the server here. Premium ones are
            // registered by completePurchase.
            if (!this.premiumTheme) {
                apiClient.registerThemeDownload(themeId);
            }

            startDownloadService();
        } else {
            requestStoragePermission();
        }
    }


    /*Set selected theme/wallpaper as current*/
    public void saveCurrentTheme(int themeId, String themeName, boolean isLive) {
        // A live preview stores the preview id synchronously and marks the wallpaper as pending. A
        // non-live apply stores "current_theme_id" and confirms with a toast.
        if (isLive) {
            liveWallpaperPending = true;
            prefs.edit().putInt("current_preview_id", themeId).putString("current_preview_name", themeName).commit();

        } else {
            prefs.edit().putInt("current_theme_id", themeId).putString("current_preview_name", themeName).apply();
            Toast.makeText(this, R.string.theme_applied, Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteTheme(int purchaseId, boolean userAction) {
        //delete the folder...
        String path = getExternalFilesDir(null) + "/" + "." + purchaseId + "/";

        // The folder is "<external files dir>/.<purchaseId>/", the same layout completePurchase
        // produces by renaming.
        File deleteFolder = new File(path);

        try {
            deleteRecursively(deleteFolder);

            // Clears "useImagePref" in the "wallaperhologram" preferences file, separate from the
            // default preferences used elsewhere.
            SharedPreferences settings = getSharedPreferences("wallaperhologram", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("useImagePref", false).commit();

            /*Reset downloaded to false*/
            FeedFragment feedFragment = (FeedFragment) pagerAdapter.getItem(0);
            if (feedFragment != null) {
                feedFragment.resetDownloaded(purchaseId);
            }

            if (userAction) {
                Toast.makeText(this, "Theme has been deleted", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Failed to delete folder: " + purchaseId, Toast.LENGTH_SHORT).show();
        }
    }


    /*The feed shows its own progress, so a feed request or load needs nothing here*/
    public void onFeedRequested() {
    }

    /**
     * Like onFeedRequested, this is an empty hook, because the feed shows its own loading state.
     */
    public void onFeedLoaded() {
    }

    public void showScrollToTopFab() {
        scrollToTopFab.show();
    }

    public void hideScrollToTopFab() {
        scrollToTopFab.hide();
    }

    @OnClick(R.id.toolbar_token_icon)
    public void onToolbarTokenCardClicked(){
        if (!fullVipAccess){
            showShop(false);
        }
    }

    @OnClick(R.id.toolbar_token_count)
    public void onToolbarTokenCountClicked(){
        if (!fullVipAccess){
            showShop(false);
        }
    }

    @OnClick(R.id.toolbar_filter_icon)
    public void onToolbarFilterClicked(View view){
        showFilterMenu(view);
    }

}
