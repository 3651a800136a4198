/*
 * Opens MainActivity before each test and checks the intents that menu items and UtilInfos helpers
 * start, read back through the activity shadow's getNextStartedActivity. Without activity
 * checking, Robolectric's startActivity never fails to resolve an intent, so the store-app URIs
 * are what start. onlyABrowserIsInstalled turns checking on and registers only an http browser,
 * after which the same calls must fall back to their web URLs. The about dialog and the mail
 * chooser are checked by their strings and extras.
 */
package com.selravo.balafon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selravo.balafon.activities.MainActivity;
import com.selravo.balafon.utils.UtilInfos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Consumer;

/** The about dialog and the store, web and mail links. */
@RunWith(RobolectricTestRunner.class)
public class UtilInfosTest {

    /**
     * The package name expected in every store link.
     */
    private static final String APP = "com.selravo.balafon";

    private MainActivity activity;

    @Before
    public void open() {
        activity = Screens.launch();
    }

    @Test
    public void aboutShowsItsDialogAndOkClosesIt() {
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.about_title), shadowOf(about).getTitle());
        assertEquals(activity.getString(R.string.about_msg), shadowOf(about).getMessage());

        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's dismiss run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(about.isShowing());
    }

    @Test
    public void storeMenusOpenTheStoreAppOrElseTheWebPage() {
        // The search link puts the developer's name into the query with its space written as +.
        assertEquals("market://search?q=Jane+Doe&c=apps", clickMenu(R.id.other_apps));
        assertEquals("market://details?id=" + APP, clickMenu(R.id.rate));
        // Remove ads points at the same package with .pro added.
        assertEquals("market://details?id=" + APP + ".pro", clickMenu(R.id.remove_ads));

        // From here on store URIs no longer resolve, so each link must fall back to its web page.
        onlyABrowserIsInstalled();
        assertEquals("http://play.google.com/store/search?q=Jane+Doe&c=apps", clickMenu(R.id.other_apps));
        assertEquals("http://play.google.com/store/apps/details?id=" + APP, clickMenu(R.id.rate));
    }

    @Test
    public void otherStoresTryTheirAppFirstThenTheWebPage() {
        // Row i holds the store-app URI and the web URL for links[i]; the column index web picks
        // the one expected.
        String[][] expected = {
                {"samsungapps://ProductDetail/" + APP, "http://www.samsungapps.com/appquery/appDetail.as?appId=" + APP},
                {"sam://details?bundleId=YOUR_BUNDLE_ID", "http://slideme.org/application/balafon"},
                {"amzn://apps/android?p=" + APP, "http://www.amazon.com/gp/mas/dl/android?p=" + APP},
                {"samsungapps://SellerDetail/YOUR_SELLER_ID", "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID"},
                {"sam://search?q=pub:jdoe", "http://slideme.org/user/jdoe"},
                {"amzn://apps/android?s=Jane Doe", "http://www.amazon.com/gp/mas/dl/android?s=Jane Doe"},
        };
        // The generic array can only be made raw, hence the unchecked cast; each lambda adapts a
        // helper to take just the context.
        @SuppressWarnings("unchecked")
        Consumer<Context>[] links = new Consumer[] {
                (Consumer<Context>) c -> UtilInfos.launchSamsungLink(c, APP),
                (Consumer<Context>) c -> UtilInfos.launchSlideme(c, APP),
                (Consumer<Context>) c -> UtilInfos.launchAmazon(c, APP),
                (Consumer<Context>) UtilInfos::searchSamsungLink,
                (Consumer<Context>) UtilInfos::searchSlideme,
                (Consumer<Context>) UtilInfos::searchAmazon,
        };
        // Pass 0 runs with every intent resolving and pass 1 with only the browser, so each helper
        // is checked on both paths.
        for (int web = 0; web < 2; web++) {
            if (web == 1) {
                onlyABrowserIsInstalled();
            }
            for (int i = 0; i < links.length; i++) {
                links[i].accept(activity);
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(expected[i][web], started.getDataString());
                // Every link must carry FLAG_ACTIVITY_NEW_TASK on both paths.
                assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            }
        }
    }

    @Test
    public void launchUrlIgnoresABlankUrlAndContactOpensAMailChooser() {
        // A URL made only of spaces starts nothing.
        UtilInfos.launchUrl(activity, "  ");
        assertNull(shadowOf(activity).getNextStartedActivity());
        UtilInfos.launchUrl(activity, "http://example.com");
        assertEquals("http://example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        UtilInfos.contact(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // contact wraps the mail in a chooser; the send intent itself is the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private String clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        // getNextStartedActivity also takes the intent off the shadow's queue, so one call never
        // sees another call's intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** No store app takes a store URI from here on; a browser takes web pages. */
    private void onlyABrowserIsInstalled() {
        // With checking on, an intent that no registered activity takes is not started, so a store
        // URI fails and the assertions after this call expect the web URL instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A browser activity whose filter takes ACTION_VIEW in the DEFAULT category for the http
        // scheme only, so only web URLs resolve.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
    }
}
