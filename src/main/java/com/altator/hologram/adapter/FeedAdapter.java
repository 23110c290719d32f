/*
 * Feeds a RecyclerView from a list of spots: it picks one of five row layouts per spot and fills
 * each row from that spot's fields. getItemViewType maps a spot's flags to a number,
 * onCreateViewHolder inflates the matching layout into a ListItemViewHolder, and onBindViewHolder
 * fills it. Header rows get the category adapter, grid rows show a thumbnail, price badge and
 * download animation, and full feed rows show name, author, likes, downloads, a buy button and a
 * preview. Each holder attaches its click handlers once, at creation, and looks up the spot by
 * adapter position in the same list the adapter holds. A static allUnlocked flag, shared by all
 * instances, changes which spots show prices and whether a download counts as a purchase.
 */
package com.altator.hologram.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.LocationQueryJSON;
import com.google.android.gms.ads.AdView;
import com.network.ApiManager;
import com.network.listeners.OnCategoryClickedListener;
import com.network.listeners.OnLikeClickedListener;
import com.squareup.picasso.Picasso;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.ui.CustomPreviewView;
import com.altator.hologram.ui.FeedFragment;
import com.altator.hologram.utils.CustomLinearLayoutManager;
import com.altator.hologram.utils.Helper;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;
import com.altator.hologram.utils.OnFeedImageDoubleTapListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder. Every view type is
 * served by the one ListItemViewHolder class.
 */
public class FeedAdapter extends RecyclerView.Adapter {

    private final OnLikeClickedListener likeListener;
    private final OnCategoryClickedListener categoryListener;
    private final Context context;
    private final RecyclerView.RecycledViewPool recycledViewPool;
    private RecyclerView headerRecyclerView;
    /**
     * This is the list given to the constructor. Each holder receives the same reference and
     * indexes into it by adapter position, so positions and list contents must stay in step.
     */
    private List<LocationQueryJSON.Spot> spots;
    /**
     * Static, so setAllUnlocked on any instance changes what every FeedAdapter and every holder
     * reads. It starts false.
     */
    private static boolean allUnlocked=false;
    private CategoriesRecyclerViewAdapter categoriesAdapter;

    /**
     * Rejects a null list up front, because getItemCount and every bind index into it. The
     * context, listeners and category adapter are stored without checks.
     */
    public FeedAdapter(List<LocationQueryJSON.Spot> modelData, CategoriesRecyclerViewAdapter categoryAdapter,
                       final Context context,
                       final OnLikeClickedListener listener, final OnCategoryClickedListener categoryListener) {

        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.context = context;
        this.spots = modelData;
        this.likeListener = listener;
        this.categoryListener = categoryListener;
        this.categoriesAdapter = categoryAdapter;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    static boolean isAllUnlocked() {
        return allUnlocked;
    }


    /**
     * Maps the view type from getItemViewType to a layout: 1 is the header, 3 the footer, 4 the
     * reload row and 6 the grid cell. Anything else, including 2 and 5, gets the full feed item.
     * The holder receives the adapter's context, not the parent's.
     */
    public ListItemViewHolder createItemViewHolder(final ViewGroup parent, final int itemType) {
        View view;
        LayoutInflater inflater;
        int layout;
        switch (itemType) {
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                layout = R.layout.header_view;
                break;
            case 3:
                inflater = LayoutInflater.from(parent.getContext());
                layout = R.layout.footer_view;
                break;
            case 4:
                inflater = LayoutInflater.from(parent.getContext());
                layout = R.layout.reload_view;
                break;
            case 6:
                inflater = LayoutInflater.from(parent.getContext());
                layout = R.layout.item_feed_grid_view;
                break;
            default:
                inflater = LayoutInflater.from(parent.getContext());
                layout = R.layout.item_feed;
                break;
        }
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it to the parent, which RecyclerView requires.
        view = inflater.inflate(layout, parent, false);
        return new ListItemViewHolder(view, context, spots, likeListener, categoryListener);
    }

    /**
     * Fills a holder for one position. Holders are reused across spots, so every branch must leave
     * each view it toggles in a definite state; a view left visible for one spot would otherwise
     * stay visible for the next.
     */
    public void bindItemViewHolder(final ListItemViewHolder holder, final int position) {
        final LocationQueryJSON.Spot data = spots.get(position);
        // Footer, reload, header and ad banner rows carry no per-spot content. Only the header
        // does any work, and only the first time its holder is bound.
        if (data == null || data.isFooter || data.isReload || data.isHeader || data.isAdBanner) {
            if (data.isHeader) {
                // The null adapter check sets up the category strip once per holder: a recycled
                // header row keeps its adapter and layout manager. The strip's pool may keep up to
                // 20 spare views of type 0.
                if (holder.recyclerView.getAdapter() == null) {
                    headerRecyclerView = holder.recyclerView;
                    holder.recyclerView.setAdapter(categoriesAdapter);
                    holder.recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
                    holder.recyclerView.setLayoutManager(new CustomLinearLayoutManager(context));
                }
            }
            return;
        }


        if(data.isGridItem){
            //Set grid item
            if(data.getPremium()>0 && !data.isDownloaded() && !allUnlocked && !data.isPurchased()){
                // The price badge shows only when all four checks hold: premium above zero, not
                // downloaded, not globally unlocked and not purchased. For example, a premium spot
                // that is already downloaded shows no badge.
                holder.gridPriceText.setText(""+data.getTokenCost());
                holder.gridPriceLayout.setVisibility(View.VISIBLE);
            }else{
                holder.gridPriceLayout.setVisibility(View.GONE);
            }

            holder.acceptImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);

            // If the spot is downloading and not yet downloaded, the frame animation and its
            // circle backdrop start. Any other state hides both and stops the animation, so a
            // recycled cell does not keep animating. The drawable in downloadAnimation must be an
            // AnimationDrawable, or the cast throws.
            if(data.isDownloading() && !data.isDownloaded()){
                holder.downloadAnimation.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.downloadAnimation.getDrawable()).start(); //Start download animation

                holder.circleBackgroundImage.setVisibility(View.VISIBLE);
            }else{
                holder.downloadAnimation.setVisibility(View.GONE);
                holder.circleBackgroundImage.setVisibility(View.GONE);
                ((AnimationDrawable) holder.downloadAnimation.getDrawable()).stop(); //Stop download animation
            }

            // The thumbnail URL joins the base URL, the folder name and a fixed file name. Picasso
            // loads it asynchronously, and on a reused holder the new request replaces the
            // previous spot's request for the same image view.
            Picasso
                    .with(context)
                    .load(ApiManager.BASE_URL+"/full_themes/"+data.getFolderName()+"/3.jpg")
                    .into(holder.feedImageGrid);

            // Grid rows stop here, so none of the full feed views below are touched for them.
            return;
        }

        // The liked state here is looked up by spot id in the listener's set.
        if(likeListener.getLikedIds().contains(data.getId())){
            holder.likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.icon_like_filled), null, null, null);
        }else {
            holder.likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.icon_like_black), null, null, null);
        }



        // The debug category row and the delete and accept icons are hidden on every full feed
        // bind.
        holder.debugCategoresLayout.setVisibility(View.GONE);

        holder.deleteImage.setVisibility(View.GONE);
        holder.acceptImage.setVisibility(View.GONE);
        holder.feedCarname.setText(data.getThemeName()+" ");

        // Only a premium value of exactly 1 gets the white-on-gradient style, the Premium label
        // and the star avatar. Any other value, including 2, takes the plain style, even though
        // the grid branch treats any value above 0 as priced.
        if(data.getPremium() == 1){
            int white = ContextCompat.getColor(context, R.color.white);
            holder.feedCarname.setTextColor(white);
            holder.author.setTextColor(white);
            holder.wholeLayout.setBackgroundResource(R.drawable.gradient_buy);
            holder.timeAgo.setText("Premium");
            holder.timeAgo.setVisibility(View.VISIBLE);
            holder.timeIcon.setVisibility(View.GONE);
            holder.timeAgo.setTextColor(white);
            holder.profilePic.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_star_white_48dp));
            // In both styles the effects tag shows only for a positive special effect value; only
            // its colour differs.
            if(data.getSpecialFx()>0){
                holder.fxTag.setVisibility(View.VISIBLE);
                holder.fxTag.setTextColor(white);
            }else{
                holder.fxTag.setVisibility(View.GONE);
            }
        }else{
            int primary = ContextCompat.getColor(context, R.color.app_font_color);
            int bgMain = ContextCompat.getColor(context, R.color.bg_main);
            holder.feedCarname.setTextColor(primary);
            holder.author.setTextColor(primary);
            holder.wholeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary_dark));
            // The relative time is computed but the label is then hidden, so only premium rows
            // show text in timeAgo.
            holder.timeAgo.setText(Helper.getTimeAgo(data.getTimestamp()));
            holder.timeAgo.setTextColor(primary);
            holder.timeAgo.setVisibility(View.GONE);
            holder.timeIcon.setVisibility(View.GONE);
            holder.profilePic.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.noprofile_pic));
            if(data.getSpecialFx()>0){
                holder.fxTag.setVisibility(View.VISIBLE);
                holder.fxTag.setTextColor(bgMain);
            }else{
                holder.fxTag.setVisibility(View.GONE);
            }
        }
        // These three texts are set for every full row, whatever its premium value.
        holder.author.setText("by "+data.getUsername());
        holder.likesCount.setText(""+data.getLikes());
        holder.downloadsCount.setText(""+data.getDownloads());

        if(data.getSpecialFx() > 0){
            holder.specialFxIcon.setVisibility(View.VISIBLE);
        }
        else holder.specialFxIcon.setVisibility(View.GONE);

        // The condition reduces to premium equal to 1, not purchased and not allUnlocked, because
        // the trailing !allUnlocked cancels the allUnlocked alternative. With allUnlocked true,
        // the button is hidden for every spot. INVISIBLE keeps the button's space, so the row
        // layout does not shift.
        if((data.getPremium()==1 || allUnlocked) && !data.isPurchased() && !allUnlocked){
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(""+data.getTokenCost());
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.credit_icon),null,null,null);
        }
        else
            holder.buyButton.setVisibility(View.INVISIBLE);

        // A downloaded spot offers the wallpaper action. Otherwise the label uses the same reduced
        // test as the buy button to choose between the full preview and the 3D download text.
        if(data.isDownloaded()){
            holder.moreCommentsText.setText(" Set As Wallpaper");
            holder.downloadAnimation.setVisibility(View.GONE);
            holder.setWallpaperImage.setVisibility(View.VISIBLE);
        }else{
            //The item is not downloaded
            if((data.getPremium()==1 || allUnlocked) && (!data.isPurchased() && !allUnlocked))
                holder.moreCommentsText.setText("Download Full Preview");
            else
                holder.moreCommentsText.setText("Download 3D");
            holder.downloadAnimation.setVisibility(View.VISIBLE);
            holder.setWallpaperImage.setVisibility(View.GONE);
        }

        // This runs last, so the downloading label overrides both texts set above. This branch
        // never starts the animation; it only stops it when the spot is not downloading.
        if(data.isDownloading()){
            //The item is downloading
            holder.moreCommentsText.setText(R.string.downloading);
        }
        else{
            ((AnimationDrawable) holder.downloadAnimation.getDrawable()).stop(); //Stop download animation
        }

        // The preview view gets the folder, premium level and unlock flag, then the two layer
        // modes and the special effect mode, all from the same spot fields the download call uses.
        holder.feedImage.setTheme(data.getFolderName(),data.getPremium(),allUnlocked);
        holder.feedImage.setLayerModes(data.getLayer1Mode(), data.getLayer2Mode());
        holder.feedImage.setSpecialFxMode(data.getSpecialFx());


    }


    /**
     * Writes the static flag for all instances. Rows already on screen keep their old state until
     * they are bound again, because this method does not notify the adapter.
     */
    public void setAllUnlocked(boolean allUnlocked) {
        FeedAdapter.allUnlocked = allUnlocked;
    }

    @Override
    public int getItemCount() {
        return spots.size();
    }

    /**
     * A position past the end falls back to 2, the full feed type. Flags are tested in a fixed
     * order and the first match wins: header 1, footer 3, reload 4, ad banner 5, grid 6, otherwise
     * 2. For example, a spot flagged as both footer and grid item is type 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position >= spots.size())
            return 2;
        if (spots.get(position).isHeader) {
            return 1;
        } else if (spots.get(position).isFooter) {
            return 3;
        } else if (spots.get(position).isReload) {
            return 4;
        } else if (spots.get(position).isAdBanner) {
            return 5;
        }
        else if(spots.get(position).isGridItem){
            return 6;
        }
        else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ListItemViewHolder.
        bindItemViewHolder((ListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * One holder class serves every layout. Fields whose ids a layout lacks stay null, which is
     * why the constructor checks each one before attaching a listener.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.adView)
        AdView mAdView;

        @BindView(R.id.marker_preview_title_layout)
        RelativeLayout wholeLayout;

        @BindView(R.id.timeText)
        MyCustomTextView timeAgo;

        @BindView(R.id.imageTime)
        ImageView timeIcon;

        @BindView(R.id.feedImageView)
        CustomPreviewView feedImage;

        @BindView(R.id.feedImageGridView)
        ImageView feedImageGrid;

        @BindView(R.id.imageDelete)
        ImageView deleteImage;

        @BindView(R.id.imageAccept)
        ImageView acceptImage;

        @BindView(R.id.reloadImage)
        ImageView reloadIcon;

        @BindView(R.id.specialFxIcon)
        ImageView specialFxIcon;

        @BindView(R.id.feedCarnameText)
        MyCustomBoldTextView feedCarname;

        @BindView(R.id.fxtag)
        MyCustomBoldTextView fxTag;

        @BindView(R.id.buy_button)
        AppCompatButton buyButton;

        @BindView(R.id.author)
        MyCustomTextView author;

        @BindView(R.id.likesText)
        MyCustomTextView likesCount;

        @BindView(R.id.commentsText)
        MyCustomTextView downloadsCount;

        @BindView(R.id.commentText1)
        MyCustomTextView commentText1;

        @BindView(R.id.commentText2)
        MyCustomTextView commentText2;

        @BindView(R.id.commentText3)
        MyCustomTextView commentText3;

        @BindView(R.id.commentTextLayout1)
        RelativeLayout commentTextLayout1;

        @BindView(R.id.commentTextLayout2)
        RelativeLayout commentTextLayout2;

        @BindView(R.id.commentTextLayout3)
        RelativeLayout commentTextLayout3;

        @BindView(R.id.more_comments)
        MyCustomBoldTextView moreCommentsText;

        @BindView(R.id.civProfilePic)
        MLRoundedImageView profilePic;

        @BindView(R.id.overflow_menu)
        AppCompatImageButton overflowMenuButton;

        @BindView(R.id.grid_download_anim)
        ImageView downloadAnimation;

        @BindView(R.id.grid_download_anim_circle)
        CircleImageView circleBackgroundImage;

        @BindView(R.id.grid_price_text)
        MyCustomBoldTextView gridPriceText;

        @BindView(R.id.grid_price_layout)
        LinearLayout gridPriceLayout;

        @BindView(R.id.set_wallpaper)
        ImageView setWallpaperImage;

        @BindView(R.id.categories_recyclerview)
        RecyclerView recyclerView;

        @BindView(R.id.debug_categories_layout)
        LinearLayout debugCategoresLayout;

        @BindView(R.id.c_1)
        ImageView c_1;
        @BindView(R.id.c_2)
        ImageView c_2;
        @BindView(R.id.c_3)
        ImageView c_3;
        @BindView(R.id.c_4)
        ImageView c_4;
        @BindView(R.id.c_5)
        ImageView c_5;
        @BindView(R.id.c_6)
        ImageView c_6;
        @BindView(R.id.c_7)
        ImageView c_7;
        @BindView(R.id.c_8)
        ImageView c_8;
        @BindView(R.id.c_9)
        ImageView c_9;
        @BindView(R.id.c_10)
        ImageView c_10;
        @BindView(R.id.c_11)
        ImageView c_11;


        /**
         * Binds the views and attaches every click handler once. Each handler reads
         * getAdapterPosition at click time instead of capturing a spot, so it stays correct after
         * the holder is rebound to another position. The range test rejects NO_POSITION, which is
         * -1 while the row's position is unknown, and any index past the end of spots.
         */
        public ListItemViewHolder(final View itemView, final Context context, final List<LocationQueryJSON.Spot> spots, final OnLikeClickedListener listener, final OnCategoryClickedListener categoryListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            if(overflowMenuButton!=null && context!=null){
                overflowMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {
                            final LocationQueryJSON.Spot spot = spots.get(position);

                            // The overflow popup is built afresh on each click from the
                            // overflow_menu resource and anchored to the tapped button. Forcing
                            // icons makes them appear in the popup.
                            final MenuBuilder menuBuilder = new MenuBuilder(context);
                            final MenuInflater inflater = new MenuInflater(context);
                            inflater.inflate(R.menu.overflow_menu, menuBuilder);
                            MenuPopupHelper optionsMenu = new MenuPopupHelper(context, menuBuilder, v);
                            optionsMenu.setForceShowIcon(true);

                            // Set Item Click Listener
                            menuBuilder.setCallback(new MenuBuilder.Callback() {
                                @Override
                                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                    int id = item.getItemId();

                                    // Only the item with id one is handled: it opens an email
                                    // draft whose subject carries the spot id, and returns true to
                                    // consume the selection. Any other item returns false.
                                    switch (id){
                                        case R.id.one:
                                            {
                                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"abuse@support.example"});
                                                intent.putExtra(Intent.EXTRA_SUBJECT, "Report abusive content id: "+spot.getId());
                                                intent.putExtra(Intent.EXTRA_TEXT, "Please give a short description why you think the content is abusive.");
                                                // resolveActivity returns null when no app can
                                                // handle the intent. The click is then ignored
                                                // instead of startActivity throwing
                                                // ActivityNotFoundException.
                                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                                    context.startActivity(intent);
                                                }
                                            }
                                            return true;
                                        default:
                                            break;
                                    }
                                    return false;
                                }

                                @Override
                                public void onMenuModeChange(MenuBuilder menu) {

                                }
                            });
                            // Display the menu
                            optionsMenu.show();
                        }



                    }
                });
            }

            if(feedImage!=null){
                // A double tap on the preview does the same as a tap on the likes count: it
                // reports the like to the listener, then runs the pulse animation that updates the
                // icon and count.
                feedImage.setOnDoubleTapListener(new OnFeedImageDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {
                            final LocationQueryJSON.Spot spot = spots.get(position);
                            listener.onLikeClicked("0", spot.getId(), getAdapterPosition());
                            animateLike(spot, listener, context);
                        }
                    }
                });
            }

            if(reloadIcon!=null){
                reloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires the context to be a MainActivity. loadMore is called only when
                        // a fragment with that tag is found; the lookup runs twice.
                        if(((MainActivity)context).getSupportFragmentManager().findFragmentByTag(FeedFragment.className)!=null)
                            ((FeedFragment) ((MainActivity)context).getSupportFragmentManager().findFragmentByTag(FeedFragment.className)).loadMore();
                    }
                });
            }

            if(moreCommentsText!=null){
                moreCommentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {

                            final LocationQueryJSON.Spot spot = spots.get(position);

                            // A downloaded spot opens its preview. A spot that is not downloading
                            // is marked downloading before anything else, so a second tap during
                            // the download matches neither branch and does nothing.
                            if (spot.isDownloaded()) {
                                //The spot is downloaded
                                ((MainActivity) context).openThemePreview(spot.getId(), spot.getThemeName(), 1, false);
                            } else if (!spot.isDownloading()) {
                                // The flag is set on the shared spot object, so a later bind of
                                // this row shows the downloading label.
                                spot.setIsDownloading(true);
                                AnimationDrawable rocketAnimation = (AnimationDrawable) downloadAnimation.getDrawable();

                                moreCommentsText.setText(R.string.downloading);
                                downloadAnimation.setVisibility(View.VISIBLE);
                                // Setting the callback and forcing the drawable visible with
                                // restart before start makes the frame animation run on this view,
                                // even if it was hidden before.
                                rocketAnimation.setCallback(downloadAnimation);
                                rocketAnimation.setVisible(true, true);
                                rocketAnimation.start();



                                boolean purchase;

                                // purchase ends up true only when premium is 1, the spot is not
                                // purchased and allUnlocked is false. For example, premium 1 with
                                // a purchased spot gives false, and allUnlocked true always gives
                                // false. The download name joins the theme name with both layer
                                // modes.
                                if(spot.getPremium()==1 || allUnlocked){
                                    purchase = true;
                                    if(spot.isPurchased() || allUnlocked)
                                        purchase = false;
                                }
                                else
                                    purchase = false;


                                ((MainActivity) context).startThemeDownload(spot.getId(), spot
                                                .getThemeName() + spot.getLayer1Mode()
                                                + spot.getLayer2Mode(),
                                        spot.getTokenCost(),
                                        purchase,
                                        spot.getSpecialFx());
                            }
                        }
                    }
                });
            }

            // Mirrors the handler above for grid cells: it shows the circle backdrop with the
            // animation and leaves the label alone.
            if(feedImageGrid!=null){
                feedImageGrid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {

                            final LocationQueryJSON.Spot spot = spots.get(position);

                            if (spot.isDownloaded()) {
                                //The spot is downloaded
                                ((MainActivity) context).openThemePreview(spot.getId(), spot.getThemeName(), 1, false);
                            } else if (!spot.isDownloading()) {
                                spot.setIsDownloading(true);
                                AnimationDrawable rocketAnimation = (AnimationDrawable) downloadAnimation.getDrawable();

                                circleBackgroundImage.setVisibility(View.VISIBLE);
                                downloadAnimation.setVisibility(View.VISIBLE);
                                rocketAnimation.setCallback(downloadAnimation);
                                rocketAnimation.setVisible(true, true);
                                rocketAnimation.start();

                                boolean purchase;

                                // Same purchase rule as the text button: true only for premium 1,
                                // not purchased and not globally unlocked.
                                if(spot.getPremium()==1 || allUnlocked){
                                    purchase = true;
                                    if(spot.isPurchased() || allUnlocked)
                                        purchase = false;
                                }
                                else
                                    purchase = false;

                                ((MainActivity) context).startThemeDownload(spot.getId(), spot
                                                .getThemeName() + spot.getLayer1Mode() + spot.getLayer2Mode(), spot.getTokenCost(),
                                                purchase, spot.getSpecialFx());
                            }
                        }
                    }
                });
            }


            // Opens the purchase dialog with the same name-plus-layer-modes string and token cost
            // that the download call uses. Nothing on the spot changes here.
            if(buyButton!=null){
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {

                            final LocationQueryJSON.Spot spot = spots.get(position);
                                ((MainActivity)context).showPurchaseDialog(spot.getId(),spot.getThemeName()+spot.getLayer1Mode()+spot.getLayer2Mode(),spot.getTokenCost(), spot.getSpecialFx());
                        }
                    }
                });
            }

            if(likesCount!=null){

                likesCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = getAdapterPosition();
                        if (position > RecyclerView.NO_POSITION && position < spots.size()) {

                            final LocationQueryJSON.Spot spot = spots.get(position);
                            // Same like flow as the double tap, started from the count itself.
                            listener.onLikeClicked("0",spot.getId(),getAdapterPosition());
                            animateLike(spot,listener,context);
                        }
                    }
                });
            }
        }

        /**
         * Scales the likes count up to 1.6 times around its centre over 200 ms, then starts the
         * second animation to scale it back over another 200 ms. Neither animation keeps its end
         * state, so the view finishes at normal size.
         */
        private void animateLike(final LocationQueryJSON.Spot spot, final OnLikeClickedListener listener, final Context context){

            final ScaleAnimation in = new ScaleAnimation(1f, 1.6f, 1f, 1.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            in.setDuration(200);
            in.setFillAfter(false);
            likesCount.startAnimation(in);
            final ScaleAnimation out = new ScaleAnimation(1.6f, 1f, 1.6f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            out.setDuration(200);
            out.setFillAfter(false);
            in.setAnimationListener(new Animation.AnimationListener() {
                // The icon and count are updated from the listener's liked set when the pulse
                // starts, so the listener must already have recorded the toggle when onLikeClicked
                // returned. For example, a spot with 10 likes now in the set shows 11, and one
                // just removed shows 9. The spot's count is changed in place, so later binds show
                // it.
                @Override
                public void onAnimationStart(Animation animation) {
                    //Liked
                    if(listener.getLikedIds().contains(spot.getId())){
                        likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.icon_like_filled), null, null, null);
                        spot.setLikes(spot.getLikes()+1);
                        likesCount.setText(""+spot.getLikes());
                    }
                    else{
                        likesCount.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.icon_like_black), null, null, null);
                        spot.setLikes(spot.getLikes()-1);
                        likesCount.setText(""+spot.getLikes());
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chaining from the end of the first animation plays the shrink only after the
                    // grow has finished.
                    likesCount.startAnimation(out);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
