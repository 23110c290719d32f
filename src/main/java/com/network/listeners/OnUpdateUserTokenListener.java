package com.network.listeners;

import com.data.GenericResponseJSON;

/** Results of a change to a user's token balance. */
public interface OnUpdateUserTokenListener {
    /** themeDownloadId and downloadName echo the request; tokenCost is the amount spent. */
    void onTokenUpdated(GenericResponseJSON token, boolean isPurchase, int themeDownloadId, String downloadName, int tokenCost);

    /** The request did not reach the server; name is the request's orderId. */
    void onTokenUpdateFailed(int shift, boolean isPurchase, String name);

    /** The server answered with an error status or no body; name is the request's orderId. */
    void onTokenUpdateError(int shift, boolean isPurchase, String name);
}
