package com.network.listeners;

import com.data.RestorePurchaseResponseJSON;

/** Results of restoring a user's purchases and balance. */
public interface OnRestoreListener {
    void onRestoreResult(RestorePurchaseResponseJSON response);

    /** No reply to read, whatever the cause. */
    void onRequestFailed();
}
