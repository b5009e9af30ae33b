/*
 * Shows local image files as thumbnails in a RecyclerView, with a spinner on each row until its
 * image has loaded. setPaths replaces the whole path list and refreshes every row.
 * onBindViewHolder turns each path into a file URI and hands it to the shared ImageLoader, whose
 * callbacks hide the spinner. A tap on a thumbnail maps the row's current adapter position back to
 * its path and passes that path to the listener registered with setListener.
 */
package com.valratro.fivexdesigns.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

    /**
     * Only the constructor assigns this list; setPaths and clear change it in place, so the click
     * handler reads the same list object the rows were bound from.
     */
    private ArrayList<String> paths;
    private DownloadClickListener listener;

    private ImageLoader imageLoader;

    public DownloadAdapter(ImageLoader imageLoader) {
        this.paths = new ArrayList<>();
        this.imageLoader = imageLoader;
        paths.clear();
    }

    public void clear() {
        this.paths.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the given paths into the adapter's own list, so later changes to the caller's list
     * are not seen. A null argument makes addAll throw after clear has run, so the exception is
     * logged and the list is left empty.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
            notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, final int position) {
        try {
            // A recycled holder can still show the previous row's image, so both the resource and
            // the bitmap are cleared before the new load starts.
            holder.thumbnail.setImageResource(0);
            holder.thumbnail.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file:///" + paths.get(position), holder.thumbnail, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                // Cancelled, failed and completed loads all hide the spinner, so it is hidden
                // however the load ends.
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
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void setListener(DownloadClickListener listener) {
        this.listener = listener;
    }

    public interface DownloadClickListener {
        void onPathSelected(String path);
    }

    /**
     * Row ids equal positions, so an item's id changes whenever setPaths moves it to a different
     * place in the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's thumbnail and spinner. As an inner class it reads the adapter's listener and
     * paths fields directly.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private ProgressBar progressBar;

        private DownloadViewHolder(View itemView) {

            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_download);
            // clickListener is set by a field initializer, which runs after super() and before
            // this constructor body, so it is not null when it is attached here.
            thumbnail.setOnClickListener(clickListener);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pg_bar_download);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                // Taps are ignored until setListener is called, and while the row has no position.
                if (listener != null && pos != RecyclerView.NO_POSITION)
                    listener.onPathSelected(paths.get(pos));
            }
        };
    }
}
