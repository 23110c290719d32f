/*
 * Wraps the bound billing service in a one-operation-at-a-time state machine. startSetup must
 * succeed first, because startAsync refuses every operation until setupDone is true.
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync each claim asyncOperation. The claim is
 * released just before the operation's listener runs, or in handleActivityResult for a purchase.
 * The service calls behind inventory and consume run inside Runnables posted to the main looper,
 * so they execute on the main thread. All results go through deliver, which drops them once
 * dispose has set its flag.
 */
package com.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API 3, one-time products) through Google Play's billing service. Purchases are
 * accepted only when their signed data verifies with the app's public key. Listeners are called on
 * the main thread, always after the call that started them has returned.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API = 3;
    private static final String INAPP = "inapp", RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * OK and BILLING_UNAVAILABLE match codes the service returns. This class assigns the negative
     * codes itself for failures it detects.
     */
    static final int OK = 0, BILLING_UNAVAILABLE = 3;
    static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003,
            SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005, UNKNOWN_PURCHASE_RESPONSE = -1006,
            MISSING_TOKEN = -1007;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String publicKey;
    /**
     * Every listener call is posted through this handler. Results produced inside the service
     * connection callback therefore also reach callers via the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug, setupDone, disposed;
    /**
     * Holds the running operation's name, or null when idle. It is both the busy flag and the text
     * of the in-progress exception.
     */
    private String asyncOperation;
    private ServiceConnection connection;
    private IInAppBillingService service;
    /**
     * Set only when a buy screen is actually launched. It lets handleActivityResult pick its own
     * result out of the activity's other results, and a null purchaseListener means no purchase is
     * waiting.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept and used for binding, so the helper holds no activity.
        context = ctx.getApplicationContext();
        // Stored as given and decoded only inside verify, on each check. A key that cannot be
        // decoded makes every purchase fail verification.
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Binds Play's billing service and checks that it sells one-time products. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder. That case leaves code at
                // BILLING_UNAVAILABLE.
                service = IInAppBillingService.Stub.asInterface(binder);
                int code = BILLING_UNAVAILABLE;
                try {
                    if (service != null) code = service.isBillingSupported(API, context.getPackageName(), INAPP);
                } catch (RemoteException e) {
                    code = REMOTE_EXCEPTION;
                }
                // Only OK enables operations. Any other code, REMOTE_EXCEPTION included, leaves
                // startAsync refusing everything.
                setupDone = code == OK;
                final IabResult result = result(code, setupDone ? "Setup successful." : "Billing unavailable.");
                deliver(() -> listener.onIabSetupFinished(result));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // New operations are blocked until onServiceConnected runs again and re-checks
                // support. service itself is not cleared here.
                setupDone = false;
            }
        };
        // The explicit package confines the bind to the Play Store app's billing service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind fails, the listener still hears back through deliver. connection is
        // cleared so that dispose does not try to unbind it.
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            final IabResult result = result(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
            deliver(() -> listener.onIabSetupFinished(result));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Reads owned purchases only, with no product listings.
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned purchases, plus listings of moreItemSkus when querySkuDetails; subscriptions are not sold. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws before anything is posted or claimed, so a refused call changes no state.
        startAsync("refresh inventory");
        // The service calls run inside this posted Runnable, on the main looper, after this method
        // has returned.
        deliver(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                int code = queryPurchases(inv);
                // Listings are requested only if the purchase query succeeded. A failing purchase
                // query keeps its own code.
                if (code == OK && querySkuDetails) code = querySkuDetails(inv, moreItemSkus);
                result = result(code, code == OK ? "Inventory refresh successful." : "Error refreshing inventory.");
            } catch (RemoteException e) {
                result = result(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = result(BAD_RESPONSE, "Bad JSON while refreshing inventory.");
            }
            // Cleared before the listener runs, so the listener may start the next operation at
            // once.
            asyncOperation = null;
            // inv is passed even on failure. It may hold purchases from pages read before the
            // error.
            listener.onQueryInventoryFinished(result, inv);
        });
    }

    /** Asks Play for the buy screen; its outcome arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            // Runs directly on the caller's thread, unlike the inventory and consume work.
            Bundle buy = service.getBuyIntent(API, context.getPackageName(), sku, INAPP, extraData);
            int code = responseCode(buy.get(RESPONSE_CODE));
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // An OK code without a BUY_INTENT is reported below as BAD_RESPONSE.
            if (code == OK && buyIntent != null) {
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // Returns with asyncOperation still claimed. Only handleActivityResult, given this
                // requestCode, ends the purchase and frees the helper.
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = result(code == OK ? BAD_RESPONSE : code, "Unable to buy " + sku + ".");
        } catch (IntentSender.SendIntentException e) {
            failure = result(SEND_INTENT_FAILED, "Failed to send the buy intent.");
        } catch (RemoteException e) {
            failure = result(REMOTE_EXCEPTION, "Remote exception while starting the purchase.");
        }
        // Each failure path frees the helper and reports through deliver with a null Purchase.
        asyncOperation = null;
        purchaseListener = null;
        final IabResult result = failure;
        deliver(() -> listener.onIabPurchaseFinished(result, null));
    }

    /** Takes the buy screen's result; false for any request but the pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaves all state untouched for other request codes, so the caller can handle those
        // results itself.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Cleared before the outcome is worked out, so every branch below, failed ones included,
        // ends the purchase.
        asyncOperation = null;
        Bundle extras = data == null ? null : data.getExtras();
        // Missing data or extras give BAD_RESPONSE, but resultCode is tested first. For example,
        // RESULT_CANCELED with null data still reports USER_CANCELLED.
        int code = extras == null ? BAD_RESPONSE : responseCode(extras.get(RESPONSE_CODE));
        Purchase purchase = null;
        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = result(USER_CANCELLED, "User cancelled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = result(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (code != OK) {
            result = result(code, "Problem purchasing item.");
        } else {
            String json = extras.getString("INAPP_PURCHASE_DATA");
            try {
                // A Purchase is built only after its signature verifies. A null json or signature
                // fails inside verify and gives VERIFICATION_FAILED.
                if (verify(json, extras.getString("INAPP_DATA_SIGNATURE"))) {
                    purchase = new Purchase(json);
                    result = result(OK, "Success.");
                } else {
                    result = result(VERIFICATION_FAILED, "Signature verification failed.");
                }
            } catch (JSONException e) {
                result = result(BAD_RESPONSE, "Bad purchase data.");
            }
        }
        final IabResult r = result;
        final Purchase p = purchase;
        deliver(() -> listener.onIabPurchaseFinished(r, p));
        return true;
    }

    /** Uses up a purchase so that it can be bought again; listener may be null. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        deliver(() -> {
            IabResult result;
            try {
                // An empty token gives MISSING_TOKEN without calling the service.
                int code = purchase.getToken().isEmpty() ? MISSING_TOKEN
                        : service.consumePurchase(API, context.getPackageName(), purchase.getToken());
                result = result(code, (code == OK ? "Consumed " : "Error consuming ") + purchase.getSku() + ".");
            } catch (RemoteException e) {
                result = result(REMOTE_EXCEPTION, "Remote exception while consuming.");
            }
            asyncOperation = null;
            // A null listener just drops the result; the claim was already released above.
            if (listener != null) listener.onConsumeFinished(purchase, result);
        });
    }

    /** Unbinds the service; no listener is called afterwards. */
    public void dispose() {
        // Runnables that are already posted check disposed when they run. setupDone false makes
        // later operations throw IllegalStateException.
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        // connection is null if setup never ran or the bind failed, and then nothing is unbound.
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continuation = null;
        // Owned items arrive in pages. Each reply's INAPP_CONTINUATION_TOKEN is sent with the next
        // request until it is null or empty.
        do {
            Bundle owned = service.getPurchases(API, context.getPackageName(), INAPP, continuation);
            int code = responseCode(owned.get(RESPONSE_CODE));
            if (code != OK) return code;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures pair up by index, so missing lists or unequal lengths make the
            // whole reply BAD_RESPONSE.
            if (data == null || signatures == null || data.size() != signatures.size()) return BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // An item that fails verification is left out of the inventory; it does not fail
                // the query.
                if (verify(data.get(i), signatures.get(i))) inv.addPurchase(new Purchase(data.get(i)));
                else log("Purchase signature does not verify; not owned: " + data.get(i));
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuation != null && !continuation.isEmpty());
        return OK;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // With no SKUs asked for, there is no service call, and the result is OK.
        if (skus == null || skus.isEmpty()) return OK;
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle reply = service.getSkuDetails(API, context.getPackageName(), INAPP, query);
        int code = responseCode(reply.get(RESPONSE_CODE));
        if (code != OK) return code;
        ArrayList<String> details = reply.getStringArrayList("DETAILS_LIST");
        if (details == null) return BAD_RESPONSE;
        for (String json : details) inv.addSkuDetails(new SkuDetails(json));
        return OK;
    }

    /** SHA1withRSA over the signed data with the app's X.509 key; any malformed input refuses. */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded from Base64 and parsed again on every check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The check covers the exact bytes of the JSON string as received, before any parsing.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            log("Signature check failed: " + e);
            return false;
        }
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        // Missing setup throws an unchecked exception. A busy helper throws the checked
        // IabAsyncInProgressException instead.
        if (!setupDone) throw new IllegalStateException("Billing is not set up; cannot " + operation + ".");
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Cannot " + operation + " while " + asyncOperation + " is in progress.");
        }
        // This name appears in the message of the next refused call.
        asyncOperation = operation;
    }

    private void deliver(final Runnable r) {
        mainHandler.post(() -> {
            // disposed is tested when the Runnable runs, not when it is posted, so dispose also
            // silences results already queued.
            if (!disposed) r.run();
        });
    }

    private static int responseCode(Object code) {
        // Any Number type is narrowed to int. A missing key, which yields null, or any other type
        // becomes BAD_RESPONSE.
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    private IabResult result(int code, String message) {
        // With debug logging on, every result is logged with its message and code.
        log(message + " (" + code + ")");
        return new IabResult(code, message);
    }

    private void log(String message) {
        if (debug) Log.d(TAG, message);
    }
}
