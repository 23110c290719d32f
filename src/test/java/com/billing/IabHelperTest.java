/*
 * Binds IabHelper to a StoreStandIn through Robolectric's service shadow, then checks setup,
 * inventory, refused and unverifiable purchases, consumption and the purchases-updated broadcast.
 * Every callback appends its arguments to one shared list. Results arrive only once the main
 * looper is idled, so each test first asserts that nothing came back inside the call. helperOn
 * consumes the setup result, which leaves the list empty for the test's own callbacks.
 */
package com.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Every one of these eight SKUs must come back with details and none of them with a purchase.
     */
    private static final List<String> SKUS = Arrays.asList("small_credit_pack", "medium_credit_pack",
            "big_credit_pack", "all_access", "medium_credit_pack_sale", "all_access_sale", "no_ads", "no_ads_sale");
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Tests read callback arguments back by position, in the order the lambdas add them.
     */
    private final List<Object> got = new ArrayList<>();

    /** Registers the store for Play's bind intent, as the host does, and sets a helper up on it. */
    private IabHelper helperOn(IInAppBillingService.Stub store, String key) {
        // The action and package must match the helper's bind intent, or the shadow hands back no
        // store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Store"), store);
        IabHelper helper = new IabHelper(activity, key);
        helper.startSetup(got::add);
        assertTrue("no callback inside the call", got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertTrue(((IabResult) got.remove(0)).isSuccess());
        return helper;
    }

    @Test
    public void inventoryListsPricesAndNoPurchases() throws Exception {
        IabHelper helper = helperOn(new StoreStandIn(), "key");
        helper.queryInventoryAsync(true, SKUS, null, (r, inv) -> got.addAll(Arrays.asList(r, inv)));
        try {
            // A second query while the first is still pending must throw
            // IabAsyncInProgressException, and its callback never runs.
            helper.queryInventoryAsync((r, inv) -> fail());
            fail("a second query must wait");
        } catch (IabHelper.IabAsyncInProgressException expected) {
        }
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertTrue(((IabResult) got.get(0)).isSuccess());
        Inventory inv = (Inventory) got.get(1);
        SkuDetails medium = inv.getSkuDetails("medium_credit_pack");
        assertEquals("$2.99", medium.getPrice());
        // Micros are the price times one million: 2.99 × 1,000,000 = 2990000.
        assertEquals(2990000L, medium.getPriceAmountMicros());
        assertEquals("USD", medium.getPriceCurrencyCode());
        assertEquals(50, Integer.parseInt(medium.getDescription()));
        for (String sku : SKUS) {
            assertNotNull(inv.getSkuDetails(sku));
            assertFalse(inv.hasPurchase(sku));
        }
    }

    @Test
    public void storeRefusesEveryPurchase() throws Exception {
        IabHelper helper = helperOn(new StoreStandIn(), "key");
        helper.launchPurchaseFlow(activity, "no_ads", 1001, (r, p) -> got.addAll(Arrays.asList(r, p)), "payload");
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        IabResult result = (IabResult) got.get(0);
        assertTrue(result.isFailure());
        // The refusal must come back as neither of these two codes.
        assertNotEquals(-1005, result.getResponse());
        assertNotEquals(7, result.getResponse());
        assertNull(got.get(1));
        // No intent sender was started, so the helper has no flow to finish for request code 1001.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(helper.handleActivityResult(1001, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void consumingAPurchaseNotOwnedFails() throws Exception {
        IabHelper helper = helperOn(new StoreStandIn(), "key");
        Purchase p = new Purchase("{\"productId\":\"small_credit_pack\",\"purchaseToken\":\"t\"}");
        // The first consume passes no listener and must finish without a callback; the second, on
        // the same purchase, reports response 8.
        helper.consumeAsync(p, null); // as MainActivity does for leftovers
        ShadowLooper.idleMainLooper();
        helper.consumeAsync(p, (purchase, r) -> got.add(r));
        ShadowLooper.idleMainLooper();
        assertEquals(8, ((IabResult) got.get(0)).getResponse());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // The data is signed with one key pair while the helper gets the public key of another, so
        // the signature cannot verify.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        KeyPair signer = gen.generateKeyPair();
        String otherKey = Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"no_ads\",\"purchaseToken\":\"t\",\"purchaseState\":0}";
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(signer.getPrivate());
        sig.update(data.getBytes("UTF-8"));
        Intent played = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
        // A wrong but well-formed key and a string that is no key at all must both end in
        // VERIFICATION_FAILED.
        for (String key : new String[] {otherKey, "miibi-not-a-key"}) {
            IabHelper helper = helperOn(new StoreStandIn() {
                @Override
                public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                    Bundle paid = new Bundle();
                    paid.putInt("RESPONSE_CODE", 0);
                    // Recent Android versions reject a PendingIntent created without a mutability
                    // flag.
                    paid.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    return paid;
                }
            }, key);
            helper.launchPurchaseFlow(activity, "no_ads", 1001, (r, p) -> got.addAll(Arrays.asList(r, p)), "payload");
            assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
            // A result for another request code is not the helper's, so it returns false.
            assertFalse(helper.handleActivityResult(4, Activity.RESULT_OK, played));
            // The matching code is handled at once, but the callback still waits for the looper.
            assertTrue(helper.handleActivityResult(1001, Activity.RESULT_OK, played));
            assertTrue(got.isEmpty());
            ShadowLooper.idleMainLooper();
            assertEquals(IabHelper.VERIFICATION_FAILED, ((IabResult) got.remove(0)).getResponse());
            assertNull(got.remove(0));
            // Releases this helper before the next pass sets up another one with the other key.
            helper.dispose();
        }
    }

    @Test
    public void purchasesUpdatedBroadcastReachesTheListener() {
        // The receiver passes each purchases-updated broadcast to the lambda, which must fire
        // exactly once after the looper runs.
        activity.registerReceiver(new IabBroadcastReceiver(() -> got.add("updated")),
                new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("updated"), got);
    }
}
