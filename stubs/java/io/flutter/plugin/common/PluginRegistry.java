// Stand-in for the Flutter embedding's PluginRegistry listener types (io.flutter.plugin.common),
// not the real thing.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    /** Returns true when the listener handled the result. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** Returns true when the listener handled the result. */
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    interface UserLeaveHintListener {
        void onUserLeaveHint();
    }
}
