/*
 * Serves as the app's start screen. onCreate sets up the ad SDKs and may clear the image caches.
 * It then either renders server data cached in the "last_responce_data" preference or posts
 * retryRunnable to refresh it. The refresh runs in order: retryRunnable checks the network,
 * fetchFcmToken looks up a Firebase instance token, and requestAppData posts once, guarded by
 * appDataRequested. AppDataResponseHandler caches a successful response and calls loadHomeData,
 * which reads settings from that cached data and fills the more-apps strip and the rewarded-video
 * button. Buttons, dialogs and the rewarded ad share the handler, the two request flags,
 * alertDialog, progressDialog and rewardedVideoAd, so each entry point clears pending work before
 * it starts its own.
 */
package com.valratro.fivexdesigns;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.reflect.TypeToken;
import com.valratro.fivexdesigns.urls.AdUnits;
import com.valratro.fivexdesigns.urls.ImageUrls;
import com.valratro.fivexdesigns.util.AppDataHelper;
import com.valratro.fivexdesigns.util.AppUtils;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.BackPressTimer;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.RequestCodes;
import com.valratro.fivexdesigns.adapter.MoreAppsAdapter;
import com.valratro.fivexdesigns.drawable.LoadingSpinnerDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home activity that shows the more-apps strip and shortcut buttons, using the handler,
 * dialogHelper, runAction and ad helpers inherited from LocalBaseActivity.
 */
public class SplashActivity extends LocalBaseActivity {
    private String logTag = SplashActivity.class.getSimpleName();
    /**
     * Replaced on every requestAppData call; the previous client's requests for this context are
     * cancelled first, so at most one data request from this field is in flight.
     */
    private AsyncHttpClient httpClient;
    private RecyclerView moreAppsList;
    private MoreAppsAdapter moreAppsAdapter;
    private ImageView shareView, feedbackView, videoAdsView, rateView, settingsView;
    private TextView picturesView, downloadsView;

    private ImageLoader imageLoader;
    /**
     * Built lazily on the first showProgress(true) and kept afterwards, so hiding and showing
     * again reuses the same dialog instead of stacking new ones.
     */
    private Dialog progressDialog;
    /**
     * Holds the one rate-us or video-offer dialog this class may show; each builder path calls
     * dismissAlertDialog before assigning it, so an older dialog is closed rather than left
     * orphaned.
     */
    private AlertDialog alertDialog;
    /**
     * Stays null until showRewardedVideo runs, and is set back to null when the ad closes; the
     * lifecycle callbacks and isRewardedVideoLoaded all check for null first.
     */
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Each tap first cancels a queued retryRunnable and closes the progress and alert dialogs, so
     * a delayed data fetch or an old dialog cannot pop up over the screen being opened.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cleanup has its own try block: if it throws, the error is logged and the tap is
            // still dispatched below.
            try {
                handler.removeCallbacks(retryRunnable);
                showProgress(false);
                dialogHelper.dismissAll();
                dismissAlertDialog();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // Views are matched by identity against the fields assigned in onCreate; a view that
            // matches none of them gets only the cleanup above.
            if (v == downloadsView) {
                openDownloads();
            } else if (v == picturesView) {
                openPictures();
            } else if (v == rateView) {
                requestRateUs();
            } else if (v == shareView) {
                shareApp();
            } else if (v == feedbackView) {
                sendFeedback();
            } else if (v == videoAdsView) {
                showVideoAdDialog();
            } else if (v == settingsView) {
                openSettings();
            }
        }
    };
    /**
     * Can be called whether or not a dialog exists; the field is cleared afterwards, so a second
     * call does nothing.
     */
    private void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog.cancel();
                alertDialog = null;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Keeps the token the request was sent with, so onSuccess can decide whether to stamp the
     * cache as fresh.
     */
    private class AppDataResponseHandler extends AsyncHttpResponseHandler {
        private String fcmToken;

        AppDataResponseHandler(String fcmToken) {
            this.fcmToken = fcmToken;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Clearing appDataRequested lets the next fetchFcmToken run, such as the 2000 ms
            // retry, send the request again. Until then, any cached response is rendered so the
            // screen is not left empty.
            ErrorLogger.log(logTag, "error:" + error.getMessage());
            showProgress(false);
            appDataRequested = false;
            if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() != 0) {
                loadHomeData();
            }
        }

        @Override
        public void onFinish() {
            // The progress dialog is hidden here as well as in onFailure, so it goes away whatever
            // the outcome.
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The blocking progress dialog appears only on a first run with nothing cached; with
            // cached data the user keeps the already rendered screen while the refresh runs.
            if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() == 0) {
                showProgress(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The charset name comes from a string resource; an unsupported name throws, and
                // the catch below logs it and skips the update.
                String response = new String(responseBody, getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.lbl_utf8));
                if (response.length() > 0) {
                    ErrorLogger.log(logTag, "UpdateAppData length:" + response.length());
                    ErrorLogger.log(logTag, "UpdateAppData response:" + response);
                    Type type = new TypeToken<ResponseApp>() {}.getType();
                    Gson jsonParser = new Gson();
                    ResponseApp responseApp = jsonParser.fromJson(response, type);
                    if (responseApp != null) {
                        // A status code of 1 is the only path that replaces the cache. A null
                        // parse or any other code leaves both the stored data and the screen
                        // untouched.
                        if (responseApp.statuscode == 1) {
                            // The refresh timestamp is written only when a token was sent. A
                            // response fetched with an empty token is cached but not marked fresh,
                            // so the next launch refetches instead of using it.
                            if (fcmToken != null && fcmToken.length() != 0) {
                                Log.e(logTag, "UpdateAppData Try Complete With Fcm Token");
                                AppUtils2.putPrefString(getActivity(), "last_responce_update_date", "" + System.currentTimeMillis());
                            } else {
                                Log.e(logTag, "UpdateAppData Try Complete Without Fcm Token");
                            }
                            // The raw JSON is stored rather than the parsed object; loadHomeData
                            // and AppDataHelper read it back from preferences.
                            AppUtils2.putPrefString(getActivity(), "last_responce_data", response);
                            loadHomeData();
                        }
                    }
                } else {
                    // An empty body counts like a failure: the cache, if present, is shown and
                    // nothing is overwritten.
                    if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() != 0) {
                        loadHomeData();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

    }

    /**
     * Must run before the adapter is built in onCreate, because MoreAppsAdapter receives this
     * field; if getInstance throws, the adapter gets null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Posted from onCreate after 100 ms, from onActivityResult after 1000 ms and from
     * fetchFcmToken after 2000 ms. Removing itself first drops any other queued copy, so
     * overlapping posts lead to a single run.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(retryRunnable);
            ErrorLogger.log(logTag,
                    "FCM PackageName: " + getPackageName() + "\n" + "Token : "
                            + AppUtils2.getPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, ""));
            // When online the token lookup starts the data flow. When offline, cached data is
            // rendered if present; otherwise a connection alert is the only outcome.
            if (AppUtils2.isNetworkAvailable(getActivity())) {
                fetchFcmToken();
            } else {
                if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() != 0) {
                    loadHomeData();
                } else {
                    dialogHelper.showAlert(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                            getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    boolean fcmRequested = false, appDataRequested = false;
    /**
     * Both flags live for the life of the activity. After the first failed token lookup,
     * fcmRequested is set and one retry is posted 2000 ms later; a second failure finds the flag
     * set and posts nothing more. appDataRequested makes requestAppData run at most once, even
     * across that retry, unless that request fails: a failure clears it, so a later retry asks
     * again.
     */
    private void fetchFcmToken() {
        // The listener runs on task completion. fcmRequested becomes true here only when a
        // non-empty token came back and was stored, so an empty token or a failed task falls
        // through to the retry branch below.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                if (task.getException() != null) {
                    task.getException().printStackTrace();
                }
                ErrorLogger.log(logTag, "getInstanceId failed");
            } else {
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    // A failed lookup leaves any previously stored token in place, so the request
                    // below may still carry an older token from the preferences.
                    if (token.length() != 0) {
                        AppUtils2.putPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, token);
                        ErrorLogger.log(logTag,
                                "FCM PackageName: " + getPackageName() + "\n" + "Token : "
                                        + AppUtils2.getPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, ""));
                        fcmRequested = true;
                    }
                }
            }

            try {
                if (!fcmRequested) {
                    // Retry once after a short delay
                    Log.e(logTag, "RegID not find.");
                    // Setting the flag before posting caps retries at one. On the retry, a second
                    // failure finds the flag already true and only logs.
                    fcmRequested = true;
                    handler.removeCallbacks(retryRunnable);
                    handler.postDelayed(retryRunnable, 2000);
                } else {
                    Log.e(logTag, "RegID try completed.");
                }

                // On the first pass this runs even when the token lookup failed. For example, with
                // no stored token the request goes out with an empty string, its response is
                // cached without a timestamp, and the later retry does not resend unless that
                // request failed.
                if (!appDataRequested) {
                    appDataRequested = true;
                    requestAppData(AppUtils2.getPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, ""));
                }
            } catch (Exception exception) {exception.printStackTrace();}
        });
    }

    /**
     * Hides the button and shows progress while a new ad loads; the ad is displayed from
     * onRewardedVideoAdLoaded, not here. Each call installs a fresh listener on the instance it
     * gets.
     */
    public void showRewardedVideo() {
        showProgress(true);
        videoAdsView.setVisibility(View.GONE);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setUserId(AppUtils2.getUserId(getActivity()));

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                ErrorLogger.log(logTag,
                        " onRewardedVideo! getType: " + reward.getType() + " getAmount: " + reward.getAmount());
                // The button comes back after a reward so the offer can be taken again.
                videoAdsView.setVisibility(View.VISIBLE);
                trackEvent("ADM", "REWARDED VIDEO ADD CLICKED");
                // Each reward adds the base interval to the running total. For example, with a
                // base of 600000 and a total of 0, the total becomes 600000, then 1200000 after
                // the next reward. showVideoAdDialog reads the same sum to state the minutes.
                long rewarded_video_ad_impressions_interval = AppUtils2.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils2
                        .getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
                AppUtils2.putPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", rewarded_video_ad_impressions_interval);
                // The time of the last reward is stored next to the total; nothing in this class
                // reads it back.
                AppUtils2.putPrefLong(getActivity(), "rewarded_video_ad_previous_load_add_timemills", System.currentTimeMillis());
            }

            @Override
            public void onRewardedVideoAdOpened() {
                ErrorLogger.log(logTag, "onRewardedVideoAdOpened");
            }

            @Override  public void onRewardedVideoStarted() {
                ErrorLogger.log(logTag, "onRewardedVideoStarted");
            }

            @Override public void onRewardedVideoAdClosed() {
                ErrorLogger.log(logTag, "onRewardedVideoAdClosed");
                // Destroying and clearing the instance makes the next Watch tap fall into
                // showRewardedVideo and load a new ad, since isRewardedVideoLoaded then returns
                // false.
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy(getActivity());
                    rewardedVideoAd = null;
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // Progress shown by showRewardedVideo is hidden once the ad arrives.
                showProgress(false);
                ErrorLogger.log(logTag, "onRewardedVideoAdLoaded");
                trackEvent("ADM", "REWARDED VIDEO IMPRESSION");
                videoAdsView.setVisibility(View.VISIBLE);
                // The ad is shown as soon as it loads, so one tap on Watch both loads and plays
                // it.
                if (isRewardedVideoLoaded()) {
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int error) {
                // On failure the button stays hidden until the next loadHomeData decides again,
                // and the user is told that no video is available.
                showProgress(false);
                ErrorLogger.log(logTag, "onRewardedVideoAdFailedToLoad AdError:" + error);
                trackEvent("ADM", "Rewarded Video " + error);
                videoAdsView.setVisibility(View.GONE);
                dialogHelper.showMessage(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_no_video_desc));
            }

            @Override public void onRewardedVideoAdLeftApplication() {
                ErrorLogger.log(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoCompleted() {
                ErrorLogger.log(logTag, "onRewardedVideoCompleted");
            }
        });

        // The ad is loaded only when the instance reports it is not loaded yet; the unit id comes
        // from AdUnits and the request from the base class's buildAdRequest.
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(new AdUnits().getRewardedVideoUnitId(getActivity()), buildAdRequest());
        }
    }

    /**
     * Needs a network connection and shows the connection alert otherwise. The intent carries the
     * feedback address and a subject built from the developer and app names, and is started with
     * request code 108, which onActivityResult treats the same as settings and the privacy page.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils2.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);
                return;
            }

            String subject = "Feedback for " + AppUtils.getDeveloperName(getActivity()) + " "
                    + getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.app_name);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppUtils.getFeedbackEmail(getActivity())});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            PackageManager pm = getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo applicationInfo = null;
            // Prefer a Gmail client when one is installed
            for (ResolveInfo resolveInfo : activityList) {
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                // The loop does not stop at the first match, so the last matching activity in the
                // query result is the one targeted.
                if (packageName.endsWith(".gm") || className.toLowerCase().contains("gmail")) {
                    applicationInfo = resolveInfo;
                }
            }
            // With no match the intent keeps no explicit class and the system resolves it; if
            // nothing can handle it, the exception is logged by the catch.
            if (applicationInfo != null) {
                emailIntent.setClassName(applicationInfo.activityInfo.packageName, applicationInfo.activityInfo.name);
            }
            // The result code is shared by several screens; only the return itself matters,
            // because onActivityResult then calls updateAdState(false).
            startActivityForResult(emailIntent, 108);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Without storage permission this only asks for it; onRequestPermissionsResult calls this
     * method again with PERMISSION_DOWNLOAD once it is granted.
     */
    public void openDownloads() {
        if (hasStoragePermission()) {
            runAction(() -> startActivityForResult(new Intent(getActivity(), DownloadActivity.class), RequestCodes.REQUEST_DOWNLOAD), 2);
        } else {
            requestStoragePermission(RequestCodes.PERMISSION_DOWNLOAD);
        }
    }

    /**
     * The rate dialog appears only when online, since its positive button opens the store page.
     */
    public void requestRateUs() {
        try {
            if (!AppUtils2.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);
                return;
            } else {
                showRateUsDialog();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void openSettings() {
        try {
            // Launched through runAction, like downloads and pictures; returning with code 108
            // refreshes the ad state.
            runAction(() -> startActivityForResult(new Intent(getActivity(), SettingActivity.class), 108), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sharing is blocked offline with the same connection alert used by feedback and rating.
     */
    public void shareApp() {
        try {
            if (!AppUtils2.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), false);
                return;
            } else {
                AppUtils.shareAppLink(getActivity());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * One list owned by the activity and handed to the adapter; it is cleared and refilled on
     * every loadHomeData call and emptied in onDestroy.
     */
    private ArrayList<MoreAppData> moreAppDataList = new ArrayList<>();
    /**
     * Runs from the fresh-cache path in onCreate, from retryRunnable when offline with a cache,
     * and from each response-handler path that has data. The AppDataHelper loads come first
     * because the checks below read the preferences they fill.
     */
    public void loadHomeData() {
        try {
            // checkInstallerStore is called here only for the log line; its tracking event fires
            // at most once, so the second call below adds no event.
            boolean installerId = checkInstallerStore(getActivity());
            ErrorLogger.log(logTag, "verifyInstallerId:" + installerId);
            AppDataHelper.loadGeneralSettings(getActivity());
            AppDataHelper.loadAdSettings(getActivity());
            AppDataHelper.loadAdUnitIds(getActivity());
            AppDataHelper.loadMetaData(getActivity());

            // With show_progress set, the preference flag inside is turned off when the installer
            // is not one of the listed stores, or when it is but neither package checked by
            // checkFacebookInstalled exists. Without show_progress the flag is left as stored.
            if (AppUtils2.getPrefBoolean(getActivity(), "show_progress", false)) {
                if (!checkInstallerStore(getActivity())) {
                    if (AppUtils2.getPrefBoolean(getActivity(), "facebook_ad", false)) {
                        AppUtils2.putPrefBoolean(getActivity(), "facebook_ad", false);
                    }
                } else if (!checkFacebookInstalled(getActivity())) {
                    if (AppUtils2.getPrefBoolean(getActivity(), "facebook_ad", false)) {
                        AppUtils2.putPrefBoolean(getActivity(), "facebook_ad", false);
                    }
                }
            }
            moreAppDataList.clear();
            moreAppDataList.addAll(AppDataHelper.getMoreApps(getActivity()));
            // Both branches give the adapter the same list. Only visibility differs, and INVISIBLE
            // keeps the strip's layout space when the list is empty.
            if (moreAppDataList.size() > 0) {
                ErrorLogger.log(logTag, "moreAppDatas:" + moreAppDataList.size());
                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsList.setVisibility(View.VISIBLE);
            } else {
                moreAppsAdapter.setItems(moreAppDataList);
                moreAppsList.setVisibility(View.INVISIBLE);
            }
            // A pending retry is cancelled before the update dialog, so a queued fetch cannot run
            // and re-render behind it.
            if (AppDataHelper.isUpdateRequired(getActivity())) {
                handler.removeCallbacks(retryRunnable);
                dialogHelper.showUpdateDialog(getActivity());
            }
            if (AppUtils2.isNetworkAvailable(getActivity())) {
                // The button shows only if all hold: network available, the flag set, a non-empty
                // unit id, and add_data exactly 4. Any other add_data value, such as 0 or 3, hides
                // it.
                if (AppUtils2.getPrefBoolean(getActivity(), "check_google_rewarded_video_ad", false) && (new AdUnits()
                        .getRewardedVideoUnitId(getActivity())
                        .length() != 0) && AppUtils2.getPrefInt(getActivity(), "add_data", 0) == 4) {
                    videoAdsView.setVisibility(View.VISIBLE);
                } else {
                    videoAdsView.setVisibility(View.GONE);
                }
            } else {
                videoAdsView.setVisibility(View.GONE);
            }

            // Ads are set up on every load, so they pick up the settings loaded above.
            setupAds();
            updateAdState(true);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so only its two buttons close it.
     * The app name is passed as the format argument of both the title and message resources.
     */
    public void showRateUsDialog() {
        try {
            dismissAlertDialog();
            String title = String.format(getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.rate_us_title),
                    "" + getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.app_name));
            String body = String.format(getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.rate_us_desc),
                    "" + getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.app_name));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setCancelable(false);
            builder.setPositiveButton(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.btn_rate_us, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The dialog closes before the store opens, so it is gone when the user
                    // returns.
                    AppUtils.openPlayStore(getActivity(), getPackageName());
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            });

            builder.setNegativeButton(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.btn_remind_later, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            // Buttons exist only after show(), so this coloring must follow it.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat
                            .getColor(getActivity(), com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat
                            .getColor(getActivity(), com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * The message states how many minutes of benefit watching gives, taken from the same sum
     * onRewarded adds to.
     */
    public void showVideoAdDialog() {
        try {
            dismissAlertDialog();
            long rewarded_video_ad_impressions_interval = AppUtils2.getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval_temp", 0L) + AppUtils2
                    .getPrefLong(getActivity(), "rewarded_video_ad_impressions_interval", 0L);
            // toMinutes truncates: 1800000 ms (a total of 1200000 plus a base of 600000) gives 30,
            // while 90000 ms gives 1 and anything under 60000 gives 0.
            long minute = TimeUnit.MILLISECONDS.toMinutes(rewarded_video_ad_impressions_interval);
            String body = String.format(getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_view_video_desc),
                    "" + minute);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The formatted resource is parsed as HTML, so markup in it is rendered rather than
            // shown as text.
            builder.setMessage(Html.fromHtml(body));
            builder.setCancelable(true);

            builder.setPositiveButton(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.btn_watch_now, (dialog, which) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // An ad already loaded, for example one that loaded after its first show
                    // attempt, is shown directly; otherwise showRewardedVideo starts a new load
                    // and shows it when ready.
                    if (isRewardedVideoLoaded()) {
                        rewardedVideoAd.show();
                    } else {
                        showRewardedVideo();
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            });

            builder.setNegativeButton(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.btn_cancel, (dialog, which) -> {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat
                            .getColor(getActivity(), com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.color.bg_theme_system));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat
                            .getColor(getActivity(), com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.color.txt_light_gray));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Returns from the screens started with 108, the downloads code or the pictures code refresh
     * the ad state. Code 212 schedules retryRunnable after 1000 ms, which reruns the token and
     * data flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 108 || requestCode == RequestCodes.REQUEST_DOWNLOAD || requestCode == RequestCodes.REQUEST_PICTURE) {
            updateAdState(false);
        } else if (requestCode == 212) {
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving takes two presses within the 3000 ms window that the first press starts; the
        // first press only shows the exit toast.
        if (BackPressTimer.isPressedRecently()) {
            // RESULT_OK is set before finishing, so a caller that started this activity for a
            // result gets it.
            setResult(RESULT_OK);
            super.onBackPressed();
        } else {
            BackPressTimer.start(3000);
            Toast.makeText(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.exit_msg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: ad SDKs are configured before the layout, checkForUpdate runs before
        // the image loader is taken and the adapter is built, and the data decision comes last,
        // once every view it touches exists.
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        setContentView(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.layout.activity_splash);
        attachActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // The content-rating cap is applied to the global configuration before initialize, so
        // every later ad request carries it.
        RequestConfiguration.Builder builder =
                MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T);
        MobileAds.setRequestConfiguration(builder.build());

        MobileAds.initialize(getActivity(), initializationStatus -> {
            String status = initializationStatus.getAdapterStatusMap()
                    .keySet()
                    .toString();
            ErrorLogger.log(logTag, "initializationStatus:" + status);
        });

        // A notification launch only adds a log line and a tracking event; the screen behaves the
        // same otherwise.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                String notify_open = getIntent().getExtras().getString("notify_open");
                ErrorLogger.log(logTag, "notify_open::" + notify_open);
                trackEvent("notify_open", "Notification");
            }
        }

        // Runs first so that after a version change the cleared token forces the fetch path below.
        checkForUpdate();
        initImageLoader();
        // The album move is tried only with storage permission and while changeAlbumDirectory is
        // still at its default true; moveAlbumPictures then sets it false.
        if (hasStoragePermission()) {
            if (AppUtils2.getPrefBoolean(getActivity(), "changeAlbumDirectory", true)) {
                moveAlbumPictures();
            }
        }

        downloadsView = (TextView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_downloads);
        downloadsView.setOnClickListener(clickListener);

        picturesView = (TextView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_pictures);
        picturesView.setOnClickListener(clickListener);

        rateView = (ImageView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_rate);
        rateView.setOnClickListener(clickListener);

        shareView = (ImageView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_share);
        shareView.setOnClickListener(clickListener);

        feedbackView = (ImageView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_feedback);
        feedbackView.setOnClickListener(clickListener);

        settingsView = (ImageView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_settings);
        settingsView.setOnClickListener(clickListener);

        videoAdsView = (ImageView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.img_video_ads);
        videoAdsView.setOnClickListener(clickListener);
        // Hidden until loadHomeData decides whether rewarded video is offered.
        videoAdsView.setVisibility(View.GONE);

        moreAppsList = (RecyclerView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.list_more_apps);
        // Horizontal, non-reversed list for the more-apps strip.
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);

        // A tapped entry opens the installed app, or its store page when it is not installed; null
        // items are ignored.
        moreAppsAdapter.setListener(data -> {
            if (data != null) {
                try {
                    if (AppUtils2.isAppInstalled(getActivity(), data.package_name)) {
                        AppUtils.openApp(getActivity(), data.package_name);
                    } else {
                        AppUtils.openPlayStore(getActivity(), data.package_name);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });

        TextView privacyPolicyView = (TextView) findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.txt_privacy_policy);
        try {
            String ppTitle = getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.privacy_policy);
            final SpannableString content = new SpannableString(ppTitle);
            // The underline spans the whole title, from 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, ppTitle.length(), 0);
            privacyPolicyView.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The policy page opens in the in-app web view with code 108, so returning refreshes the
        // ad state like the other screens.
        privacyPolicyView.setOnClickListener(v -> {
            try {
                Intent iAppDetail = new Intent(getActivity(), WebViewActivity.class);
                iAppDetail.putExtra("web_url", AppUtils.getPrivacyPolicyUrl(getActivity()));
                startActivityForResult(iAppDetail, 108);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        });

        // Reuse the cached response while it is still within the update interval
        if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() != 0
                && AppUtils2.getPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, "").length() != 0) {
            // Without a stored timestamp the default "0" is used, so the difference is measured
            // from zero and is unlikely to fall under the interval.
            String last_update = AppUtils2.getPrefString(getActivity(), "last_responce_update_date", "0");
            String current_update = "" + System.currentTimeMillis();
            long hour_different = AppUtils2.getTimeDifference(last_update, current_update);
            ErrorLogger.log(logTag, "last_update:" + last_update);
            ErrorLogger.log(logTag, "current_update:" + current_update);
            ErrorLogger.log(logTag, "hour_different:" + hour_different);
            // The cache is used only when the difference is positive and below
            // last_update_data_interval (default 3600000). A difference of zero or less, such as
            // when the clock is earlier than the stored time, also triggers a refetch.
            if ((hour_different < AppUtils2.getPrefLong(getActivity(), "last_update_data_interval", 3600000L)) && hour_different > 0) {
                loadHomeData();
            } else {
                handler.removeCallbacks(retryRunnable);
                // The fetch starts from the handler 100 ms later rather than inline, after
                // onCreate has finished.
                handler.postDelayed(retryRunnable, 100);
            }
        } else {
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 100);
        }
    }

    /**
     * Pending retries are cancelled first so retryRunnable cannot run against a destroyed
     * activity. The two try blocks let list teardown run even if dialog or ad cleanup throws, and
     * super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(retryRunnable);
            showProgress(false);
            dialogHelper.dismissAll();
            dismissAlertDialog();
            if (rewardedVideoAd != null) {
                // rewardedVideoAd is destroyed but not set to null here.
                rewardedVideoAd.destroy(this);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        try {
            moreAppDataList.clear();
            moreAppsAdapter.clear();
            moreAppsList.removeAllViewsInLayout();
            // Detaching the adapter releases the list and its views together with the activity.
            moreAppsList.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the rewarded ad with the activity; onResume resumes it, and both do nothing if no
        // ad was created.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked directly instead of reading grantResults. If it is still
        // missing, nothing happens and the user must tap again.
        if (hasStoragePermission()) {
            try {
                ((MyApplication) getActivity().getApplicationContext()).onStoragePermissionGranted();
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // The request code tells which screen asked, and that screen is opened now that
            // permission exists; other codes only notify the application.
            if (requestCode == RequestCodes.PERMISSION_DOWNLOAD) {
                openDownloads();
            } else if (requestCode == RequestCodes.PERMISSION_PICTURE) {
                openPictures();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
    }

    /**
     * Same flow as openDownloads, using the picture request and permission codes.
     */
    public void openPictures() {
        if (hasStoragePermission()) {
            runAction(() -> startActivityForResult(new Intent(getActivity(), PictureActivity.class), RequestCodes.REQUEST_PICTURE), 2);
        } else {
            requestStoragePermission(RequestCodes.PERMISSION_PICTURE);
        }
    }

    /**
     * Runs only on Android 9 (API 28) or lower and when the app's version code is above 9.
     * Otherwise it just clears the flag at the end.
     */
    public void moveAlbumPictures() {
        // Move pictures from the shared Pictures folder into the app's own pictures folder
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && AppUtils2.getVersionCode(getActivity()) > 9) {
            File oldFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Sample Studio");
            // Nothing is moved when the old folder is missing, is not a directory, or is empty.
            if (oldFolder.isDirectory() && oldFolder.exists()) {
                File[] mediaFiles = oldFolder.listFiles();
                if (mediaFiles != null && mediaFiles.length > 0) {
                    File photoFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Sample Studio");
                    String path = "";
                    if (photoFolder.exists()) {
                        path = photoFolder.getAbsolutePath();
                    } else {
                        // If mkdirs fails, the path is still used and the renames below may fail;
                        // the result is logged only.
                        boolean isMake = photoFolder.mkdirs();
                        path = photoFolder.getAbsolutePath();
                        ErrorLogger.log(logTag,
                                "savePicture success::" + isMake + ">>" + photoFolder.getAbsolutePath() + "<< is success");
                    }
                    for (File mediaFile : mediaFiles) {
                        // Only files whose path contains "Beauty Models" and whose name starts
                        // with it are moved; every other file stays in the shared folder.
                        if (mediaFile.getAbsolutePath().contains("Beauty Models") && mediaFile.getName()
                                .startsWith("Beauty Models")) {
                            ErrorLogger.log(logTag, "savePicture " + mediaFile.getAbsolutePath());
                            File mediaFileMove = new File(path + File.separator + mediaFile.getName());
                            // The MediaStore entry below is inserted whatever renameTo returned;
                            // the outcome is only logged.
                            boolean isMove = mediaFile.renameTo(mediaFileMove);
                            ErrorLogger.log(logTag, "savePicture After Rename Media Path===>" + mediaFileMove.getPath());
                            ErrorLogger.log(logTag, "savePicture is Renamed?===>" + isMove);
                            try {
                                ContentValues values = new ContentValues();
                                // Registers the new path and its modification time so the gallery
                                // lists the file at its new place; a media scan follows only when
                                // the insert returns a URI.
                                values.put(MediaStore.Images.Media.DATA, mediaFileMove.getPath());
                                values.put(MediaStore.Images.Media.DATE_TAKEN, mediaFileMove.lastModified());
                                Uri mImageCaptureUri = getActivity().getContentResolver()
                                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                if (mImageCaptureUri != null) {
                                    ErrorLogger.log(logTag, "UnlockMediaTask mImageCaptureUri::" + mImageCaptureUri
                                            .toString());

                                    AppUtils2.scanMediaFile(getActivity(), mediaFileMove);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // Cleared even when nothing was moved, so the scan of the old folder happens at most once.
        AppUtils2.putPrefBoolean(getActivity(), "changeAlbumDirectory", false);
    }

    /**
     * The first launch of each version code finds its preference key at the default true, flips
     * it, clears meta_data and the stored token, wipes the image caches and records today's date.
     * Later launches wipe the caches again only after enough days have passed.
     */
    public void checkForUpdate() {
        if (AppUtils2.getPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_PREFIX + AppUtils2.getVersionCode(getActivity()), true)) {
            AppUtils2.putPrefBoolean(getActivity(), RequestCodes.KEY_VERSION_PREFIX + AppUtils2.getVersionCode(getActivity()), false);
            ErrorLogger.log(logTag, "checkForUpdate");
            try {
                AppUtils2.putPrefString(getActivity(), "meta_data", "");
                // Clearing the token makes the cache check in onCreate fail, so the first launch
                // after an update always refetches app data.
                AppUtils2.putPrefString(getActivity(), RequestCodes.KEY_FCM_TOKEN, "");
                final ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    // stop comes after clearing, and the date is recorded only when getInstance
                    // returned a loader.
                    imageLoader.stop();
                    AppUtils2.putPrefString(getActivity(), "last_user_update",
                            AppUtils2.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            // Both dates are stored and formatted as dd-MM-yyyy, then converted to yyyy-MM-dd
            // before getDayDifference compares them.
            String last_update = AppUtils2.getPrefString(getApplicationContext(), "last_user_update", "01-01-2016");
            String current_update = AppUtils2.formatDate(new Date().getTime(), "dd-MM-yyyy");
            int day_different = AppUtils2.getDayDifference(AppUtils2.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                    AppUtils2.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
            ErrorLogger.log(logTag, "last_update:" + last_update);
            ErrorLogger.log(logTag, "current_update:" + current_update);
            ErrorLogger.log(logTag, "day_different:" + day_different);
            // The comparison is strict: with the default clear_data_count of 2, a difference of 2
            // keeps the caches and 3 clears them and resets the stored date.
            if (day_different > AppUtils2.getPrefInt(getActivity(), "clear_data_count", 2)) {
                try {
                    final ImageLoader imageLoader = ImageLoader.getInstance();
                    if (imageLoader != null) {
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        imageLoader.stop();
                        AppUtils2.putPrefString(getApplicationContext(), "last_user_update",
                                AppUtils2
                                        .formatDate(new Date().getTime(),
                                                "dd-MM-yyyy"));
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        }
    }

    /**
     * The null check comes first because the ad is created on demand and set to null again when it
     * closes.
     */
    public boolean isRewardedVideoLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }
    private void showProgress(boolean show) {
        try {
            // The dialog is created once and reused; it is shown only when it is not already
            // showing, so repeated true calls do not stack.
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new Dialog(getActivity());
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setContentView(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.layout.custom_dialog_progress);
                    progressDialog.setCancelable(false);
                    final Window window = progressDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView textView = window.findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.txt_message);
                        textView.setText(getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.loading));
                        ProgressBar progressBar = window.findViewById(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.id.custom_progress);
                        progressBar.setIndeterminateDrawable(new LoadingSpinnerDrawable());
                    }
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    // The dialog object is kept for later showProgress(true) calls rather than set
                    // to null.
                    progressDialog.cancel();
                    progressDialog.hide();
                }
            }
        } catch (Exception e) {
            // Logging failures are caught too, so showProgress never throws to its callers.
            try {
                ErrorLogger.logException(e);
            } catch (Exception e2) {
                ErrorLogger.logException(e2);
            }
        }
    }

    /**
     * When offline, the alert appears only if no cache exists; with a cache, this method shows
     * nothing and does not call loadHomeData itself.
     */
    public void requestAppData(String fcmToken) {
        if (AppUtils2.isNetworkAvailable(getActivity())) {
            try {
                RequestParams params = ImageUrls.buildRequestParams(getActivity());
                if (httpClient != null) {
                    // Earlier requests tied to this context are cancelled, with interruption
                    // allowed, before the client is replaced, so a late response from an old
                    // request cannot be handled after the new one.
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A new client is built on every call, with the given flag and ports 80 and 443,
                // then configured by AppUtils2.setupHttpClient before the post.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils2.setupHttpClient(getActivity(), httpClient);
                httpClient.post(getActivity(), ImageUrls.getAppDataUrl(), params, new AppDataResponseHandler(fcmToken));
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            if (AppUtils2.getPrefString(getActivity(), "last_responce_data", "").length() == 0) {
                dialogHelper.showAlert(getActivity(), getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.title_connection),
                        getString(com.hd.fivex.beauty.bikini.girls.model.wallpaper.R.string.msg_connection_not_available), true);
            }
        }
    }
    /**
     * Returns true only when the installer package is one of the two listed. All three branches
     * share the "Install Store" key, so only the first result ever reported is tracked, even if
     * the installer changes later.
     */
    public boolean checkInstallerStore(Context ctx) {
        try {
            List<String> validInstallers = new ArrayList<>(
                    Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
            if (installer != null && validInstallers.contains(installer)) {
                if (!AppUtils2.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils2.putPrefBoolean(getActivity(), "Install Store", true);
                    trackEvent("Install From Play Store", installer);
                }
            } else if (installer != null) {
                if (!AppUtils2.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils2.putPrefBoolean(getActivity(), "Install Store", true);
                    trackEvent("Install From Other Store", installer);
                }
            } else {
                if (!AppUtils2.getPrefBoolean(getActivity(), "Install Store", false)) {
                    AppUtils2.putPrefBoolean(getActivity(), "Install Store", true);
                    trackEvent("Install From Other Store", "Unknown");
                }
            }
            // A null installer, as for a sideloaded install, returns false.
            return installer != null && validInstallers.contains(installer);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            // If the check itself throws, the method returns true, so loadHomeData keeps the
            // preference flag on.
            return true;
        }
    }
    /**
     * Checks the first package and then the second; true if either is installed. Each package has
     * its own tracking key and is reported once, available or not.
     */
    public boolean checkFacebookInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
            if (!AppUtils2.getPrefBoolean(getActivity(), "Install Fb", false)) {
                AppUtils2.putPrefBoolean(getActivity(), "Install Fb", true);
                trackEvent("Install Fb", "Available");
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // When the first package is missing its "Not Available" event is tracked, and the
            // second package is then checked. For example, first missing and second present tracks
            // both events and returns true.
            if (!AppUtils2.getPrefBoolean(getActivity(), "Install Fb", false)) {
                AppUtils2.putPrefBoolean(getActivity(), "Install Fb", true);
                trackEvent("Install Fb", "Not Available");
            }
            try {
                ctx.getPackageManager().getPackageInfo("com.facebook.lite", PackageManager.GET_META_DATA);
                if (!AppUtils2.getPrefBoolean(getActivity(), "Install Fb Lite", false)) {
                    AppUtils2.putPrefBoolean(getActivity(), "Install Fb Lite", true);
                    trackEvent("Install Fb Lite", "Available");
                }
                return true;
            } catch (PackageManager.NameNotFoundException ex) {
                if (!AppUtils2.getPrefBoolean(getActivity(), "Install Fb Lite", false)) {
                    AppUtils2.putPrefBoolean(getActivity(), "Install Fb Lite", true);
                    trackEvent("Install Fb Lite", "Not Available");
                }
                // Reached only when neither package is found.
                return false;
            }
        }
    }
}
