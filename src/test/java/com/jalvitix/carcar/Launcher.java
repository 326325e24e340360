/*
 * Starts the app the way a phone's launcher would, and reads back the visible texts of a screen so
 * tests can check what a user sees without knowing view ids. launch resolves the launcher activity
 * through the package manager. screenText walks the view tree depth-first.
 */
package com.jalvitix.carcar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Starts the app the way a phone's launcher does: the manifest's MAIN/LAUNCHER activity. */
public class Launcher {

    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only this package's activities are queried, and the first match is used. If none
        // matches, get(0) throws IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The MAIN intent is given to the built activity, so it sees the same action and category
        // a real launch carries.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** The texts a person sees on the screen, in layout order. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that isn't visible skips its whole subtree, since its children are never visited.
        // Each non-empty text is wrapped in brackets with a trailing space. For example, a title
        // "Login" followed by a button "OK" gives "[Login] [OK] ".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
