package com.network.listeners;

import com.data.GenericResponseJSON;
import com.data.LocationQueryJSON;

import retrofit2.Response;

/** Feed, search and like results. */
public interface OnFeedResponseListener {
    /** categoryId echoes the request; -1 for search. */
    void onFeedResponse(LocationQueryJSON response, int categoryId);

    /** The server answered with an error status or no body. */
    void onFeedError(Response<LocationQueryJSON> errorBody);

    /** The feed request did not reach the server. */
    void onNetworkError();

    /** A like or unlike failed. */
    void onConnectionFailure();

    /** The reply to a like or unlike. */
    void onGenericResponse(GenericResponseJSON response);
}
