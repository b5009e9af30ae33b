/*
 * A launch screen that waits one second, then starts SplashActivity and passes on whether the
 * launch came from a notification. onCreate records a notify_open extra, creates the notification
 * channel and posts navigateRunnable on handler. onNewIntent posts it again, while onDestroy and
 * onBackPressed remove it so no navigation fires after leaving. The activity stays under
 * SplashActivity and finishes only when that returns RESULT_OK for request 9824.
 */
package com.valratro.fivexdesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valratro.fivexdesigns.util.ErrorLogger;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

public class StartActivity extends AppCompatActivity {

    private String tag = StartActivity.class.getSimpleName();
    public Handler handler = new Handler();
    boolean openedFromNotification = false;

    private void setupNotifications() {
        // Channels exist only from API 26 (O); below that no channel is made. This one uses low
        // importance and takes its id and name from string resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_LOW));
            }
        }
         // Logs every launch extra as a key and value pair.
         if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                ErrorLogger.logInfo(tag, "Key: " + key + " Value: " + value);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancel, leaves this activity open.
        if (requestCode == 9824) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

    }

    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        setContentView(R.layout.activity_start);
        // As in PictureActivity, only the presence of notify_open counts.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            ErrorLogger.logDebug(tag, "notify_open::" + notify_open);
            openedFromNotification = true;
        }
        setupNotifications();

        // Removing first leaves a single pending navigation even if one was already queued.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 1000L);
    }

    /**
     * Field initializers run at construction, so this Runnable exists before onCreate posts it.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            StartActivity.this.handler.removeCallbacks(StartActivity.this.navigateRunnable);
            Intent intent = new Intent(StartActivity.this.getActivity(), SplashActivity.class);
            if (StartActivity.this.openedFromNotification) {
                intent.putExtra("notify_open", "notify_open");
            }
            // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already in the task instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            StartActivity.this.startActivityForResult(intent, 9824);
        }
    };


    @Override
    public void onDestroy() {
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(navigateRunnable);
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        ErrorLogger.logInfo(tag, "onUserLeaveHint onNewIntent");
        // A new intent restarts the one-second wait. openedFromNotification is not updated from
        // it.
        handler.removeCallbacks(navigateRunnable);
        handler.postDelayed(navigateRunnable, 1000L);
    }
}
