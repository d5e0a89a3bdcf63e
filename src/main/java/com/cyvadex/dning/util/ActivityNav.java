package com.cyvadex.dning.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityNav {

    /**
     * Starts the activity of class cls with bundle as its extras; finishes the calling activity
     * when finishCurrent is set and context is one.
     */
    public static void open(Context context, Class<?> cls, boolean finishCurrent, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finishCurrent && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void launch(Context context, Class<?> cls, boolean finishCurrent, Bundle bundle) {
        open(context, cls, finishCurrent, bundle);
    }
}
