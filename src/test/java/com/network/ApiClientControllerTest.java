/*
 * Runs each ApiClientController call against a StubServer that Host starts before every test and
 * stops after it. One Listener stands in for every callback interface and keeps only the name and
 * arguments of the last callback, so each test awaits one call before it makes the next. goOffline
 * stops the server mid-test, so the following call takes the client's failure path. await drives
 * the main looper and also fails when a callback arrives on any other thread.
 */
package com.network;

import android.os.Looper;

import com.data.AutoDownloadResponseJSON;
import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;
import com.data.RestorePurchaseResponseJSON;
import com.network.listeners.OnAutoDownloadListener;
import com.network.listeners.OnFeedResponseListener;
import com.network.listeners.OnRanksResponseListener;
import com.network.listeners.OnRestoreListener;
import com.network.listeners.OnUpdateUserTokenListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;
import launcher.Host;
import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each call of the client against the stub server, with where its results and failures go. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientControllerTest {

    private StubServer server;
    /**
     * The client comes from getInstance, while the server is started anew for each test.
     */
    private final ApiClientController api = ApiClientController.getInstance();
    private final Listener listener = new Listener();

    @Before
    public void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Leaves BASE_URL at a port where nothing listens any more. */
    private void goOffline() {
        server.stop();
    }

    /** Runs the main looper until the listener hears back; asserts what it heard, on the main thread. */
    private Object[] await(String expected) throws InterruptedException {
        // Allows up to 500 rounds of idling plus a 10 ms sleep, about five seconds, because
        // callbacks reach the listener through the main looper.
        for (int i = 0; i < 500 && listener.call == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On a timeout call is still null, so this fails and names the callback that was expected.
        assertEquals(expected, listener.call);
        assertTrue("called on the main thread", listener.onMain);
        // Clearing the name makes the next await wait for a fresh callback rather than see this
        // one again.
        listener.call = null;
        return listener.args;
    }

    private static List<Integer> ids(Object response) {
        List<Integer> ids = new ArrayList<>();
        for (LocationQueryJSON.Spot s : ((LocationQueryJSON) response).getSpots()) ids.add(s.getId());
        return ids;
    }

    @Test
    public void getThemesPagesAndFilters() throws Exception {
        // The whole feed has 24 themes, with the newest, id 22, first, and the -1 category echoed
        // back.
        api.getThemes(0, 50, -1, -1, null, "1.6.5", listener);
        Object[] all = await("feed");
        assertEquals(24, ids(all[0]).size());
        assertEquals(22, (int) ids(all[0]).get(0)); // newest first
        assertEquals(-1, all[1]);

        // Offset 20 of 24 themes leaves the last four, in the same order.
        api.getThemes(20, 50, -1, -1, null, "1.6.5", listener);
        assertEquals(ids(all[0]).subList(20, 24), ids(await("feed")[0]));

        // A 1 in the third argument keeps only premium themes.
        api.getThemes(0, 50, 1, -1, null, "1.6.5", listener);
        for (LocationQueryJSON.Spot s : ((LocationQueryJSON) await("feed")[0]).getSpots()) assertEquals(1, s.getPremium());

        // Category 9 holds themes 22 and 10, and its id comes back as the listener's second
        // argument.
        api.getThemes(0, 50, 3, 9, "sig", "1.6.5", listener);
        Object[] category = await("feed");
        assertEquals(Arrays.asList(22, 10), ids(category[0]));
        assertEquals(9, ((LocationQueryJSON) category[0]).getSpots().get(0).getCategory());
        assertEquals(9, category[1]);

        // An unknown category gets an HTTP 400, which is handed to onFeedError as the raw
        // Response.
        api.getThemes(0, 50, 3, 42, null, "1.6.5", listener);
        assertEquals(400, ((Response<?>) await("feedError")[0]).code());

        // With the server gone, the same call reports onNetworkError instead.
        goOffline();
        api.getThemes(0, 50, -1, -1, null, "1.6.5", listener);
        await("networkError");
    }

    @Test
    public void searchThemesByNameAndTags() throws Exception {
        // Upper case still matches, so matching ignores case.
        api.searchThemes(0, 50, "SPACE", "1.6.5", listener);
        Object[] found = await("feed");
        assertEquals(Arrays.asList(22, 10, 13, 16), ids(found[0]));
        assertEquals(-1, found[1]);

        // A search that matches nothing is reported through onFeedError, not as an empty feed.
        api.searchThemes(0, 50, "zz", "1.6.5", listener);
        await("feedError");

        goOffline();
        api.searchThemes(0, 50, "space", "1.6.5", listener);
        await("networkError");
    }

    @Test
    public void likeThemeCountsLikes() throws Exception {
        // Likes themes 5 and 8; the searches below read the updated counts back by theme name.
        api.likeTheme("0", 5, 0, listener);
        assertFalse(((GenericResponseJSON) await("generic")[0]).getError());
        api.likeTheme("0", 8, 1, listener);
        await("generic");
        api.searchThemes(0, 50, "pixel quest", "1.6.5", listener);
        assertEquals(56, ((LocationQueryJSON) await("feed")[0]).getSpots().get(0).getLikes());
        api.searchThemes(0, 50, "sakura", "1.6.5", listener);
        assertEquals(72, ((LocationQueryJSON) await("feed")[0]).getSpots().get(0).getLikes());

        // An unknown theme and an unreachable server both end in onConnectionFailure, so the
        // listener cannot tell them apart.
        api.likeTheme("0", 999, 0, listener);
        await("connectionFailure");
        goOffline();
        api.likeTheme("0", 5, 0, listener);
        await("connectionFailure");
    }

    @Test
    public void getRanksOrdersTheThreeRankings() throws Exception {
        // Rankings 0 to 2 each give their own order; only ranking 0 is checked in full, with eight
        // themes.
        api.getRanks(0, null, "1.6.5", listener);
        assertEquals(Arrays.asList(7, 22, 10, 1, 13, 19, 16, 4), ids(await("ranks")[0]));
        api.getRanks(1, null, "1.6.5", listener);
        assertEquals(Arrays.asList(22, 10, 8), ids(await("ranks")[0]).subList(0, 3));
        api.getRanks(2, null, "1.6.5", listener);
        assertEquals(Arrays.asList(8, 5, 7), ids(await("ranks")[0]).subList(0, 3));

        // Ranking 3 does not exist and gives onRanksFailed, while an unreachable server gives
        // onNetworkError.
        api.getRanks(3, null, "1.6.5", listener);
        await("ranksFailed");
        goOffline();
        api.getRanks(0, null, "1.6.5", listener);
        await("networkError");
    }

    @Test
    public void registerThemeDownloadCountsTheDownload() throws Exception {
        // The call takes no listener, so the test polls the server's count for theme 5 until it
        // leaves 210, for up to about five seconds.
        api.registerThemeDownload(5);
        for (int i = 0; i < 500 && server.downloads(5) == 210; i++) Thread.sleep(10);
        assertEquals(211, server.downloads(5));
    }

    @Test
    public void updateUserTokensBuysAndSpends() throws Exception {
        // Buying 30 credits reports the new balance, 30, in updateType.
        api.updateUserTokens("ann@mail.example", 30, true, 0, null, "order-1", listener);
        Object[] bought = await("tokenUpdated");
        assertEquals(30, ((GenericResponseJSON) bought[0]).getUpdateType());
        assertEquals(true, bought[1]);

        // Spending 20 on theme 1 leaves 30 − 20 = 10; the listener also gets the purchase flag,
        // the theme id, the name and the cost as a positive 20.
        api.updateUserTokens("ann@mail.example", -20, false, 1, "Aurora Crown01", null, listener);
        Object[] spent = await("tokenUpdated");
        assertEquals(10, ((GenericResponseJSON) spent[0]).getUpdateType());
        assertArrayEquals(new Object[]{false, 1, "Aurora Crown01", 20}, Arrays.copyOfRange(spent, 1, 5));

        // With 10 left, a second spend of 20 is refused but still arrives through onTokenUpdated,
        // carrying the error flag and message.
        api.updateUserTokens("ann@mail.example", -20, false, 22, "Nebula Gate11", null, listener);
        GenericResponseJSON refused = (GenericResponseJSON) await("tokenUpdated")[0];
        assertTrue(refused.getError());
        assertEquals("Not enough credits", refused.getErrorMsg());

        // A null email gives onTokenUpdateError and an unreachable server gives
        // onTokenUpdateFailed; both echo the amount, the purchase flag and the order id.
        api.updateUserTokens(null, 30, true, 0, null, "order-2", listener);
        assertArrayEquals(new Object[]{30, true, "order-2"}, await("tokenUpdateError"));
        goOffline();
        api.updateUserTokens("ann@mail.example", 30, true, 0, null, "order-3", listener);
        assertArrayEquals(new Object[]{30, true, "order-3"}, await("tokenUpdateFailed"));
    }

    @Test
    public void restorePurchasesReturnsBalanceAndPurchases() throws Exception {
        // User "bob" buys 50 and spends 15 on theme 7, so the restore shows 50 − 15 = 35 and the
        // purchase "7" as a string.
        api.updateUserTokens("bob", 50, true, 0, null, "order-1", listener);
        await("tokenUpdated");
        api.updateUserTokens("bob", -15, false, 7, "Night Racer02", null, listener);
        await("tokenUpdated");

        api.restorePurchases("bob", listener);
        RestorePurchaseResponseJSON restored = (RestorePurchaseResponseJSON) await("restore")[0];
        assertEquals(35, restored.getBalance());
        assertArrayEquals(new String[]{"7"}, restored.getPurchases());
        // A user with no history gets an empty purchase array.
        api.restorePurchases("someone-else", listener);
        assertEquals(0, ((RestorePurchaseResponseJSON) await("restore")[0]).getPurchases().length);

        // A null user and an unreachable server both give onRequestFailed.
        api.restorePurchases(null, listener);
        await("requestFailed");
        goOffline();
        api.restorePurchases("bob", listener);
        await("requestFailed");
    }

    @Test
    public void requestAutoDownloadPicksAFreeTheme() throws Exception {
        // The picked theme must be missing from the premium list, so it is a free one, and it must
        // have a name.
        api.requestAutoDownload(listener);
        AutoDownloadResponseJSON pick = (AutoDownloadResponseJSON) await("auto")[0];
        assertFalse(pick.getError());
        api.getThemes(0, 50, 1, -1, null, "1.6.5", listener);
        assertFalse(ids(await("feed")[0]).contains(pick.getThemeId()));
        assertTrue(pick.getThemeName().length() > 0);

        goOffline();
        api.requestAutoDownload(listener);
        await("autoError");
    }

    /** Records the one callback it gets and whether it came on the main thread. */
    private static class Listener implements OnFeedResponseListener, OnRanksResponseListener, OnRestoreListener,
            OnUpdateUserTokenListener, OnAutoDownloadListener {
        String call;
        Object[] args;
        boolean onMain;

        private void got(String name, Object... values) {
            // Records whether the callback ran on the main looper's thread, which await asserts.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            args = values;
            // This field is set last because await polls it to know that the arguments are ready.
            call = name;
        }

        @Override public void onFeedResponse(LocationQueryJSON response, int categoryId) { got("feed", response, categoryId); }
        @Override public void onFeedError(Response<LocationQueryJSON> errorBody) { got("feedError", errorBody); }
        @Override public void onNetworkError() { got("networkError"); }
        @Override public void onConnectionFailure() { got("connectionFailure"); }
        @Override public void onGenericResponse(GenericResponseJSON response) { got("generic", response); }
        @Override public void onRanksLoaded(LocationQueryJSON response) { got("ranks", response); }
        @Override public void onRanksFailed() { got("ranksFailed"); }
        @Override public void onRestoreResult(RestorePurchaseResponseJSON r) { got("restore", r); }
        @Override public void onRequestFailed() { got("requestFailed"); }
        @Override public void onAutoDownloadResponse(AutoDownloadResponseJSON response) { got("auto", response); }
        @Override public void onAutoDownloadError() { got("autoError"); }

        @Override
        public void onTokenUpdated(GenericResponseJSON token, boolean isPurchase, int themeDownloadId, String downloadName, int tokenCost) {
            got("tokenUpdated", token, isPurchase, themeDownloadId, downloadName, tokenCost);
        }

        /**
         * The second argument is the amount, and the third is the name or order id that was passed
         * in.
         */
        @Override
        public void onTokenUpdateFailed(int shift, boolean isPurchase, String name) { got("tokenUpdateFailed", shift, isPurchase, name); }

        @Override
        public void onTokenUpdateError(int shift, boolean isPurchase, String name) { got("tokenUpdateError", shift, isPurchase, name); }
    }
}
