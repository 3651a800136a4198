package com.selravo.balafon;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;

import com.selravo.balafon.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/** Starts MainActivity as Android does, and reads what its screen shows. */
public class Screens {

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The options menu, created and prepared through the window's panel callbacks. */
    public static Menu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }
}
