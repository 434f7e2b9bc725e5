package com.lorlanor.ekalipitts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lorlanor.ekalipitts.pref.MyEkalipiPref;
import com.lorlanor.ekalipitts.service.StickyService;

/**
 * Small helpers shared by the screens, receivers and services: the announcer service switch,
 * progress and alert dialogs, the blocked-call SMS, JSON and text checks, and the outside links.
 */
public class Utility {

    /**
     * Preference key of the SMS text sent to a blocked caller (SmsConfigActivity edits it).
     */
    public static final String KEY_BLOCKED_CALL_SMS = "blockedCallSms";
    public static final String DEFAULT_BLOCKED_CALL_SMS = "Sorry, I do not take calls from unknown numbers. Please send me a message.";

    /**
     * System property that points the app's servers at another host for runs on this machine,
     * e.g. "http://127.0.0.1:8080"; unset, the given URLs are used.
     */
    public static final String SERVER_PROPERTY = "ekalipi.server";

    private static final String HELP_URL = "https://api.example/help/ecahelp.html#topic%d";
    private static final String CHECKOUT_URL = "https://www.payments-host.example/ccavenue/checkout.php?activationType=%d";

    private Utility() {
    }

    /**
     * StickyService runs while the incoming or the outgoing announcer is switched on.
     */
    public static void startOrStopService(Context context) {
        MyEkalipiPref pref = new MyEkalipiPref(context);
        Intent intent = new Intent(context, StickyService.class);
        if (pref.isAnnouncerIncoming() || pref.isAnnouncerOutgoing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            context.stopService(intent);
        }
    }

    public static KProgressHUD showKdProgressDialog(Context context, String label) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }

    public static void hideKdProgressDialog(KProgressHUD kProgressHUD) {
        if (kProgressHUD != null && kProgressHUD.isShowing()) {
            kProgressHUD.dismiss();
        }
    }

    /**
     * Texts the blocked caller the message stored by SmsConfigActivity, or the default one.
     */
    public static void sendSMSIfCallBlocked(String number) {
        if (isEmpty(number)) {
            return;
        }
        String message = new MyEkalipiPref(App.getInstance().getApplicationContext()).getValue(KEY_BLOCKED_CALL_SMS);
        SmsManager.getDefault().sendTextMessage(number, null,
                isEmpty(message) ? DEFAULT_BLOCKED_CALL_SMS : message, null, null);
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * The value under key as a string; "" when the key is missing or JSON null.
     */
    public static String getStringJsonValue(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Opens the help page of the given topic in the browser.
     */
    public static void launchHelp(Activity activity, int topic) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(HELP_URL, topic))));
    }

    /**
     * Opens the CCAvenue checkout page for the activation type in the browser.
     */
    public static void launchCheckoutCCAvenue(Activity activity, int activationType) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(CHECKOUT_URL, activationType))));
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showAlertDialog(context, title, message, (dialog, which) -> dialog.dismiss());
    }

    public static void showAlertDialog(Context context, String title, String message, MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive)
                .show();
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The given server URL, or the same path on the host named by SERVER_PROPERTY when it is set.
     */
    public static String serverUrl(String url) {
        String host = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(host) ? url : host + Uri.parse(url).getPath();
    }
}
