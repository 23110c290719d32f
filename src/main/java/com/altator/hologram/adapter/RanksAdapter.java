/*
 * Backs a ranked list of spots: each row is built from a recycled or newly inflated view whose
 * holder is kept in the view's tag. The row is then filled with the theme name, an HTML-styled "by
 * username" line, a count chosen by displayMode, a 1-based rank and a thumbnail that Picasso loads
 * from the server. setDisplayMode only stores the mode, so it affects rows bound after the change.
 */
package com.altator.hologram.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.data.LocationQueryJSON;
import com.network.ApiManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.altator.hologram.R;
import com.altator.hologram.utils.MLRoundedImageView;
import com.altator.hologram.utils.MyCustomBoldTextView;
import com.altator.hologram.utils.MyCustomTextView;

import java.util.List;

public class RanksAdapter extends ArrayAdapter<LocationQueryJSON.Spot> {

    private LayoutInflater inflater;
    /**
     * Starts at 0, so rows show downloads until setDisplayMode(1) is called.
     */
    private int displayMode;

    public RanksAdapter(Context context, int resource, List<LocationQueryJSON.Spot> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the six row views once per inflated row, so recycled rows skip the id lookups.
     */
    static class ViewHolder {
        @BindView(R.id.carThumbnail) MLRoundedImageView imageView;
        @BindView(R.id.carnameText) MyCustomBoldTextView feedCarname;
        @BindView(R.id.usernameText) MyCustomTextView username;
        @BindView(R.id.listPosition) MyCustomTextView listPositionText;
        @BindView(R.id.likesText) MyCustomBoldTextView likesCount;
        @BindView(R.id.whole_layout) RelativeLayout layout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * The tag set at inflation holds the holder. Binding runs on every call because a recycled
     * view still shows the previous row's data.
     */
    private View getRowView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_rank_spot, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindRow(holder, position);

        return convertView;
    }

    private void bindRow(ViewHolder holder, int position) {

        LocationQueryJSON.Spot feedItem = getItem(position);

        holder.feedCarname.setText(feedItem.getThemeName());

        // The name is HTML-escaped before it is embedded, so a name containing < or & shows
        // literally instead of changing the markup; String.valueOf turns a null name into "null".
        String usernameHtml = "<font color=#888888>by</font> <font color=#428bca><b>" + TextUtils.htmlEncode(String.valueOf(feedItem.getUsername())) + "</b></font>";
        holder.username.setText(Html.fromHtml(usernameHtml));

        // mode 1 shows likes, any other mode shows downloads
        if (displayMode == 1) {
            // Exactly one like gets the singular word, e.g. 1 gives "1 like" and 0 gives "0
            // likes".
            if (feedItem.getLikes() == 1)
                holder.likesCount.setText(feedItem.getLikes() + " like");
            else
                holder.likesCount.setText(feedItem.getLikes() + " likes");
        }
        else {
            holder.likesCount.setText(feedItem.getDownloads() + "   ");
        }
        // The position is 0-based, so the first row shows "1".
        holder.listPositionText.setText(position + 1 + "");

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. fit with centerCrop scales
        // the image to fill the view's size and crops the overflow.
        Picasso.with(getContext())
                .load(ApiManager.BASE_URL + "/full_themes/" + feedItem.getFolderName() + "/3.jpg")
                .config(Bitmap.Config.RGB_565)
                .fit()
                .centerCrop()
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getRowView(position, convertView, parent);
    }

    /**
     * Callers choose 1 for likes; any other value shows downloads.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
