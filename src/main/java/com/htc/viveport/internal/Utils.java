package com.htc.viveport.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class Utils {

    /**
     * The class name of the Activity that the context is or wraps, "" when there is none.
     */
    public static String getCurrentActivityName(Context context) {
        Activity activity = getActivity(context);
        return activity == null ? "" : activity.getClass().getName();
    }

    /**
     * Walks down ContextWrapper chains until it finds an Activity. It returns null for
     * application, service or null contexts.
     */
    static Activity getActivity(Context context)
    {
        if (context == null)
            return null;

        if (context instanceof Activity)
            return (Activity)context;

        if (context instanceof ContextWrapper)
            return getActivity(((ContextWrapper)context).getBaseContext());

        return null;
    }
}
