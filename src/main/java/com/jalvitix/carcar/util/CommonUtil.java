/*
 * Static helpers that open the dialer, show AlertDialogs with one or two buttons, and read the
 * app's version name. The dialog helpers only wire each button to the given listener callback and
 * show the dialog at once.
 */
package com.jalvitix.carcar.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CommonUtil {

    /**
     * Each button press gives exactly one call: positiveClicked for the OK button, negativeClicked
     * for the cancel button.
     */
    public interface AlertButtonClickListener {
        void positiveClicked();

        void negativeClicked();
    }

    /**
     * Callback for the single-button dialog.
     */
    public interface NertualButtonClickListener {
        void buttonClicked();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void telCall(Context context, String number) {
        // The number is appended as given. ACTION_DIAL only fills in the dialer, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * A dialog with an OK and a cancel button, reported to the listener.
     */
    public static void showAlertDialog(String title, String msg, String okText, String cancelText,
            Context context, final AlertButtonClickListener listener) {
        // The listener is used only inside the click handlers, so a null listener throws when a
        // button is pressed, not when the dialog opens.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positiveClicked();
                    }
                }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negativeClicked();
                    }
                }).show();
    }

    /**
     * A message with one "确定" button that only closes it.
     */
    public static void showNeturalAlert(String title, String msg, Context context) {
        // A null click listener leaves the default behaviour, and the button just closes the
        // dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNeutralButton("确定", null).show();
    }

    /**
     * A message with one "确定" button, reported to the listener.
     */
    public static void showNeturalAlert(String title, String msg, Context context,
            final NertualButtonClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.buttonClicked();
                    }
                }).show();
    }

    public static String getAppVersionName(Context context) {
        try {
            // Looks up this app's own package, with no flags, just to read versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
