package com.valratro.fivexdesigns.details;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valratro.fivexdesigns.DownloadActivity;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.StorageUtils;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.io.File;

public class DownloadDetailsFragment extends Fragment {
    /**
     * Set in onCreateView by initImageLoader. It is used both to display the image and to drop its
     * cache entries in confirmDelete.
     */
    private ImageLoader imageLoader;
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * The confirmation dialog currently owned by this fragment. dismissDialog closes it and nulls
     * it before a new one is built.
     */
    private AlertDialog dialog;
    /**
     * Raw file path from the arguments. Null when the argument was missing, because onCreate then
     * only backs out.
     */
    private String imagePath;
    /**
     * Created in onCreateView before loading starts, so onLoadingComplete can always reach it.
     */
    private PhotoViewAttacher zoomHelper;
    /**
     * One listener for all six buttons, dispatched on view id. The three app-specific shares first
     * check that the target package is installed, and show a message instead when it is not. The
     * plain share and set-as buttons go straight to shareImage.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.img_share_whats_app:
                    if (AppUtils2.isAppInstalled(getActivity(), "com.whatsapp"))
                        shareImage(imagePath, 3);
                    else dialogHelper.showMessage(getActivity(),
                            getString(R.string.msg_install_application_first));
                    break;
                case R.id.img_share_facebook:
                    if (AppUtils2.isAppInstalled(getActivity(), "com.facebook.katana"))
                        shareImage(imagePath, 5);
                    else dialogHelper.showMessage(getActivity(),
                            getString(R.string.msg_install_application_first));
                    break;
                case R.id.img_share_insta_gram:
                    if (AppUtils2.isAppInstalled(getActivity(), "com.instagram.android"))
                        shareImage(imagePath, 4);
                    else dialogHelper.showMessage(getActivity(),
                            getString(R.string.msg_install_application_first));
                    break;
                case R.id.img_share:
                    shareImage(imagePath, 2);
                    break;
                case R.id.img_set_as:
                    shareImage(imagePath, 1);
                    break;
                // On this screen the download button carries the delete icon set in onCreateView,
                // so it opens the delete confirmation rather than downloading.
                case R.id.img_download:
                    confirmDelete(imagePath);
                    break;
                default:
                    break;
            }
        }
    };

    public static String getFragmentName() {
        return "DownloadDetailsFragment";
    }

    /**
     * Closes the dialog only if it is showing, then cancels it and clears the field. It does
     * nothing when no dialog is held, so it can be called before any dialog exists.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    // Asks for confirmation, then deletes the file and drops it from both caches.
    private void confirmDelete(final String path) {
        try {
            // Runs first so that an earlier dialog is closed before the field is overwritten by
            // the new one.
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_image_delete);
            builder.setMessage(R.string.msg_image_delete);
            builder.setCancelable(true);
            // The lambda parameter named dialog shadows the field, so this dismisses the interface
            // that was clicked, not the field.
            builder.setPositiveButton(R.string.btn_del, (dialog, which) -> {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                    // If the file is already gone, nothing is deleted and the screen stays open.
                    if (StorageUtils.fileExists(path)) {
                        File file = new File(path);
                        AppUtils2.deleteMediaFile(getActivity(), file);
                        try {
                            MemoryCacheUtils.removeFromCache("file:///" + path,
                                    imageLoader.getMemoryCache());
                            DiskCacheUtils.removeFromCache("file:///" + path,
                                    imageLoader.getDiskCache());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Leaves the screen because the image it shows no longer exists.
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            });
            // Kept in the field so a later dismissDialog call can close it.
            dialog = builder.create();
            dialog.show();
            // getButton returns null before show(), so the colours must be set after it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.bg_theme_system));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    ContextCompat.getColor(getActivity(), R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "image_path" argument the fragment backs out at once, and imagePath stays
        // null.
        if (getArguments() != null
                && getArguments().containsKey("image_path")) {
            imagePath = getArguments().getString("image_path");
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_download_details, container,
                false);
        initImageLoader();
        ((ImageView) rootView.findViewById(R.id.img_share_whats_app))
                .setOnClickListener(clickListener);
        ((ImageView) rootView.findViewById(R.id.img_share_facebook))
                .setOnClickListener(clickListener);
        ((ImageView) rootView.findViewById(R.id.img_share_insta_gram))
                .setOnClickListener(clickListener);
        ((ImageView) rootView.findViewById(R.id.img_share))
                .setOnClickListener(clickListener);
        ((ImageView) rootView.findViewById(R.id.img_set_as))
                .setOnClickListener(clickListener);
        ImageView img_download = (ImageView) rootView
                .findViewById(R.id.img_download);
        // Replaces the download icon with a delete icon. This is why the img_download id triggers
        // confirmDelete.
        img_download.setImageResource(R.drawable.icon_social_delete);
        img_download.setOnClickListener(clickListener);
        ImageView img_detailed = (ImageView) rootView
                .findViewById(R.id.img_download_details);
        final ProgressBar progressBar = (ProgressBar) rootView
                .findViewById(R.id.pg_bar_download_details);
        try {
            // Attaches pinch-zoom to the image view. CENTER_INSIDE keeps the whole image visible
            // before any zoom.
            zoomHelper = new PhotoViewAttacher(img_detailed);
            zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Clears both the resource and the bitmap so no earlier image shows while the new one
            // loads.
            img_detailed.setImageResource(0);
            img_detailed.setImageBitmap(null);
            progressBar.setVisibility(View.VISIBLE);
            // Loads the file asynchronously. The progress bar is shown on start and hidden on
            // failure, cancel or completion, so it never stays visible after loading ends.
            imageLoader.displayImage("file:///" + imagePath,
                    img_detailed, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String uri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                            // update makes the attacher measure the newly loaded bitmap. Resetting
                            // the scale to its minimum then shows the whole image.
                            zoomHelper.update();
                            zoomHelper.setScale(zoomHelper.getMinimumScale());
                        }
                    });
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return rootView;
    }

    // shareId: 1 set as wallpaper, 2 share, 3 WhatsApp, 4 Instagram, 5 Facebook.
    private void shareImage(String path, int shareId) {
        // The network check applies to every id, including set-as. Without a connection an alert
        // is shown and nothing is shared.
        if (!AppUtils2.isNetworkAvailable(getActivity())) {
            dialogHelper.showAlert(getActivity(),
                    getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available),
                    false);
            return;
        }

        // The work is done only when the host is DownloadActivity. The target string is
        // "set_wallpaper" for id 1, empty for 2, and a package name for 3 to 5. Any other id, or
        // another host activity, does nothing.
        if (getActivity() instanceof DownloadActivity) {
            if (shareId == 1)
                ((DownloadActivity) getActivity()).shareImage(getActivity(),
                        path, "set_wallpaper");
            else if (shareId == 2)
                ((DownloadActivity) getActivity()).shareImage(getActivity(),
                        path, "");
            else if (shareId == 3)
                ((DownloadActivity) getActivity()).shareImage(getActivity(),
                        path, "com.whatsapp");
            else if (shareId == 4)
                ((DownloadActivity) getActivity()).shareImage(getActivity(),
                        path, "com.instagram.android");
            else if (shareId == 5)
                ((DownloadActivity) getActivity()).shareImage(getActivity(),
                        path, "com.facebook.katana");
        }
    }

}
