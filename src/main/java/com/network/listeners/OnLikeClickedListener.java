package com.network.listeners;

import java.util.ArrayList;

/** Likes from the feed's items. */
public interface OnLikeClickedListener {
    void onLikeClicked(String token, int likedTheme, int action);

    /** Ids of the themes the user likes. */
    ArrayList<Integer> getLikedIds();
}
