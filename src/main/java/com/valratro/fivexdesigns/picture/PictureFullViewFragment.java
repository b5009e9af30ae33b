/*
 * Shows one picture full screen with pinch zoom, plus a row of action buttons. The picture arrives
 * as JSON under the "picture_data" argument. Each button goes through buttonClickListener to one
 * of three paths: sharePicture with a numeric share type, a delete confirmation, or an
 * image-search intent. When a downloaded file already exists, sharePicture hands its path straight
 * to the hosting PictureActivity. Otherwise preloadForShare fetches the download URL through the
 * shared ImageLoader, SaveImageTask writes the bitmap in the background, and shareQueuedPicture
 * finishes the same share and refreshes the download/delete icon. pictureData, imageLoader and
 * downloadImage are set in onCreate and onCreateView and read by every later handler.
 */
package com.valratro.fivexdesigns.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.objects.PictureData;
import com.android.objects.PictureQueue;
import com.valratro.fivexdesigns.PictureActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.valratro.fivexdesigns.urls.ImageUrls;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.RequestCodes;
import com.valratro.fivexdesigns.drawable.LoadingSpinnerDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.google.gson.Gson;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.io.File;

public class PictureFullViewFragment extends Fragment {

	private String logTag = PictureFullViewFragment.class.getSimpleName();
	/**
	 * Built on the first showProgress(true) and then reused; showProgress(false) hides it but
	 * keeps the instance.
	 */
	private Dialog progressDialog;


	private DialogHelper dialogHelper = new DialogHelper();

	private ImageLoader imageLoader;
	private PictureData pictureData ;
	private ImageView downloadImage ;
	/**
	 * Holds the latest delete confirmation so dismissConfirmDialog can close it before another one
	 * is built.
	 */
	private AlertDialog confirmDialog;
	/**
	 * Attached to the main image in onCreateView; the load listener calls update once the bitmap
	 * arrives so zoom bounds match it.
	 */
	private PhotoViewAttacher imageZoomer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the argument the fragment asks to go back, but onCreate keeps running with
		// pictureData left null, which onClick checks before doing anything.
		if(getArguments() != null && getArguments().containsKey("picture_data")){
			String json = getArguments().getString("picture_data");
			pictureData = new Gson().fromJson(json, PictureData.class);
		}else{
			getActivity().onBackPressed();
		}

		Activity activity = getActivity();

		if (activity instanceof PictureActivity) {
			// The flag is written before logging, so logLevelAchieved runs only on the first
			// creation that ever reaches here, never on later ones.
			if (!AppUtils2.getPrefBoolean(getActivity(),"mobile_level_achieved", false)) {
				AppUtils2.putPrefBoolean(getActivity(), "mobile_level_achieved",true);
                ((PictureActivity) activity).logLevelAchieved("Image Details");
            }
		}
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_picture_full_view, container, false);

		// Must run before displayImage below, which uses imageLoader.
		initImageLoader();
        ImageView share_whats_app = (ImageView)view.findViewById(R.id.img_share_whats_app) ;
		share_whats_app.setOnClickListener(buttonClickListener);

		ImageView share_facebook = (ImageView)view.findViewById(R.id.img_share_facebook) ;
		share_facebook.setOnClickListener(buttonClickListener);

		ImageView share_instagram = (ImageView)view.findViewById(R.id.img_share_insta_gram) ;
		share_instagram.setOnClickListener(buttonClickListener);

		ImageView share = (ImageView)view.findViewById(R.id.img_share) ;
		share.setOnClickListener(buttonClickListener);

        ImageView wallpaper = (ImageView)view.findViewById(R.id.img_set_as) ;
		wallpaper.setOnClickListener(buttonClickListener);

		ImageView imageSearch = (ImageView)view.findViewById(R.id.img_buy) ;
		imageSearch.setOnClickListener(buttonClickListener);

		downloadImage = (ImageView)view.findViewById(R.id.img_download) ;
		downloadImage.setOnClickListener(buttonClickListener);

		// Same rule as updateDownloadIcon: the download icon when no saved copy is reported, the
		// delete icon when one is.
		if (!AppUtils2.isPictureDownloaded(getActivity(), pictureData)) {
			downloadImage.setImageResource(R.drawable.icon_social_download);
		}else {
			downloadImage.setImageResource(R.drawable.icon_social_delete);
		}

		final ImageView imageView = (ImageView) view.findViewById(R.id.img_picture_details);
		final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.pg_bar_picture_details);

		try {
			imageZoomer = new PhotoViewAttacher(imageView);
			imageZoomer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Clears any earlier drawable so nothing stale shows while the new image loads.
			imageView.setImageResource(0);
			imageView.setImageBitmap(null);

			progressBar.setVisibility(View.VISIBLE);
			// Shows the display URL; sharing and saving use the separate download URL in
			// preloadForShare.
			imageLoader.displayImage(ImageUrls.getDisplayUrl(pictureData), imageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

					progressBar.setVisibility(View.VISIBLE);

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

					progressBar.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					progressBar.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					progressBar.setVisibility(View.GONE);
					// update makes the attacher re-measure the new drawable; setting the minimum
					// scale then starts the picture fully fitted inside the view.
					imageZoomer.update();
					imageZoomer.setScale(imageZoomer.getMinimumScale());

				}
			});

		} catch (Exception error) {
			// On failure the view is still returned, just without the loaded image.
			ErrorLogger.logException(error);
		}
		
		return view;
	}

	/**
	 * Needs network; otherwise only an alert is shown. The search URL carries the photo's
	 * source_url when it is non-empty, else its display URL, and is opened through
	 * activity.runAction so the result comes back to the activity under GOOGLE_IMAGE_SEARCH.
	 */
	private void openGoogleImageSearch(final PictureActivity activity, final PictureData photo) {

		if (!AppUtils2.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}
		try {

			activity.runAction(() -> {
				String google_url = "https://www.google.com/searchbyimage?client=webbrowser&rls=en&site=search&image_url=";
				if (photo.source_url != null && photo.source_url.length() != 0) {
					// Uri.encode escapes the whole address so its own '?', '=' and '&' become part
					// of the image_url value, e.g. "a?b=c" becomes "a%3Fb%3Dc".
					google_url += Uri.encode(photo.source_url);
				} else {
					 google_url += Uri.encode(ImageUrls.getDisplayUrl(photo));
				}

				Intent showIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(google_url));
				activity.startActivityForResult(showIntent, RequestCodes.GOOGLE_IMAGE_SEARCH);
			}, 0);

		} catch (Exception error) {
			ErrorLogger.logException(error);
		}
	}
	
	/**
	 * Any exception, for example from a detached fragment, is logged rather than thrown.
	 */
	@SuppressWarnings("deprecation")
	private void showProgress(boolean isShow) {

		try {
			if (isShow) {
		        if (progressDialog == null) {
		        	progressDialog = new Dialog(getActivity());
		        	progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);	
					progressDialog.setCancelable(false);
					Window window = progressDialog.getWindow();
					if (window != null) {
						// A transparent window background leaves only the custom layout visible.
						progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						final TextView txt_message = (TextView)window.findViewById(R.id.txt_message);
						txt_message.setText(getString(R.string.loading));
						ProgressBar custom_progress = (ProgressBar)window.findViewById(R.id.custom_progress);
	            		custom_progress.setIndeterminateDrawable(new LoadingSpinnerDrawable());
					}
					
		        }
		        if (!progressDialog.isShowing()) {
		        	progressDialog.show();
				}
			}else {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog.hide();
				}
			}
		} catch (Exception error) {
			ErrorLogger.logException(error);
		}
	}

	/**
	 * type_share codes: 0 download only, 1 set wallpaper, 2 share with an empty target package, 3
	 * to 5 share to a specific app package. The network check comes first, even when a saved copy
	 * exists.
	 */
	private void sharePicture(final PictureData photo, int type_share) {

		if (!AppUtils2.isNetworkAvailable(getActivity())) {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available), false);
			return;
		}

		if (AppUtils2.isPictureDownloaded(getActivity(),photo)) {

			String savedPath = AppUtils2.getDownloadedPath(getActivity(), photo);

			// With an empty or null path, or any type other than 1 to 5 (such as 0), this branch
			// does nothing. onClick sends 0 only when no saved copy is reported.
			if (savedPath != null && savedPath.length() > 0) {
				if (getActivity() instanceof PictureActivity) {
					PictureActivity activity = (PictureActivity)getActivity() ;
					if (type_share == 1) {
						activity.shareImage(getActivity(),savedPath, "set_wallpaper");
					}
					else if(type_share == 2){
						activity.shareImage(getActivity(),savedPath, "");
					}
					else if(type_share == 3){
						activity.shareImage(getActivity(),savedPath, "com.whatsapp");
					}
					else if(type_share == 4){
						activity.shareImage(getActivity(),savedPath, "com.instagram.android");
					}
					else if(type_share == 5){
						activity.shareImage(getActivity(),savedPath, "com.facebook.katana");
					}
				}
			}
			
		}else{

			// Carries the photo and share type through the asynchronous load and save so the share
			// can finish afterwards.
			PictureQueue pictureQueue = new PictureQueue() ;
			pictureQueue.photo = photo ;
			pictureQueue.share_type = type_share ;

			try {
				// If no storage path is available, nothing is loaded and the user sees no message.
				String path = AppUtils2.getStoragePath(getActivity(), true);
				if (path != null && path.length() != 0) {
					preloadForShare(pictureQueue);
				}
			} catch (Exception error) {
				ErrorLogger.logException(error);
			}
		}
	}

	/**
	 * Runs after SaveImageTask has written the file. It depends on getDownloadedPath now finding
	 * that file; if the path is empty, nothing is shared and the icon is not refreshed.
	 */
	private void shareQueuedPicture(final PictureQueue pictureQueue) {

		String sdcardPath = AppUtils2.getDownloadedPath(getActivity(), pictureQueue.photo);

		if (sdcardPath != null && sdcardPath.length() > 0) {

			ErrorLogger.logDebug("sdcardPath", sdcardPath);

			File file = new File(sdcardPath);

			// Registers the new file with the media store before it is passed on to other apps.
			AppUtils2.scanMediaFile(getActivity(),file);

			if (getActivity() instanceof PictureActivity) {
				PictureActivity activity = (PictureActivity)getActivity() ;
				if (pictureQueue.share_type == 1) {
					activity.shareImage(getActivity(),sdcardPath, "set_wallpaper");
				}
				else if(pictureQueue.share_type == 2){
					activity.shareImage(getActivity(),sdcardPath, "") ;
				}
				else if(pictureQueue.share_type == 3){
					activity.shareImage(getActivity(),sdcardPath, "com.whatsapp");
				}
				else if(pictureQueue.share_type == 4){
					activity.shareImage(getActivity(),sdcardPath, "com.instagram.android");
				}
				else if(pictureQueue.share_type == 5){
					activity.shareImage(getActivity(),sdcardPath, "com.facebook.katana");
				}else {
					dialogHelper.showMessage(getActivity(),
							getString(R.string.msg_downloaded_successfully));
				}
			}

			// The file now exists, so the button turns into the delete icon.
			updateDownloadIcon();
		}
	}

	private void initImageLoader(){

		try {
			imageLoader = ImageLoader.getInstance();
		} catch (Exception error) {
			ErrorLogger.logException(error);
		}
	}

	public static String getFragmentName() {
		return "PictureFullViewFragment";
	}

	private void confirmDelete(final PictureData photo) {
		
		try {
			
			// Closes an earlier confirmation so repeated taps never stack dialogs.
			dismissConfirmDialog();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			
			builder.setTitle(R.string.title_image_delete);
			builder.setMessage(R.string.msg_image_delete) ;
			builder.setCancelable(true);

            //delete button
            builder.setPositiveButton(R.string.btn_del,
                    (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (AppUtils2.isPictureDownloaded(getActivity(), photo)) {

                        String path = AppUtils2.getDownloadedPath(getActivity(), photo);

                        if (path != null && path.length() > 0) {

                            File file = new File(path);

                            // The file is deleted first, then any cache entry keyed by its
                            // absolute path is evicted so a cached copy is not shown again. The
                            // inner try keeps a cache failure from skipping updateDownloadIcon.
                            AppUtils2.deleteMediaFile(getActivity(), file);

                            try {
                                MemoryCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getMemoryCache());
                                DiskCacheUtils.removeFromCache(file.getAbsolutePath(), imageLoader.getDiskCache());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        updateDownloadIcon();
                    }
                }catch (Exception e){
                    ErrorLogger.logException(e);
                }

            });

            //cancel button
            builder.setNegativeButton(R.string.btn_cancel,
                    (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ErrorLogger.logException(e);

                    }
                }
            });
			confirmDialog = builder.create();
			confirmDialog.show();

			// getButton returns the buttons only after show(), so the colours are set after it.
			confirmDialog.getButton(
                    DialogInterface.BUTTON_POSITIVE).setTextColor(
                    ContextCompat.getColor(getActivity(),
                            R.color.bg_theme_system));

			confirmDialog.getButton(
							DialogInterface.BUTTON_NEGATIVE).setTextColor(
							ContextCompat.getColor(getActivity(),
									R.color.txt_light_gray));
			
		} catch (Exception error) {
			ErrorLogger.logException(error);
		}
	}
	
	/**
	 * Dismisses if showing, cancels, then drops the reference so the next confirmDelete starts
	 * fresh.
	 */
	private void dismissConfirmDialog() {

		try {
			if (confirmDialog != null) {
				if(confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
				confirmDialog.cancel();
				confirmDialog = null;
			}
		} catch (Exception error) {
			ErrorLogger.logException(error);
		}
	}
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Guards against the missing-argument case from onCreate.
			if (pictureData == null) {return;}

			switch (view.getId()) {
				case R.id.img_set_as: {
					sharePicture(pictureData, 1);
					break;
				}
				case R.id.img_share_whats_app: {
					// Each app-specific share first checks that its package is installed;
					// otherwise only a message is shown.
					if (AppUtils2.isAppInstalled(getActivity(), "com.whatsapp")) {
						sharePicture(pictureData, 3);
					} else {
						dialogHelper.showMessage(getActivity(),
								getString(R.string.msg_install_application_first));
					}
					break;
				}
				case R.id.img_share_facebook: {
					if (AppUtils2.isAppInstalled(getActivity(), "com.facebook.katana")) {
						sharePicture(pictureData, 5);
					} else {
						dialogHelper.showMessage(getActivity(),
								getString(R.string.msg_install_application_first));
					}
					break;
				}
				case R.id.img_share_insta_gram: {
					if (AppUtils2.isAppInstalled(getActivity(), "com.instagram.android")) {
						sharePicture(pictureData, 4);
					} else {
						dialogHelper.showMessage(getActivity(),
								getString(R.string.msg_install_application_first));
					}
					break;
				}
				case R.id.img_share: {
					sharePicture(pictureData, 2);
					break;
				}
				case R.id.img_download: {

					// The download button toggles: it asks to delete an existing copy, otherwise
					// it downloads with share type 0.
					if (AppUtils2.isPictureDownloaded(getActivity(), pictureData)) {
						confirmDelete(pictureData);
					} else {
						sharePicture(pictureData, 0);
					}
					break;
				}
				case R.id.img_buy: {
					// The host must be a PictureActivity here, or the cast throws
					// ClassCastException.
					openGoogleImageSearch((PictureActivity) getActivity(), pictureData);
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Called after a save or delete so the icon follows the current stored state.
	 */
	private void updateDownloadIcon() {
		if (!AppUtils2.isPictureDownloaded(getActivity(), pictureData)) {
			downloadImage.setImageResource(R.drawable.icon_social_download);
		}else {
			downloadImage.setImageResource(R.drawable.icon_social_delete);
		}
	}

	/**
	 * Loads the full download URL with no target view; the resulting bitmap goes to SaveImageTask,
	 * and the share finishes in shareQueuedPicture.
	 */
	private void preloadForShare(final PictureQueue pictureQueue) {

		String url = ImageUrls.getDownloadUrl(pictureQueue.photo);

		ErrorLogger.logDebug(logTag ,"url_path:" + url);

		// Evicting the URL from both caches makes loadImage fetch it again rather than reuse a
		// cached copy.
		MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, imageLoader.getDiskCache());

		imageLoader.loadImage(url,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						// The progress dialog stays up until a terminal path hides it: cancel,
						// failure, a null bitmap, or SaveImageTask.onPostExecute.
						showProgress(true);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

						showProgress(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {

						showProgress(false);
						dialogHelper.showMessage(getActivity(),
								getString(R.string.msg_no_images_found));

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {

						 if (loadedImage != null) {

							 // Saving runs in the task's background step; progress stays visible
							 // until onPostExecute.
							 new SaveImageTask(pictureQueue,loadedImage).execute();

						 } else {
							 showProgress(false);
							 dialogHelper.showMessage(getActivity(),
									 getString(R.string.msg_no_images_found));
						 }
					}
				});

	}

	/**
	 * Inner class, so it reads the fragment's getActivity(), showProgress and dialogHelper
	 * directly.
	 */
	@SuppressLint("StaticFieldLeak")
	private class SaveImageTask extends AsyncTask<String, Void, String> {

		private PictureQueue pictureQueue;
		private Bitmap bitmap;
		
		SaveImageTask(PictureQueue pictureQueue, Bitmap loadedImage) {
			this.pictureQueue = pictureQueue;
			this.bitmap = loadedImage;
		}

		@Override
		protected String doInBackground(String... params) {

			String savedPath = null;
			try {

				// Builds the name from a fixed prefix, the photo id and the name, e.g. id 42 and
				// name "sunset" give "Beauty Models_42_sunset". The extension "jpg" and quality
				// 100 are passed separately.
				String fileName = "Beauty Models" + "_"
						+ pictureQueue.photo.id + "_"
						+ pictureQueue.photo.name;

                //save this bitmap to storage
                if (this.bitmap != null) {
					try {
                        savedPath = AppUtils2.saveBitmap(getActivity(), this.bitmap, fileName, 100, "jpg");
                    } catch (Exception error) {
                        ErrorLogger.logException(error);
                    }
				}

			} catch (Exception error) {
				ErrorLogger.logException(error);
			}
			// Stays null when the bitmap is null or saving throws; onPostExecute reports that as a
			// failed save.
			return savedPath;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(String savedPath) {
			super.onPostExecute(savedPath);
			
			try {

				// Hidden first so every outcome below leaves the progress dialog closed.
				showProgress(false);

				if (savedPath != null && savedPath.length() != 0 ) {

					ErrorLogger.logDebug(logTag, "Wallpaper has been download successfully.");

					File file = new File(savedPath);

					// A non-empty path is not trusted alone: if no file is there, its media entry
					// is deleted and "no images found" is shown instead of sharing.
					if (file.exists()) {
						shareQueuedPicture(pictureQueue);
					} else {
						AppUtils2.deleteMediaFile(getActivity(), file);
						dialogHelper.showMessage(getActivity(), getString(R.string.msg_no_images_found));
					}

				} else {

					dialogHelper.showMessage(getActivity(),
							getString(R.string.msg_failed_to_save_image));
				}

			} catch (Exception error) {

				// Any exception while finishing is reported to the user as a failed save and
				// logged.
				dialogHelper.showMessage(getActivity(),
						getString(R.string.msg_failed_to_save_image));

				ErrorLogger.logException(error);
			}

		}
	}

}
