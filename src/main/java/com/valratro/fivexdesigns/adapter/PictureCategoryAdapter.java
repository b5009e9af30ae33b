/*
 * Renders picture categories as rows that pair an HTML-formatted title with an optional thumbnail.
 * setItems replaces the list and refreshes all rows. Each bind tags the title and the row
 * container with the item and sets the title's typeface from AppUtils2, using the activity passed
 * in at construction. It starts an ImageLoader fetch only when the category has a non-empty image
 * URL; otherwise it only hides the spinner. A tap on the row container, not on the image, resolves
 * the adapter position to its PictureCategoryData for the registered listener.
 */
package com.valratro.fivexdesigns.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.PictureCategoryData;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;

public class PictureCategoryAdapter extends RecyclerView.Adapter<PictureCategoryAdapter.PictureCategoryViewHolder> {

    private ArrayList<PictureCategoryData> items;
    private PictureCategoryClickListener listener;

    /**
     * Used on each bind to look up the title typeface through AppUtils2.
     */
    private Activity activity;
    private ImageLoader imageLoader;

    public PictureCategoryAdapter(Activity activity, ImageLoader imageLoader) {
        this.items = new ArrayList<>();
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given categories into the adapter's own list and redraws every row. A null
     * argument throws from addAll after the list has been cleared.
     */
    public void setItems(ArrayList<PictureCategoryData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PictureCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture_category, parent, false);
        return new PictureCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PictureCategoryViewHolder holder, int position) {
        try {
            // The title and container carry their item as a tag, so code holding only one of those
            // views can get back the bound PictureCategoryData.
            holder.titleView.setTag(items.get(position));
            // Html.fromHtml with a mode flag exists only from API 24 (N). Older releases use the
            // one-argument form, whose parsing matches FROM_HTML_MODE_LEGACY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.titleView.setText(Html.fromHtml(items.get(position).category_name, Html.FROM_HTML_MODE_LEGACY));
            else
                holder.titleView.setText(Html.fromHtml(items.get(position).category_name));
            holder.titleView.setTypeface(AppUtils2.getTypeface(activity));
            holder.container.setTag(items.get(position));
            // The gradient is a background drawn behind the image. When the bitmap is null,
            // because no URL is set or a load fails, the row shows the gradient instead of an
            // empty box.
            holder.thumbnailView.setBackgroundResource(R.drawable.bg_gradient);
            holder.thumbnailView.setImageBitmap(null);
            // Both a null URL and a zero-length URL skip the loader, so such a category gets only
            // the gradient and no spinner.
            if (items.get(position).category_image_url != null && items.get(position).category_image_url.length() > 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                imageLoader.displayImage(items.get(position).category_image_url, holder.thumbnailView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                // No loader callback runs in this branch, so the spinner has to be hidden here or
                // it would stay visible from a recycled row.
                holder.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Failures here are only printed to the stack trace. The other adapters send them to
            // ErrorLogger.
            e.printStackTrace();
        }
    }

    public void setListener(PictureCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface PictureCategoryClickListener {
        void onCategorySelected(PictureCategoryData item);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a category's id changes when setItems reorders the list.
        return position;
    }

    /**
     * Holds the title, container, thumbnail and spinner of one row, and reads the adapter's fields
     * as an inner class.
     */
    class PictureCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout container;
        private ImageView thumbnailView;
        private ProgressBar progressBar;


        private PictureCategoryViewHolder(View itemView) {

            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_picture_category);
            container = (LinearLayout) itemView.findViewById(R.id.lay_picture_category);
            // Clicks are taken on the container view rather than on the thumbnail. clickListener
            // is set by a field initializer that runs before this body, so it is not null here.
            container.setOnClickListener(clickListener);
            thumbnailView = (ImageView) itemView.findViewById(R.id.img_picture_category);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_bar_picture_category);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition reflects the list as it is now, so the category handed over
                // matches the tapped row even after the list has changed.
                int pos = getAdapterPosition();
                if (listener != null)
                    listener.onCategorySelected(items.get(pos));
            }
        };
    }
}
