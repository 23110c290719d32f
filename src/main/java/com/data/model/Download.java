package com.data.model;

import java.io.Serializable;

/**
 * The state of a transfer sent with its broadcasts: type 1 is an upload, 0 a download.
 */
public class Download implements Serializable {

    private int type;
    private int progress;
    private boolean networkError;

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** true when the transfer failed to reach the server. */
    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }
}
