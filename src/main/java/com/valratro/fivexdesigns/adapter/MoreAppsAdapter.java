/*
 * Lists other apps as icon thumbnails in a RecyclerView, loading each icon from its app_icon_url
 * through the shared ImageLoader while a spinner shows on that row. setItems replaces the whole
 * list and refreshes every row. A tap on an icon maps the row's adapter position back to its
 * MoreAppData and hands it to the listener set with setListener. Binding and setItems have no
 * try/catch here, so their exceptions reach the caller.
 */
package com.valratro.fivexdesigns.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppViewHolder> {

    /**
     * Only the constructor assigns this list; setItems and clear change it in place, and click
     * handling indexes into it by adapter position.
     */
    private ArrayList<MoreAppData> items;
    private MoreAppClickListener listener;

    private ImageLoader imageLoader;

    public MoreAppsAdapter(ImageLoader imageLoader) {
        this.items = new ArrayList<>();
        this.imageLoader = imageLoader;
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the caller's entries, so later edits to the caller's list are not seen until setItems
     * is called again. A null argument makes addAll throw after the list has already been cleared.
     */
    public void setItems(ArrayList<MoreAppData> items) {

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MoreAppViewHolder holder, int position) {
        // Blanks the recycled view first, so an icon from an earlier row does not show while the
        // new URL loads.
        holder.thumbnail.setImageResource(0);
        holder.thumbnail.setImageBitmap(null);
        holder.progressBar.setVisibility(View.VISIBLE);
        // The URL goes to the loader unchanged, and the loader chooses how to fetch it by its
        // scheme.
        imageLoader.displayImage(items.get(position).app_icon_url, holder.thumbnail, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Every terminal callback hides the spinner, so it is hidden whether the load is
                // cancelled, fails or completes.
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
    }

    public void setListener(MoreAppClickListener listener) {
        this.listener = listener;
    }

    public interface MoreAppClickListener {
        void onMoreAppSelected(MoreAppData item);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when setItems moves it to a different
        // place in the list.
        return position;
    }

    class MoreAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ProgressBar progressBar;


        private MoreAppViewHolder(View itemView) {

            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_more_apps);
            // clickListener comes from a field initializer, which runs before this constructor
            // body, so it is already set here.
            thumbnail.setOnClickListener(clickListener);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_bar_more_apps);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current place in the list. Unlike the
                // position passed to onBindViewHolder, it follows later changes to the list.
                int pos = getAdapterPosition();
                if (listener != null)
                    listener.onMoreAppSelected(items.get(pos));
            }
        };
    }
}
