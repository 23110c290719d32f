package com.network.listeners;

import com.data.AutoDownloadResponseJSON;

/** The server's pick of a theme for the wallpaper to change to. */
public interface OnAutoDownloadListener {
    void onAutoDownloadResponse(AutoDownloadResponseJSON response);

    void onAutoDownloadError();
}
