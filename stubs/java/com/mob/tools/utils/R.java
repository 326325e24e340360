// Stand-in for MobTools (com.mob.tools.utils.R), which Mob's SMS SDK ships: looks up the app's
// resources by name, returning 0 when there is none.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    private R() {
    }

    public static int getStyleRes(Context context, String name) {
        return find(context, name, "style");
    }

    public static int getLayoutRes(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getIdRes(Context context, String name) {
        return find(context, name, "id");
    }

    public static int getStringRes(Context context, String name) {
        return find(context, name, "string");
    }

    private static int find(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
