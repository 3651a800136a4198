/*
 * Static helpers that open store pages, store searches, a browser, an email chooser and an about
 * dialog. Each store helper first tries the store app's own URI scheme. If building or starting
 * that intent throws, which is commonly ActivityNotFoundException when no app handles the scheme,
 * the catch block retries with a web URL that a browser can open. Exceptions thrown by that retry
 * are not caught and reach the caller. Every intent gets FLAG_ACTIVITY_NEW_TASK, so the helpers
 * also work from a non-Activity Context.
 */
package com.selravo.balafon.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selravo.balafon.R;

public class UtilInfos {

    /**
     * Not referenced by any method in this class.
     */
    public static final String ABOUT_KEY = "about";
    public static final String OTHERS_KEY = "others";
    public static final String CONTACT_KEY = "contact";
    public static final String RATE_KEY = "rate";
    public static final String REMOVE_ADS = "remove_ads";

    /**
     * Title shown on the chooser that contact opens.
     */
    public static final String INTENT_SHARE = "Contact";

    /**
     * Open the market and call an application
     *
     * @param app : application to launch
     */
    public static void launchMarketLink(final Context context, String app) {
        // A null context or package name makes the call do nothing.
        if (context != null && app != null) {
            try {
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + app));

                // Without this flag, startActivity from an Application or Service context throws,
                // because such a context has no task of its own.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            } catch (Exception e) {
                // Same package id, but as a Play Store web page that a browser can open.
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + app));

                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            }
        }
    }

    /**
     * Open the samsung store and call an application
     *
     * @param app : application to launch
     */
    @SuppressLint("InlinedApi")
    public static void launchSamsungLink(final Context context, String app) {
        if (context != null && app != null) {
            try {
                // This intent carries only data and no action, so it is matched by the samsungapps
                // URI alone.
                final Intent rateIntent = new Intent();

                rateIntent.setData(Uri.parse("samsungapps://ProductDetail/" + app));

                // NEW_TASK allows a non-Activity context to start the intent. CLEAR_TOP finishes
                // any activities above an existing instance of the target in its task.
                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK;

                // FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, so it is added only
                // there. The InlinedApi suppression above covers this newer constant.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
                }

                rateIntent.addFlags(flags);

                context.startActivity(rateIntent);
            } catch (Exception e) {
                // Fallback with the same flags, pointing at the store's web page for the same app
                // id.
                final Intent rateIntent = new Intent();

                rateIntent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + app));

                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
                }

                rateIntent.addFlags(flags);

                context.startActivity(rateIntent);
            }
        }
    }

    /**
     * Open the slideme store and call an application
     *
     * @param app : application to launch
     */
    public static void launchSlideme(final Context context, String app) {
        if (context != null && app != null) {
            try {
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("sam://details?bundleId=YOUR_BUNDLE_ID"));

                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            } catch (Exception e) {
                // Web fallback: opens the store's page in a browser.
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://slideme.org/application/balafon"));

                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            }
        }
    }

    /**
     * Open the amazon store and call an application
     *
     * @param app : application to launch
     */
    public static void launchAmazon(final Context context, String app) {
        if (context != null && app != null) {
            try {
                // The amzn scheme is handled by the Amazon app store app, and the web URL in the
                // catch block names the same package.
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?p=" + app));

                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            } catch (Exception e) {
                final Intent rateIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + app));

                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(rateIntent);
            }
        }
    }

    /**
     * Search for pub in the market
     */
    public static void searchMarketLink(final Context context) {
        // Takes no app id; the search query is fixed inside the URI.
        if (context != null) {
            try {
                // The query is already URL-encoded, with + standing for a space, so Uri.parse
                // needs no further escaping.
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=Jane+Doe&c=apps"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            } catch (Exception e) {
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=Jane+Doe&c=apps"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            }
        }
    }

    /**
     * Search for pub in the samsung store
     */
    @SuppressLint("InlinedApi")
    public static void searchSamsungLink(final Context context) {
        if (context != null) {
            try {
                final Intent searchIntent = new Intent();

                // Opens a fixed seller page, not one app, in the store app.
                searchIntent.setData(Uri.parse("samsungapps://SellerDetail/YOUR_SELLER_ID"));

                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
                }

                searchIntent.addFlags(flags);

                context.startActivity(searchIntent);
            } catch (Exception e) {
                // Same flags and version check as the try branch, with a web seller list instead.
                final Intent searchIntent = new Intent();

                searchIntent.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID"));

                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
                }

                searchIntent.addFlags(flags);

                context.startActivity(searchIntent);
            }
        }
    }

    /**
     * Search for pub in the slideme store
     */
    public static void searchSlideme(final Context context) {
        if (context != null) {
            try {
                // Opens a fixed publisher search in the store app, with a web user page as
                // fallback.
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("sam://search?q=pub:jdoe"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            } catch (Exception e) {
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://slideme.org/user/jdoe"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            }
        }
    }

    /**
     * Search author apps in the amazon store
     */
    public static void searchAmazon(final Context context) {
        if (context != null) {
            try {
                // Search by author in the Amazon app, or on its website if that fails.
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("amzn://apps/android?s=Jane Doe"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            } catch (Exception e) {
                final Intent searchIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Jane Doe"));

                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(searchIntent);
            }
        }
    }

    /**
     * Open given url in browser
     *
     * @param url : url to open
     */
    public static void launchUrl(final Context context, String url) {
        // A null, empty or whitespace-only url is ignored. There is no fallback here, so if no app
        // can handle the url, startActivity throws to the caller.
        if (context != null && url != null && !"".equals(url.trim())) {
            final Intent rateIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));

            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(rateIntent);
        }
    }

    /**
     * Contact helper
     */
    public static void contact(Context context) {
        // Unlike the other helpers, this one has no null check, so context must be non-null.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // EXTRA_EMAIL expects a String array of recipients. Here it holds one address read from
        // resources.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_subject));

        // The chooser lets the user pick a mail app each time. The flag is added to the chooser
        // intent, which is the one started, not to the inner send intent.
        Intent finalIntent = Intent.createChooser(sendIntent, INTENT_SHARE);

        finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(finalIntent);
    }

    /**
     * Display about dialog
     */
    public static void showAbout(final Activity activity) {
        // Needs an Activity, not any Context, because a dialog must attach to an activity window.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set title
        alertDialogBuilder.setTitle(R.string.about_title);

        // set dialog message
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.about_msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // cancel() closes the dialog and would also fire a cancel listener, but none
                    // is set.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Called after create(), so it overrides the builder's setCancelable(false). Turning on
        // outside-tap cancel also makes the dialog cancelable again.
        alertDialog.setCanceledOnTouchOutside(true);

        // show it
        alertDialog.show();
    }
}
