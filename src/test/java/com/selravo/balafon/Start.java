package com.selravo.balafon;

import android.view.Menu;
import android.view.MenuItem;

import com.selravo.balafon.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches MainActivity under Robolectric as Android does (manifest, theme,
 * layout, menu) and prints what its screen shows. Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Screens.launch();
        System.out.println("Title: " + Screens.title(activity));
        Menu menu = Screens.menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Menu: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
    }
}
