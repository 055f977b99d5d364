// Stand-in for RateThisApp: counts launches from the install date and asks for a rating once both criteria of its Config are met.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public class RateThisApp {
    private static final String PREFS = "RateThisApp", INSTALL_DATE = "install_date",
            LAUNCH_TIMES = "launch_times", OPT_OUT = "opt_out";
    private static Config config = new Config(7, 10);

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    /** Stores the install date on the first call and counts this launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(INSTALL_DATE, 0) == 0) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong(INSTALL_DATE, System.currentTimeMillis())) / DateUtils.DAY_IN_MILLIS;
        if (prefs.getBoolean(OPT_OUT, false) || days < config.installDays
                || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes) return false;
        // The dialog texts are fixed English strings here, while the library reads them from its
        // string resources, where they can be changed or translated.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", (d, w) -> {
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                    String id = context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                    }
                })
                // Later starts both counts again from now.
                .setNeutralButton("Later", (d, w) -> prefs.edit().putLong(INSTALL_DATE, System.currentTimeMillis())
                        .putInt(LAUNCH_TIMES, 0).apply())
                .setNegativeButton("No, thanks", (d, w) -> prefs.edit().putBoolean(OPT_OUT, true).apply())
                .show();
        return true;
    }

    public static class Config {
        private final int installDays, launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }
}
