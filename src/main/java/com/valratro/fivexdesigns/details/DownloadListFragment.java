package com.valratro.fivexdesigns.details;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valratro.fivexdesigns.DownloadActivity;
import com.valratro.fivexdesigns.adapter.DownloadAdapter;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.valratro.fivexdesigns.drawable.LoadingSpinnerDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.StorageUtils;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the downloaded picture paths. Loading runs off the main thread while a progress dialog
 * shows. A label appears when nothing was found.
 */
public class DownloadListFragment extends Fragment{
    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private Dialog progressDialog;
    private DialogHelper toaster = new DialogHelper();
    private ArrayList<String> mDownloadedFiles = new ArrayList<>();
    private TextView emptyView;

    /**
     * The dialog is built once and reused, so repeated calls never stack several dialogs. Any
     * exception is logged rather than thrown, so the progress UI never breaks loading.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null) {
                    // getActivity() must be non-null. A null throws here and is only logged, and no
                    // dialog is shown.
                    progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(R.layout.custom_dialog_progress);
                    // Not cancelable, so the user cannot dismiss it while the file list is still
                    // being read.
                    progressDialog.setCancelable(false);
                    Window window = progressDialog.getWindow();

                    if (window != null) {
                        // Fully transparent, so only the custom layout is visible and not the
                        // default dialog frame.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tvMsg = window.findViewById(R.id.txt_message);
                        tvMsg.setText(getString(R.string.loading));
                        ProgressBar progress = window.findViewById(R.id.custom_progress);
                        progress.setIndeterminateDrawable(new LoadingSpinnerDrawable());
                    }

                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Closes a progress dialog still showing, then releases the list, the adapter rows and
            // the attached views before super.onDestroy(). Failures are only printed, so
            // super.onDestroy() always runs.
            showProgress(false);
            mDownloadedFiles.clear();
            adapter.clear();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_list, container, false);

        // Must come before the adapter is built, because the adapter takes imageLoader. If
        // getInstance() throws, the adapter receives null.
        initImageLoader();

        recyclerView = view.findViewById(R.id.list_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(Objects.requireNonNull(getActivity()), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new DownloadAdapter(imageLoader);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        adapter.setListener(path -> {
            // Null or empty paths are ignored. A missing file shows a message instead of opening.
            // Opening happens only when getActivity() is a DownloadActivity.
            if (path != null && path.length() != 0) {
                if (StorageUtils.fileExists(path)) {
                    if (Objects.requireNonNull(getActivity()) instanceof DownloadActivity) {
                        ((DownloadActivity) Objects.requireNonNull(getActivity())).openPicture(path);
                    }
                } else {
                    toaster.showMessage(Objects.requireNonNull(getActivity()), getString(R.string.msg_picture_not_exist_in_memory_card));
                }
            }
        });

        emptyView = view.findViewById(R.id.txt_no_download);
        // Hidden until loading finishes, so the "no download" label does not flash before the list
        // is known.
        emptyView.setVisibility(View.GONE);

        // Each view creation starts a new load, and that load resets the list in onPreExecute.
        new DownloadLoadTask().execute();

        return view;
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public static String getFragmentTag(){
        return "DownloadListFragment";
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadLoadTask extends AsyncTask<Void, Void, Void> {
        // Filled off the main thread and handed to the shown list in onPostExecute, so a task
        // still running from an earlier view never adds to the list of a later one.
        private final ArrayList<String> found = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread. On failure the list stays as far as it was filled, often
            // empty, so the empty label is shown.
            try {
                found.addAll(StorageUtils.getDownloadedFiles(Objects.requireNonNull(getActivity())));
            } catch (Exception ex){
                ErrorLogger.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the background fill.
            mDownloadedFiles.clear();
            showProgress(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDownloadedFiles.clear();
            mDownloadedFiles.addAll(found);
            showProgress(false);
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        if (mDownloadedFiles != null && mDownloadedFiles.size() > 0) {
            if(emptyView.getVisibility() == View.VISIBLE){
                emptyView.setVisibility(View.GONE);
            }
            // The adapter receives the same list object that the task's result was copied into.
            adapter.setPaths(mDownloadedFiles);
        } else {
            if(mDownloadedFiles != null){
                // An empty list is still passed, so rows from an earlier load are cleared.
                adapter.setPaths(mDownloadedFiles);
            }

            if(emptyView.getVisibility() == View.GONE){
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
