/*
 * Shows theme categories as icon-and-name items and lets a tap filter the list. Each bind maps the
 * category id to a bundled drawable loaded with Picasso, runs a shimmer for id 0, and attaches a
 * click handler. That handler swaps the list contents through updateCategories and then tells the
 * listener. updateCategories diffs the old list against the new one and dispatches only the
 * changed positions. The list passed to the constructor is kept by reference and rewritten in
 * place, so the caller's list follows every tap.
 */
package com.altator.hologram.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.model.CategoryModel;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.network.listeners.OnRoundImageClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.altator.hologram.R;
import com.altator.hologram.utils.CategoryDiffCallback;
import com.altator.hologram.utils.Helper;
import com.altator.hologram.utils.MLRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoriesRecyclerViewAdapter
        extends RecyclerView.Adapter {

    private Context context;
    private OnRoundImageClickListener listener;
    private int iconRes;
    private ArrayList<CategoryModel> categories;

    public CategoriesRecyclerViewAdapter(Context context, ArrayList<CategoryModel> categories,
                                         OnRoundImageClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The diff must be calculated before clear(), because the callback holds this same list as its
     * old side; clearing first would compare the new list with itself and dispatch no changes.
     */
    private void updateCategories(List<CategoryModel> newCategories) {

        CategoryDiffCallback diffCallback = new CategoryDiffCallback(this.categories, newCategories);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);

        this.categories.clear();
        this.categories.addAll(newCategories);
        // Updates are dispatched after the list is replaced, so the adapter already reports the
        // new size when RecyclerView applies them.
        diffResult.dispatchUpdatesTo(this);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.round_image)
        MLRoundedImageView roundImage;
        @BindView(R.id.category_name)
        TextView categoryName;
        @BindView(R.id.shimmer_view_container)
        ShimmerFrameLayout shimmerFrameLayout;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public MyViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_recycler_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void bindHolder(final MyViewHolder holder, final int position) {
        final CategoryModel category = categories.get(position);
        // The Back entry, id -1, gets an empty label; ids of 0 and up show their name.
        if (holder.categoryName != null && category.getCategoryId() > -1)
            holder.categoryName.setText(category.getName());
        else
            holder.categoryName.setText("");

        // Only id 0 shimmers; the shimmer is stopped in every other case because holders are
        // recycled between positions.
        if (category.getCategoryId() == 0)
            holder.shimmerFrameLayout.startShimmer();
        else
            holder.shimmerFrameLayout.stopShimmer();

        if (holder.roundImage != null) {
            // Example: tapping category 3 at position 4 leaves [Back, category 3]; tapping Back at
            // position 0 reloads Helper.getCategories().
            holder.roundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // a chosen category narrows the list to "Back" plus itself; "Back" restores all
                    if (category.getCategoryId() > -1) {
                        List<CategoryModel> newCategories = new ArrayList<>();
                        newCategories.add(new CategoryModel(-1, "Back"));
                        newCategories.add(category);
                        updateCategories(newCategories);
                    } else {
                        updateCategories(Helper.getCategories());
                    }
                    // The listener gets the position captured at bind time, which is the tapped
                    // item's index before this update.
                    listener.onCategoryClicked(category, position);
                }
            });
        }

        // Ids -1 and 0 to 11 each have their own icon; any other id falls back to noprofile_pic.
        // iconRes is only scratch for this bind.
        switch (category.getCategoryId()) {
            case 0:
                iconRes = R.drawable.c_premium;
                break;
            case -1:
                iconRes = R.drawable.arrow_back;
                break;
            case 1:
                iconRes = R.drawable.c_nature;
                break;
            case 2:
                iconRes = R.drawable.c_people;
                break;
            case 3:
                iconRes = R.drawable.c_movies;
                break;
            case 4:
                iconRes = R.drawable.c_games;
                break;
            case 5:
                iconRes = R.drawable.c_sport;
                break;
            case 6:
                iconRes = R.drawable.c_cars;
                break;
            case 7:
                iconRes = R.drawable.c_anime;
                break;
            case 8:
                iconRes = R.drawable.c_abstract;
                break;
            case 9:
                iconRes = R.drawable.c_space;
                break;
            case 10:
                iconRes = R.drawable.c_cartoons;
                break;
            case 11:
                iconRes = R.drawable.c_other;
                break;
            default:
                iconRes = R.drawable.noprofile_pic;
                break;
        }

        // RGB_565 drops alpha and uses half the memory of ARGB_8888; the empty callback ignores
        // the load result.
        Picasso.with(holder.roundImage.getContext())
                .load(iconRes)
                .config(Bitmap.Config.RGB_565)
                .into(holder.roundImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MyViewHolder.
        bindHolder((MyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
