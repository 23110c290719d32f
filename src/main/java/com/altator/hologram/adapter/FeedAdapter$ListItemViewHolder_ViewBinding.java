/*
 * Connects each field of a feed list item holder to its view in an inflated row, and releases
 * those references again on unbind. The constructor looks up every view id under the source view
 * and casts it to the field's declared type. Each lookup is optional, so a row layout that lacks
 * an id leaves that field null instead of failing. This lets one holder type serve every row
 * layout. unbind reverses the assignments and may be called once.
 */
package com.altator.hologram.adapter;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.altator.hologram.R;
import com.altator.hologram.ui.CustomPreviewView;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements Unbinder, so whoever binds the holder can later drop all of its view references with
 * one call to unbind.
 */
public final class FeedAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind runs. A null value here means the binding has already been
   * released.
   */
  private FeedAdapter.ListItemViewHolder target;

  /**
   * Binds every field at once. The quoted string passed with each id names the field in the error
   * raised when a view is found but has the wrong type.
   */
  public FeedAdapter$ListItemViewHolder_ViewBinding(FeedAdapter.ListItemViewHolder target,
      View source) {
    this.target = target;

    // The field name and the id differ here: the root layout of the row is looked up by
    // marker_preview_title_layout.
    target.wholeLayout = Utils.findOptionalViewAsType(source, R.id.marker_preview_title_layout, "field 'wholeLayout'", RelativeLayout.class);
    target.mAdView = Utils.findOptionalViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    target.feedImage = Utils.findOptionalViewAsType(source, R.id.feedImageView, "field 'feedImage'", CustomPreviewView.class);
    target.feedImageGrid = Utils.findOptionalViewAsType(source, R.id.feedImageGridView, "field 'feedImageGrid'", ImageView.class);
    target.deleteImage = Utils.findOptionalViewAsType(source, R.id.imageDelete, "field 'deleteImage'", ImageView.class);
    target.acceptImage = Utils.findOptionalViewAsType(source, R.id.imageAccept, "field 'acceptImage'", ImageView.class);
    target.feedCarname = Utils.findOptionalViewAsType(source, R.id.feedCarnameText, "field 'feedCarname'", MyCustomBoldTextView.class);
    target.fxTag = Utils.findOptionalViewAsType(source, R.id.fxtag, "field 'fxTag'", MyCustomBoldTextView.class);
    target.author = Utils.findOptionalViewAsType(source, R.id.author, "field 'author'", MyCustomTextView.class);
    target.timeAgo = Utils.findOptionalViewAsType(source, R.id.timeText, "field 'timeAgo'", MyCustomTextView.class);
    target.timeIcon = Utils.findOptionalViewAsType(source, R.id.imageTime, "field 'timeIcon'", ImageView.class);
    target.likesCount = Utils.findOptionalViewAsType(source, R.id.likesText, "field 'likesCount'", MyCustomTextView.class);
    // downloadsCount is filled from the view with id commentsText, so renaming or removing that id
    // in a layout leaves this field null.
    target.downloadsCount = Utils.findOptionalViewAsType(source, R.id.commentsText, "field 'downloadsCount'", MyCustomTextView.class);
    target.commentText1 = Utils.findOptionalViewAsType(source, R.id.commentText1, "field 'commentText1'", MyCustomTextView.class);
    target.commentText2 = Utils.findOptionalViewAsType(source, R.id.commentText2, "field 'commentText2'", MyCustomTextView.class);
    target.commentText3 = Utils.findOptionalViewAsType(source, R.id.commentText3, "field 'commentText3'", MyCustomTextView.class);
    target.commentTextLayout1 = Utils.findOptionalViewAsType(source, R.id.commentTextLayout1, "field 'commentTextLayout1'", RelativeLayout.class);
    target.commentTextLayout2 = Utils.findOptionalViewAsType(source, R.id.commentTextLayout2, "field 'commentTextLayout2'", RelativeLayout.class);
    target.commentTextLayout3 = Utils.findOptionalViewAsType(source, R.id.commentTextLayout3, "field 'commentTextLayout3'", RelativeLayout.class);
    target.moreCommentsText = Utils.findOptionalViewAsType(source, R.id.more_comments, "field 'moreCommentsText'", MyCustomBoldTextView.class);
    target.profilePic = Utils.findOptionalViewAsType(source, R.id.civProfilePic, "field 'profilePic'", MLRoundedImageView.class);
    target.buyButton = Utils.findOptionalViewAsType(source, R.id.buy_button, "field 'buyButton'", AppCompatButton.class);
    target.overflowMenuButton = Utils.findOptionalViewAsType(source, R.id.overflow_menu, "field 'overflowMenuButton'", AppCompatImageButton.class);
    target.reloadIcon = Utils.findOptionalViewAsType(source, R.id.reloadImage, "field 'reloadIcon'", ImageView.class);
    target.specialFxIcon = Utils.findOptionalViewAsType(source, R.id.specialFxIcon, "field 'specialFxIcon'", ImageView.class);
    target.downloadAnimation = Utils.findOptionalViewAsType(source, R.id.grid_download_anim, "field 'downloadAnimation'", ImageView.class);
    target.circleBackgroundImage = Utils.findOptionalViewAsType(source, R.id.grid_download_anim_circle, "field 'circleBackgroundImage'", CircleImageView.class);
    target.gridPriceText = Utils.findOptionalViewAsType(source, R.id.grid_price_text, "field 'gridPriceText'", MyCustomBoldTextView.class);
    target.gridPriceLayout = Utils.findOptionalViewAsType(source, R.id.grid_price_layout, "field 'gridPriceLayout'", LinearLayout.class);
    target.setWallpaperImage = Utils.findOptionalViewAsType(source, R.id.set_wallpaper, "field 'setWallpaperImage'", ImageView.class);
    // This is non-null only in layouts that contain the category strip. The adapter uses it for
    // header rows.
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.categories_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.debugCategoresLayout = Utils.findOptionalViewAsType(source, R.id.debug_categories_layout, "field 'debugCategoresLayout'", LinearLayout.class);
    // c_1 through c_11 are bound the same way from ids of the same names, and each stays null
    // wherever the inflated layout lacks that id.
    target.c_1 = Utils.findOptionalViewAsType(source, R.id.c_1, "field 'c_1'", ImageView.class);
    target.c_2 = Utils.findOptionalViewAsType(source, R.id.c_2, "field 'c_2'", ImageView.class);
    target.c_3 = Utils.findOptionalViewAsType(source, R.id.c_3, "field 'c_3'", ImageView.class);
    target.c_4 = Utils.findOptionalViewAsType(source, R.id.c_4, "field 'c_4'", ImageView.class);
    target.c_5 = Utils.findOptionalViewAsType(source, R.id.c_5, "field 'c_5'", ImageView.class);
    target.c_6 = Utils.findOptionalViewAsType(source, R.id.c_6, "field 'c_6'", ImageView.class);
    target.c_7 = Utils.findOptionalViewAsType(source, R.id.c_7, "field 'c_7'", ImageView.class);
    target.c_8 = Utils.findOptionalViewAsType(source, R.id.c_8, "field 'c_8'", ImageView.class);
    target.c_9 = Utils.findOptionalViewAsType(source, R.id.c_9, "field 'c_9'", ImageView.class);
    target.c_10 = Utils.findOptionalViewAsType(source, R.id.c_10, "field 'c_10'", ImageView.class);
    target.c_11 = Utils.findOptionalViewAsType(source, R.id.c_11, "field 'c_11'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before the field is cleared, so the assignments below still
    // reach the holder.
    FeedAdapter.ListItemViewHolder target = this.target;
    // A second call fails here instead of doing nothing, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first is what makes the check above fire on any later call.
    this.target = null;

    // Each field goes back to null in the order it was bound, so the holder no longer keeps the
    // views, or the row layout behind them, reachable.
    target.wholeLayout = null;
    target.mAdView = null;
    target.feedImage = null;
    target.feedImageGrid = null;
    target.deleteImage = null;
    target.acceptImage = null;
    target.feedCarname = null;
    target.fxTag = null;
    target.author = null;
    target.timeAgo = null;
    target.timeIcon = null;
    target.likesCount = null;
    target.downloadsCount = null;
    target.commentText1 = null;
    target.commentText2 = null;
    target.commentText3 = null;
    target.commentTextLayout1 = null;
    target.commentTextLayout2 = null;
    target.commentTextLayout3 = null;
    target.moreCommentsText = null;
    target.profilePic = null;
    target.buyButton = null;
    target.overflowMenuButton = null;
    target.reloadIcon = null;
    target.specialFxIcon = null;
    target.downloadAnimation = null;
    target.circleBackgroundImage = null;
    target.gridPriceText = null;
    target.gridPriceLayout = null;
    target.setWallpaperImage = null;
    target.recyclerView = null;
    target.debugCategoresLayout = null;
    target.c_1 = null;
    target.c_2 = null;
    target.c_3 = null;
    target.c_4 = null;
    target.c_5 = null;
    target.c_6 = null;
    target.c_7 = null;
    target.c_8 = null;
    target.c_9 = null;
    target.c_10 = null;
    target.c_11 = null;
  }
}
