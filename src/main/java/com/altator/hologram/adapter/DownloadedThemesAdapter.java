/*
 * Lists themes stored on the device; each row shows a preview image from the theme's folder under
 * the app's external files directory, the theme's name and a trash icon. Tapping a row asks the
 * hosting MainActivity to open a preview. The trash icon first asks for confirmation. It then has
 * MainActivity delete the theme, marks the spot as not downloaded, informs the delete listener and
 * redraws the list. Both actions cast the context, so it must be a MainActivity.
 */
package com.altator.hologram.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.LocationQueryJSON;
import com.squareup.picasso.Picasso;
import com.altator.hologram.MainActivity;
import com.altator.hologram.R;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.OnThemeDeleteListener;

import java.io.File;
import java.util.List;

public class DownloadedThemesAdapter
        extends RecyclerView.Adapter {

    private List<LocationQueryJSON.Spot> spots;
    private final Context context;
    /**
     * Scratch value for the current bind; it is only read inside bindHolder.
     */
    private String imageName;
    private final OnThemeDeleteListener deleteListener;

    public DownloadedThemesAdapter(Context context,
                                   OnThemeDeleteListener deleteListener,
                                   List<LocationQueryJSON.Spot> spots) {
        this.spots = spots;
        this.context = context;
        this.deleteListener = deleteListener;
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView themeImage;
        @BindView(R.id.image_trash)
        ImageView deleteImage;
        @BindView(R.id.themeNameText)
        MyCustomBoldTextView themeName;
        @BindView(R.id.downloaded_themes_item_layout)
        RelativeLayout layout;

        public ListItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public ListItemViewHolder createHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_downloaded_themes, parent, false);
        return new ListItemViewHolder(view);
    }

    public void bindHolder(final ListItemViewHolder holder, final int position) {
        final LocationQueryJSON.Spot spot = this.spots.get(position);
        // The spacer after five or more themes shows nothing and opens nothing.
        holder.itemView.setVisibility(spot.isHeader ? View.INVISIBLE : View.VISIBLE);
        // Listeners are removed because a recycled holder may still carry handlers from a real
        // theme.
        if (spot.isHeader) {
            holder.layout.setOnClickListener(null);
            holder.deleteImage.setOnClickListener(null);
            return;
        }
        // Ids of 0 and up preview 3.jpg and negative ids use 0.jpg; e.g. spot -5 loads <external
        // files dir>/.-5/0.jpg.
        imageName = spot.getId() >= 0 ? "3.jpg" : "0.jpg";
        File imageFile = new File(
                this.context.getExternalFilesDir(null) + "/." + spot.getId() + "/" + imageName);
        Picasso.with(this.context)
                .load(imageFile)
                .config(Bitmap.Config.RGB_565)
                .into(holder.themeImage);
        holder.themeName.setText(spot.getThemeName());
        // openThemePreview always receives 1 and false as its last two arguments from this row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) DownloadedThemesAdapter.this.context).openThemePreview(spot.getId(), spot.getThemeName(), 1,
                        false);
            }
        });

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DownloadedThemesAdapter.this.context)
                        .setTitle("Delete theme")
                        .setMessage("Do you want really want to delete this theme?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((MainActivity) DownloadedThemesAdapter.this.context).deleteTheme(spot.getId(), true);
                                // position was captured at bind time. notifyDataSetChanged then
                                // rebinds every row, not only this one.
                                spots.get(position).setDownloaded(false);
                                deleteListener.onThemeDelete(spot.getId());
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Choosing no does nothing beyond closing the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return this.spots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes ListItemViewHolder.
        bindHolder((ListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
