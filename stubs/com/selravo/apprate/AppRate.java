/*
 * Stand-in: a small working replacement for the maker's AppRate rate-prompt library, which no
 * registry serves. Only the members that the app calls are here.
 */
package com.selravo.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches and, once there are enough of them and enough days have passed since the
 * first one, asks the user to rate the app.
 */
public class AppRate implements DialogInterface.OnClickListener {

    private static final String PREFS_NAME = "apprate_prefs";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_first_launch";
    private static final String KEY_DONT_SHOW = "dont_show_again";
    private static final String KEY_CRASHED = "app_crashed";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity hostActivity;
    private final SharedPreferences preferences;

    private long minDaysUntilPrompt = 0;
    private long minLaunchesUntilPrompt = 0;
    private boolean showIfCrashed = true;
    private String title, msg, no, later, yes;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, 0);
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDaysUntilPrompt = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunchesUntilPrompt = launches;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        showIfCrashed = show;
        return this;
    }

    public AppRate setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppRate setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public AppRate setNo(String no) {
        this.no = no;
        return this;
    }

    public AppRate setLater(String later) {
        this.later = later;
        return this;
    }

    public AppRate setYes(String yes) {
        this.yes = yes;
        return this;
    }

    /**
     * Counts this launch and shows the rate dialog when it is due.
     */
    public void init() {
        if (!showIfCrashed) {
            watchCrashes();
        }
        if (preferences.getBoolean(KEY_DONT_SHOW, false)
                || (!showIfCrashed && preferences.getBoolean(KEY_CRASHED, false))) {
            return;
        }

        long now = System.currentTimeMillis();
        long launches = preferences.getLong(KEY_LAUNCHES, 0) + 1;
        long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, now);
        preferences.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).commit();

        if (launches >= minLaunchesUntilPrompt && now >= firstLaunch + minDaysUntilPrompt * DAY_MILLIS) {
            new AlertDialog.Builder(hostActivity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(yes, this)
                    .setNeutralButton(later, this)
                    .setNegativeButton(no, this)
                    .show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Later: the count starts again.
            editor.remove(KEY_LAUNCHES).remove(KEY_FIRST_LAUNCH);
        } else {
            editor.putBoolean(KEY_DONT_SHOW, true);
        }
        editor.commit();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            String app = hostActivity.getPackageName();
            try {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
            } catch (ActivityNotFoundException e) {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + app)));
            }
        }
        dialog.dismiss();
    }

    /**
     * Notes an uncaught exception, then hands it on to the handler that was there before. A
     * watcher from an earlier launch is replaced, not wrapped.
     */
    private void watchCrashes() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashWatcher) {
            previous = ((CrashWatcher) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashWatcher(preferences, previous));
    }

    private static class CrashWatcher implements Thread.UncaughtExceptionHandler {
        private final SharedPreferences preferences;
        private final Thread.UncaughtExceptionHandler previous;

        CrashWatcher(SharedPreferences preferences, Thread.UncaughtExceptionHandler previous) {
            this.preferences = preferences;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            preferences.edit().putBoolean(KEY_CRASHED, true).commit();
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
