/*
 * Builds AlertDialogs and toasts for one screen and keeps every AlertDialog it shows in a list.
 * Both dialog builders go through show, which records the dialog before displaying it, while
 * toasts are not tracked. Failures while building or showing a dialog are logged, not thrown, so
 * callers never see them.
 */
package com.valratro.fivexdesigns.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.valratro.fivexdesigns.util.AppUtils;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.util.ArrayList;

/**
 * Alerts, the update dialog and toasts of one screen. dismissAll closes every dialog it opened.
 */
public class DialogHelper {

    /**
     * Grows by one with each dialog shown, even after the user closes it, until dismissAll clears
     * it.
     */
    private ArrayList<AlertDialog> dialogs = new ArrayList<>();

    /**
     * With offerSettings the alert also opens the network settings, started for result 212 so the
     * screen can retry when the user comes back.
     */
    public void showAlert(final Activity activity, String title, String message, boolean offerSettings) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // The OK button only closes the dialog.
            builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> dialog.dismiss());
            if (offerSettings) {
                builder.setNegativeButton(R.string.btn_settings, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before leaving, so it is not still showing when the
                    // user returns.
                    activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 212);
                });
            }
            show(builder);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void showMessage(Context context, String message) {
        // Toasts close by themselves and are never added to the list.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tells that a newer version is out; the button opens its store page.
     */
    public void showUpdateDialog(final Activity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.title_update);
            builder.setMessage(R.string.msg_update);
            // Not cancelable, so back presses and outside taps do nothing; only the update button
            // closes it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_update, (dialog, which) -> {
                dialog.dismiss();
                // Opens the store page for this app's own package name.
                AppUtils.openPlayStore(activity, activity.getPackageName());
            });
            show(builder);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void dismissAll() {
        // Dialogs the user already closed are skipped; every entry is then removed from the list.
        for (AlertDialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    private void show(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // The dialog is recorded before show, so it stays tracked even if show throws and the
        // caller's catch logs the error.
        dialogs.add(dialog);
        dialog.show();
    }
}
