/*
 * Base activity whose helpers the picture screens share. Subclasses call attachActivity, setupAds
 * and setScreenReady(true) in onCreate. runAction then puts an interstitial before an action
 * unless ad-free time stored in preferences is still left. shareImage, replaceFragment and the
 * dialog helper build on the attached activity. shareImage scans the file with the media scanner,
 * turns it into a content or file URI and, on the UI thread, starts a wallpaper chooser or a send
 * intent, while event tracking and ad-load results only go to ErrorLogger.
 */
package com.valratro.fivexdesigns;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.valratro.fivexdesigns.dialog.DialogHelper;
import com.valratro.fivexdesigns.util.AppUtils;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.RequestCodes;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.io.File;

/**
 * Base of the app's screens: the current activity, dialogs, the storage permission, the
 * interstitial shown before some actions, event logging, and the picture hosts' share and
 * fragment helpers.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Log tag for every ErrorLogger line here; it stays the base class's name even in subclasses.
     */
    private String tag = LocalBaseActivity.class.getSimpleName();
    /**
     * Made at instance creation on the main thread with the no-argument constructor, so it posts
     * to the main looper.
     */
    public Handler handler = new Handler();
    public DialogHelper dialogHelper = new DialogHelper();
    /**
     * Null until a subclass calls attachActivity; shareImage relies on it for the network check,
     * the alert and the FileProvider URI.
     */
    private AppCompatActivity currentActivity;
    /**
     * Stays false until a subclass calls setScreenReady(true); while it is false, runAction skips
     * the interstitial.
     */
    private boolean screenReady = false;
    /**
     * Created once in setupAds. Before that it is null, so runAction runs actions directly and
     * updateAdState does nothing.
     */
    private StartAppAd interstitialAd;

    /**
     * Must be called before shareImage, which reads the attached activity rather than its own
     * activity parameter for some steps.
     */
    public void attachActivity(AppCompatActivity activity) {
        currentActivity = activity;
    }

    public AppCompatActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Always this activity, unlike getCurrentActivity, which returns whatever was last attached.
     */
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Gates only the interstitial in runAction; actions still run while the screen is not ready.
     */
    public void setScreenReady(boolean ready) {
        screenReady = ready;
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; reading is not checked on its own.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back through onRequestPermissionsResult with this same requestCode, so
     * callers need a code they can recognize there.
     */
    public void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * adType 0 runs the action at once. Any other type first shows the loaded interstitial when the
     * screen is ready and no rewarded ad-free time is left, and runs the action once the ad closes
     * or cannot show.
     */
    public void runAction(final Runnable action, int adType) {
        // Any one of these conditions skips the ad. For example, adType 1 with a ready ad but an
        // open ad-free window runs the action at once and asks for no reload.
        if (adType == 0 || !screenReady || interstitialAd == null || !interstitialAd.isReady() || isAdFree()) {
            action.run();
            return;
        }
        // From here the action is deferred to the listener, so it runs after runAction has
        // returned; callers must not expect its effects right after the call.
        interstitialAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                // The action runs first, and then a new interstitial is requested with reload
                // true, so a fresh ad is loaded even if the SDK still reports one as ready.
                action.run();
                updateAdState(true);
            }

            @Override
            public void adDisplayed(Ad ad) {
                // Display and click only produce log lines through trackEvent.
                trackEvent("StartApp", "INTERSTITIAL IMPRESSION");
            }

            @Override
            public void adClicked(Ad ad) {
                trackEvent("StartApp", "INTERSTITIAL CLICKED");
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                // A failed display still runs the action but asks for no new ad; the next
                // runAction finds none ready until setupAds or updateAdState loads one.
                action.run();
            }
        });
    }

    /**
     * True while the minutes earned with rewarded videos, counted from the last reward, last.
     */
    private boolean isAdFree() {
        // Both values are read from preferences on every call, with 0 as the default when they
        // were never written.
        long rewardedAt = AppUtils2.getPrefLong(this, "rewarded_video_ad_previous_load_add_timemills", 0L);
        long adFree = AppUtils2.getPrefLong(this, "rewarded_video_ad_impressions_interval_temp", 0L);
        // Example: a reward at 1,000,000 ms with a 600,000 ms window, checked at 1,300,000 ms,
        // gives 300,000 < 600,000, so ads are skipped. With both defaults the difference is never
        // below 0, so the result is false.
        return System.currentTimeMillis() - rewardedAt < adFree;
    }

    public void setupAds() {
        // Repeated calls keep the existing ad object.
        if (interstitialAd == null) {
            interstitialAd = new StartAppAd(this);
        }
        // With reload false, a load starts only if no ad is ready yet.
        updateAdState(false);
    }

    /**
     * Loads the interstitial when reload is asked for or none is ready yet.
     */
    public void updateAdState(boolean reload) {
        // A null ad, before setupAds has run, makes this a no-op; with reload false an ad that is
        // already loaded is kept.
        if (interstitialAd != null && (reload || !interstitialAd.isReady())) {
            interstitialAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    // Load results are only logged; runAction learns whether an ad is ready from
                    // isReady at the moment it is called.
                    ErrorLogger.log(tag, "interstitial loaded");
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    ErrorLogger.log(tag, "interstitial failed to load");
                }
            });
        }
    }

    /**
     * A default request with no targeting or extras.
     */
    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Events are only written to the log; this code sends them nowhere else.
     */
    public void trackEvent(String category, String action) {
        ErrorLogger.log(tag, "event " + category + ": " + action);
    }

    /**
     * Like trackEvent, this only writes a log line.
     */
    public void logLevelAchieved(String level) {
        ErrorLogger.log(tag, "level achieved: " + level);
    }

    /**
     * Shares the image file at mediaPath or sets it as wallpaper. The value of target picks the
     * route. "set_wallpaper" (any case) opens an ATTACH_DATA chooser, any other non-empty value is
     * the target package of an ACTION_SEND, and null or empty lets the system resolve the send.
     * When offline, only an alert is shown; when mediaPath is not a regular file, nothing happens.
     */
    public void shareImage(Activity activity, String mediaPath, String target) {
        // Uses the attached activity, not the activity parameter, so attachActivity must already
        // have run.
        if (!AppUtils2.isNetworkAvailable(getCurrentActivity())) {
            dialogHelper.showAlert(getCurrentActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        // Ad type 0 means this lambda runs synchronously on the calling thread before shareImage
        // returns.
        runAction(() -> {
            try {
                File content = new File(mediaPath);
                // A missing path or a directory skips everything with no toast and no log.
                if (content.isFile()) {
                    // The mime type is the text after the last dot, so "/a/pic.jpg" gives
                    // "image/jpg". With no dot, lastIndexOf returns -1 and substring throws, which
                    // ends in the catch below and its failure toast.
                    String mimeType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");
                    ErrorLogger.logDebug(tag, "mediaPath mimeType : " + mimeType);
                    // The scan callback is not tied to the main thread, so the intents below are
                    // started through runOnUiThread.
                    MediaScannerConnection.scanFile(activity, new String[]{content.toString()},
                            new String[]{mimeType}, (path, uri) -> {
                                Uri picUri;
                                try {
                                    // When the scanner reports no URI, one is built from the file
                                    // itself.
                                    if (uri == null) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            picUri = FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".provider", content);
                                        } else {
                                            picUri = Uri.fromFile(content);
                                        }
                                    } else {
                                        picUri = uri;
                                    }
                                    activity.runOnUiThread(() -> {
                                        ErrorLogger.logDebug(tag, "picUri : " + picUri);
                                        ErrorLogger.logDebug(tag, "picPath : " + path);
                                        // The extension is taken again from the path the scanner
                                        // reports, not from mediaPath.
                                        String extension = path.substring(path.lastIndexOf(".")).replace(".", "");
                                        ErrorLogger.logDebug(tag, "picUri extension : " + extension);
                                        // A null target fails the first check, so it always goes
                                        // to the send branch.
                                        if (target != null && target.length() != 0 && target.equalsIgnoreCase("set_wallpaper")) {
                                            // The URI is given both as data and in the mimeType
                                            // extra, with read and write grants so the receiving
                                            // app can open it.
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picUri, "image/" + extension);
                                            intent.putExtra("mimeType", "image/" + extension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                            Intent chooser = Intent.createChooser(intent, "Set as:");
                                            // The chooser is started only if some activity
                                            // resolves. Otherwise the same URI is opened with
                                            // ACTION_VIEW so a viewer still appears.
                                            boolean canResolveIntent = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                                            if (canResolveIntent) {
                                                // The result returns to the passed activity's
                                                // onActivityResult under RequestCodes.SHARE_IMAGE,
                                                // the same code every route here uses.
                                                activity.startActivityForResult(chooser, RequestCodes.SHARE_IMAGE);
                                            } else {
                                                Intent viewIntent = new Intent();
                                                viewIntent.setAction(Intent.ACTION_VIEW);
                                                viewIntent.setDataAndType(picUri, "image/" + extension);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(viewIntent, RequestCodes.SHARE_IMAGE);
                                            }
                                        } else {
                                            try {
                                                // Any non-null target other than com.whatsapp,
                                                // including an empty string, also gets the caption
                                                // on the clipboard. A clipboard failure is logged
                                                // and the share still goes ahead.
                                                if(target != null && !target.equalsIgnoreCase("com.whatsapp")) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppUtils.getShareCaption(activity));
                                                    clipboard.setPrimaryClip(clip);
                                                    dialogHelper.showMessage(activity, activity.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                ErrorLogger.logException(e);
                                            }

                                            // Example: target "com.example.app" copies the caption
                                            // and sends only to that package; target "" copies the
                                            // caption and lets the system resolve the send; null
                                            // skips both the copy and the package.
                                            if (target != null && target.length() != 0) {
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                // The caption goes with the image as EXTRA_TEXT, on
                                                // top of any clipboard copy made above.
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareCaption(activity));
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                shareIntent.setType("image/" + extension);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                // Limits the send to the named package. No chooser
                                                // is shown for this path.
                                                shareIntent.setPackage(target);
                                                activity.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                                            } else {
                                                // No package is set here, so the system decides
                                                // which app handles the send.
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareCaption(activity));
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                shareIntent.setType("image/" + extension);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                                            }
                                        }

                                    });

                                } catch (Exception e) {
                                    // Reached when building the URI fails; this callback runs off
                                    // the main thread, so the toast is posted through
                                    // runOnUiThread.
                                    ErrorLogger.logException(e);
                                    activity.runOnUiThread(() -> dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image)));
                                }

                            });
                }

            } catch (Exception e) {
                // Runs on the calling thread, because ad type 0 ran the lambda synchronously, so
                // the toast needs no thread switch.
                ErrorLogger.logException(e);
                dialogHelper.showMessage(activity, activity.getString(R.string.msg_fail_to_load_image));
            }

        }, 0);

    }

    /**
     * Each call adds a new back-stack entry named fragmentTag, so repeated navigation stacks
     * duplicates. Animations are given in the order enter, exit, pop-enter, pop-exit. A failed
     * transaction is only printed, and the current screen stays.
     */
    public void replaceFragment(final Fragment fragment, final String fragmentTag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            // The container id must exist in the layout the subclass passed to setContentView.
            transaction.replace(R.id.fragment_container, fragment, fragmentTag);
            transaction.addToBackStack(fragmentTag);
            // The commit is queued, not run at once; after onSaveInstanceState it throws
            // IllegalStateException, which lands in the catch.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
