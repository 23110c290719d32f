package com.network.listeners;

import com.data.LocationQueryJSON;

/** Results of a ranks request. */
public interface OnRanksResponseListener {
    void onRanksLoaded(LocationQueryJSON response);

    /** The server answered with an error status or no body. */
    void onRanksFailed();

    /** The request did not reach the server. */
    void onNetworkError();
}
