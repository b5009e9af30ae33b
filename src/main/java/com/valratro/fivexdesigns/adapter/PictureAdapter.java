/*
 * Displays pictures as thumbnails in a RecyclerView. Each thumbnail is fetched by the shared
 * ImageLoader from a URL that ImageUrls.getImageUrl builds from the PictureData item. setItems
 * swaps in a new list and refreshes all rows. Binding clears the recycled view, shows a spinner
 * and starts the load, whose callbacks hide the spinner again. Binding errors are passed to
 * ErrorLogger instead of leaving onBindViewHolder. A tap maps the row's adapter position back to
 * its PictureData for the listener.
 */
package com.valratro.fivexdesigns.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.PictureData;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valratro.fivexdesigns.urls.ImageUrls;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

    /**
     * Only the constructor assigns this list; setItems and clear change it in place.
     */
    private ArrayList<PictureData> items;
    private PictureClickListener listener;

    private ImageLoader imageLoader;

    public PictureAdapter(ImageLoader imageLoader) {
        this.items = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the caller's entries into the adapter's own list and redraws every row. A null
     * argument throws from addAll after the old entries are gone.
     */
    public void setItems(ArrayList<PictureData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picture, parent, false);
        return new PictureViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PictureViewHolder holder, int position) {
        try {
            // Clears any image left from the view's previous row before the new load begins.
            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            // The URL comes from ImageUrls.getImageUrl. If that call throws, the catch below logs
            // it and the spinner set just above stays visible.
            imageLoader.displayImage(ImageUrls.getImageUrl(items.get(position)), holder.thumbnail, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // The cancelled, failed and completed callbacks all hide the spinner, so it
                    // only shows while a load is in progress.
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
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void setListener(PictureClickListener listener) {
        this.listener = listener;
    }

    public interface PictureClickListener {
        void onPictureSelected(PictureData item);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list is reordered.
        return position;
    }

    /**
     * Holds one row's views. As an inner class it reads the adapter's listener and items directly.
     */
    class PictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ProgressBar progressBar;


        private PictureViewHolder(View itemView) {

            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_picture);
            // clickListener comes from a field initializer, which runs after super() and before
            // this body, so it is not null when it is attached.
            thumbnail.setOnClickListener(clickListener);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_bar_picture);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the current adapter position, not the one from bind time, so the item
                // picked matches the row as it is now.
                int pos = getAdapterPosition();
                if (listener != null)
                    listener.onPictureSelected(items.get(pos));
            }
        };
    }
}
