/*
 * Two groups of static helpers. Getters read string preferences written by
 * AppDataHelper.loadGeneralSettings; each returns "" until that has run. Launchers build launch,
 * ACTION_VIEW or ACTION_SEND intents. Every launcher goes through addNewTaskFlag, because starting
 * an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. Store pages are tried
 * through the market: scheme first, and the web URL is used only when no app handles that.
 */
package com.valratro.fivexdesigns.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Static helpers for the settings stored from the app data (developer name, feedback e-mail,
 * privacy policy, share caption, category id) and for opening other apps and store pages.
 */
public class AppUtils {

    public static String getDeveloperName(Context ctx) {
        return AppUtils2.getPrefString(ctx, "developer_name", "");
    }

    public static String getFeedbackEmail(Context ctx) {
        return AppUtils2.getPrefString(ctx, "feedback_email", "");
    }

    public static String getPrivacyPolicyUrl(Context ctx) {
        return AppUtils2.getPrefString(ctx, "privacy_policy_url", "");
    }

    public static String getShareCaption(Context ctx) {
        return AppUtils2.getPrefString(ctx, "share_caption", "");
    }

    public static String getCategoryId(Context ctx) {
        return AppUtils2.getPrefString(ctx, "category_id", "");
    }

    /**
     * Starts the package's launcher activity.
     */
    public static void openApp(Context ctx, String pkg) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        addNewTaskFlag(ctx, intent);
        ctx.startActivity(intent);
    }

    /**
     * Opens the package's page in the store app, or on the store's web site when no store app is
     * installed.
     */
    public static void openPlayStore(Context ctx, String pkg) {
        openWithFallback(ctx, "market://details?id=" + pkg,
                "https://play.google.com/store/apps/details?id=" + pkg);
    }

    /**
     * Lets the user pick an app to share this app's name and store link with.
     */
    public static void shareAppLink(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // loadLabel returns the app's label as a CharSequence; valueOf turns it into the String
        // used for the subject, the text and the chooser title.
        String appName = String.valueOf(ctx.getApplicationInfo().loadLabel(pm));
        String link = "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        // The shared text is the app name, then the store link on the next line.
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + link);
        Intent chooser = Intent.createChooser(intent, appName);
        // The flag goes on the chooser, because that is the intent actually started.
        addNewTaskFlag(ctx, chooser);
        ctx.startActivity(chooser);
    }

    /**
     * Opens the store's list of the developer's apps (developer name from the app data).
     */
    public static void showMoreApps(Context ctx) {
        String developer = getDeveloperName(ctx);
        openWithFallback(ctx, "market://search?q=pub:" + developer,
                "https://play.google.com/store/search?q=pub:" + developer);
    }

    private static void openWithFallback(Context ctx, String marketUrl, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        addNewTaskFlag(ctx, intent);
        try {
            // ActivityNotFoundException means no installed app handles the market: URI. Only that
            // exception switches to the web URL; any other failure propagates.
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            addNewTaskFlag(ctx, web);
            ctx.startActivity(web);
        }
    }

    private static void addNewTaskFlag(Context ctx, Intent intent) {
        // An Activity context starts the new activity in its own task. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
