/*
 * Wraps the Retrofit endpoint interface behind one lazily created instance and turns every reply
 * into a call on a listener. Each public method gets the proxy through api(), enqueues one call
 * and sorts the outcome into three cases: a success status with a body, an error status or empty
 * body, or a transport failure. Some methods send the last two to the same listener method. Feed
 * and search share one callback that tags results with a category id.
 */
package com.network;

import com.data.AutoDownloadResponseJSON;
import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;
import com.data.RestorePurchaseResponseJSON;
import com.google.gson.GsonBuilder;
import com.network.listeners.OnAutoDownloadListener;
import com.network.listeners.OnFeedResponseListener;
import com.network.listeners.OnRanksResponseListener;
import com.network.listeners.OnRestoreListener;
import com.network.listeners.OnUpdateUserTokenListener;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's one client of the server. Every call is asynchronous; Retrofit calls the listener on
 * the main thread. The client is rebuilt when ApiManager.BASE_URL has changed since it was made.
 */
public class ApiClientController {

    /**
     * Created on the first getInstance call and never replaced. Because getInstance is
     * synchronized, two threads cannot make two instances.
     */
    private static ApiClientController instance;
    /**
     * api and baseUrl are read and written only inside the synchronized api(), so the proxy always
     * matches the URL it was built for.
     */
    private ApiInterface api;
    private String baseUrl;

    public static synchronized ApiClientController getInstance() {
        if (instance == null) instance = new ApiClientController();
        return instance;
    }

    private synchronized ApiInterface api() {
        // On the first call api is null. Later calls rebuild only when BASE_URL no longer equals
        // the cached string. BASE_URL must not be null, because equals is called on it.
        if (api == null || !ApiManager.BASE_URL.equals(baseUrl)) {
            baseUrl = ApiManager.BASE_URL;
            // BASIC logs each request line and response status with its size, without headers or
            // bodies.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
            // The slash is appended because Retrofit needs a base URL ending in '/' for
            // ApiInterface's relative paths to resolve under it. Lenient Gson also accepts
            // slightly malformed JSON.
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl + "/")
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .client(new OkHttpClient.Builder().addInterceptor(logging).build())
                    .build().create(ApiInterface.class);
        }
        return api;
    }

    /**
     * Success needs both a 2xx status and a parsed body, so a reply without a body counts as a
     * failure and listeners never receive a null body.
     */
    private static boolean ok(Response<?> response) {
        return response.isSuccessful() && response.body() != null;
    }

    public void getThemes(int offset, int count, int filter, int categoryId, String signature, String appVersion,
                          OnFeedResponseListener listener) {
        // The category id sent to the server is the same one echoed to onFeedResponse, so a
        // listener can match replies when several categories are loading at once.
        api().getThemes(offset, count, filter, categoryId, signature, appVersion).enqueue(feedCallback(categoryId, listener));
    }

    /** Results come back with category -1: search shows a plain list. */
    public void searchThemes(int offset, int count, String query, String appVersion, OnFeedResponseListener listener) {
        api().searchThemes(offset, count, query, appVersion).enqueue(feedCallback(-1, listener));
    }

    /**
     * The error path passes the whole Response to onFeedError, so the listener can read its status
     * code or error body.
     */
    private Callback<LocationQueryJSON> feedCallback(final int categoryId, final OnFeedResponseListener listener) {
        return new Callback<LocationQueryJSON>() {
            @Override
            public void onResponse(Call<LocationQueryJSON> call, Response<LocationQueryJSON> response) {
                if (ok(response)) listener.onFeedResponse(response.body(), categoryId);
                else listener.onFeedError(response);
            }

            @Override
            public void onFailure(Call<LocationQueryJSON> call, Throwable t) {
                // The Throwable is dropped. Retrofit also reports body conversion errors here, so
                // a malformed reply looks the same to the listener as being offline.
                listener.onNetworkError();
            }
        };
    }

    /** action 0 likes, 1 unlikes. A failure is not a feed error: it goes to onConnectionFailure. */
    public void likeTheme(String token, int themeId, int action, final OnFeedResponseListener listener) {
        api().likeTheme(token, themeId, action).enqueue(new Callback<GenericResponseJSON>() {
            @Override
            public void onResponse(Call<GenericResponseJSON> call, Response<GenericResponseJSON> response) {
                // An error status and a transport failure reach the same onConnectionFailure, so
                // the listener cannot tell them apart.
                if (ok(response)) listener.onGenericResponse(response.body());
                else listener.onConnectionFailure();
            }

            @Override
            public void onFailure(Call<GenericResponseJSON> call, Throwable t) {
                listener.onConnectionFailure();
            }
        });
    }

    /** category 0 premium, 1 liked last week, 2 downloaded. */
    public void getRanks(int category, String signature, String appVersion, final OnRanksResponseListener listener) {
        api().getRanks(category, signature, appVersion).enqueue(new Callback<LocationQueryJSON>() {
            @Override
            public void onResponse(Call<LocationQueryJSON> call, Response<LocationQueryJSON> response) {
                // onRanksFailed is only for server replies; transport failures go to
                // onNetworkError, the same split as the feed.
                if (ok(response)) listener.onRanksLoaded(response.body());
                else listener.onRanksFailed();
            }

            @Override
            public void onFailure(Call<LocationQueryJSON> call, Throwable t) {
                listener.onNetworkError();
            }
        });
    }

    /** Fire and forget: the reply is ignored. */
    public void registerThemeDownload(int themeId) {
        // Both callbacks are empty, so the reply and any failure are discarded and nothing is
        // retried.
        api().registerThemeDownload(themeId).enqueue(new Callback<GenericResponseJSON>() {
            @Override
            public void onResponse(Call<GenericResponseJSON> call, Response<GenericResponseJSON> response) {
            }

            @Override
            public void onFailure(Call<GenericResponseJSON> call, Throwable t) {
            }
        });
    }

    /**
     * updateType is the change of balance (negative for a spend). The listener gets the request's
     * theme id and name back, the cost (-updateType), and on failure the orderId, which the caller
     * stores to send again.
     */
    public void updateUserTokens(String userId, final int updateType, final boolean isPurchase, final int themeDownloadId,
                                 final String downloadName, final String orderId, final OnUpdateUserTokenListener listener) {
        api().updateUserTokens(userId, updateType, isPurchase, themeDownloadId, downloadName, orderId)
                .enqueue(new Callback<GenericResponseJSON>() {
                    @Override
                    public void onResponse(Call<GenericResponseJSON> call, Response<GenericResponseJSON> response) {
                        if (ok(response)) {
                            // Negating turns a spend into a positive cost: an updateType of -50
                            // arrives as 50, while a credit of +100 arrives as -100.
                            listener.onTokenUpdated(response.body(), isPurchase, themeDownloadId, downloadName, -updateType);
                        } else {
                            // An error status comes here and a transport failure goes to
                            // onTokenUpdateFailed. Both receive updateType unnegated, together
                            // with orderId.
                            listener.onTokenUpdateError(updateType, isPurchase, orderId);
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericResponseJSON> call, Throwable t) {
                        listener.onTokenUpdateFailed(updateType, isPurchase, orderId);
                    }
                });
    }

    public void restorePurchases(String userId, final OnRestoreListener listener) {
        api().restorePurchases(userId).enqueue(new Callback<RestorePurchaseResponseJSON>() {
            @Override
            public void onResponse(Call<RestorePurchaseResponseJSON> call, Response<RestorePurchaseResponseJSON> response) {
                // Error statuses and transport failures both end in onRequestFailed.
                if (ok(response)) listener.onRestoreResult(response.body());
                else listener.onRequestFailed();
            }

            @Override
            public void onFailure(Call<RestorePurchaseResponseJSON> call, Throwable t) {
                listener.onRequestFailed();
            }
        });
    }

    public void requestAutoDownload(final OnAutoDownloadListener listener) {
        api().requestAutoDownload().enqueue(new Callback<AutoDownloadResponseJSON>() {
            @Override
            public void onResponse(Call<AutoDownloadResponseJSON> call, Response<AutoDownloadResponseJSON> response) {
                // As with restore, the listener gets the same onAutoDownloadError for an error
                // status and for a transport failure.
                if (ok(response)) listener.onAutoDownloadResponse(response.body());
                else listener.onAutoDownloadError();
            }

            @Override
            public void onFailure(Call<AutoDownloadResponseJSON> call, Throwable t) {
                listener.onAutoDownloadError();
            }
        });
    }
}
