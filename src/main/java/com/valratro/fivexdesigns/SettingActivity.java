/*
 * A settings screen whose six rows each trigger one action: open the privacy policy in
 * WebViewActivity, show more apps, share the app link, compose a feedback mail, clear the image
 * cache, and choose whether push notifications are sent. The actions that need the network check
 * AppUtils2.isNetworkAvailable first, and show a connection alert instead when offline. The push
 * choice is stored in the send_push preference and made through a single-choice AlertDialog held
 * in the dialog field; any earlier dialog is closed before a new one opens. Every action catches
 * its own exceptions and passes them to ErrorLogger.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valratro.fivexdesigns.util.AppUtils;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.Date;
import java.util.List;

public class SettingActivity extends LocalBaseActivity{
    /**
     * The notification choice dialog now held open, or null. dismissDialog clears it.
     */
    private AlertDialog dialog;


    /**
     * When offline, only the connection alert appears and nothing is shared.
     */
    private void shareApp() {
        try {
            if (!AppUtils2.isNetworkAvailable(getCurrentActivity())) {
                dialogHelper.showAlert(getCurrentActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                AppUtils.shareAppLink(getCurrentActivity());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Dismisses the dialog if it is showing, cancels it and nulls the field. Calling it again, or
     * when no dialog exists, does nothing.
     */
    private void dismissDialog(){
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

    private void clearCache(){
        try{
            // Clears both the memory and disk caches of the shared ImageLoader, then stops it.
            ImageLoader imageLoader = ImageLoader.getInstance();
            if(imageLoader != null){
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                imageLoader.stop();
                // Stores the current day under last_user_update as text in dd-MM-yyyy form.
                AppUtils2.putPrefString(getApplicationContext(), "last_user_update", AppUtils2.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
            // The confirmation is shown even when getInstance returned null and nothing was
            // cleared.
            dialogHelper.showMessage(getCurrentActivity(), getString(R.string.message_cache_cleared));
        }catch(Exception e){
            try {
                ErrorLogger.logException(e);
            } catch (Exception e1) {
                ErrorLogger.logException(e1);
            }
        }
    }

    private void openMoreApps(){
        try{
            if (!AppUtils2.isNetworkAvailable(getCurrentActivity())) {
                dialogHelper.showAlert(getCurrentActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            }else {
                AppUtils.showMoreApps(getCurrentActivity());
            }
        }catch(Exception e){
            ErrorLogger.logException(e);
        }
    }

    private void showNotificationDialog(){
        try {
            // Closes any earlier dialog before building a new one.
            dismissDialog();
            // Maps the stored flag to a row index. true, which is also the default when unset,
            // checks row 1; false checks row 0.
            int selected_item = AppUtils2.getPrefBoolean(getCurrentActivity(), "send_push", true) ? 1 : 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
            builder.setTitle(R.string.title_notification);
            builder.setCancelable(true);
            // Picking row 0 stores send_push false and any other row stores true. The dialog then
            // closes at once, so one tap both saves and dismisses.
            builder.setSingleChoiceItems(R.array.freq_notification, selected_item, (dialog, which) -> {
                if (which == 0) {
                    AppUtils2.putPrefBoolean(getCurrentActivity(), "send_push", false);
                } else {
                    AppUtils2.putPrefBoolean(getCurrentActivity(), "send_push", true);
                }
                dismissDialog();
            });

            dialog = builder.create();
            dialog.show();
        }catch (Exception e){
            try {
                ErrorLogger.logException(e);
            } catch (Exception e1) {
                ErrorLogger.logException(e1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        setContentView(R.layout.activity_settings);
        attachActivity(this);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        // The privacy row opens WebViewActivity, which reads the page address from the web_url
        // extra.
        TextView txtPrivacyPolicy = (TextView) findViewById(R.id.txt_privacy_policy);
        txtPrivacyPolicy.setOnClickListener(view -> {
            try{
                Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
                intent.putExtra("web_url", AppUtils.getPrivacyPolicyUrl(getCurrentActivity()));
                // Started for a result with code 108, the same code sendFeedback uses.
                startActivityForResult(intent, 108);
            }catch(Exception e){
                ErrorLogger.logException(e);
            }
        });

        TextView txtMoreFromUs = (TextView) findViewById(R.id.txt_more_from_us);
        txtMoreFromUs.setOnClickListener(view -> {
            openMoreApps();
        });
        TextView txtShareApp = (TextView) findViewById(R.id.txt_tell_a_friend);
        txtShareApp.setOnClickListener(view -> {
            shareApp();
        });
        TextView txtFeedback = (TextView) findViewById(R.id.txt_feedback);
        txtFeedback.setOnClickListener(view -> {
            sendFeedback();
        });
        TextView txtClearCache = (TextView) findViewById(R.id.txt_clear_cache);
        txtClearCache.setOnClickListener(view -> {
            clearCache();
        });
        TextView txtNotification = (TextView) findViewById(R.id.txt_notification);
        txtNotification.setOnClickListener(view -> {
            showNotificationDialog();
        });

        // Ads and the ready flag are set only after every row listener is attached.
        setupAds();
        setScreenReady(true);
    }


    /**
     * Builds an ACTION_SEND text/plain intent addressed to AppUtils.getFeedbackEmail. The subject
     * joins "Feedback for ", the developer name and the app name.
     */
    public void sendFeedback() {
        try {
            if (!AppUtils2.isNetworkAvailable(getCurrentActivity())) {
                dialogHelper.showAlert(getCurrentActivity(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
                return;
            }
            String subject = "Feedback for " + AppUtils.getDeveloperName(getCurrentActivity()) + " " + getString(R.string.app_name);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppUtils.getFeedbackEmail(getCurrentActivity())});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Lists the activities that can handle this intent, with flags 0.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(sendIntent, 0);
            ResolveInfo best = null;
            // Prefer a Gmail client when one is installed
            for (ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                    best = info;
            // The loop keeps the last match, so with two matching clients the later one in the
            // list wins. With none, the intent stays implicit and the system chooses the handler.
            if (best != null)
                sendIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            startActivityForResult(sendIntent, 108);
        }catch (Exception e){
            ErrorLogger.logException(e);
        }
    }


}
