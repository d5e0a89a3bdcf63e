// Stand-in for the Flutter embedding's ActivityPluginBinding
// (io.flutter.embedding.engine.plugins.activity), not the real thing: it holds the activity the
// engine's plug-ins are attached to and the listeners they added, and hands the activity's
// results and events to those listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import io.flutter.plugin.common.PluginRegistry;

public class ActivityPluginBinding {
    private final Activity activity;
    private final Set<PluginRegistry.ActivityResultListener> activityResultListeners =
            new LinkedHashSet<>();
    private final Set<PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners =
            new LinkedHashSet<>();
    private final Set<PluginRegistry.NewIntentListener> newIntentListeners = new LinkedHashSet<>();
    private final Set<PluginRegistry.UserLeaveHintListener> userLeaveHintListeners =
            new LinkedHashSet<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void addRequestPermissionsResultListener(
            PluginRegistry.RequestPermissionsResultListener listener) {
        permissionsResultListeners.add(listener);
    }

    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    public void addOnUserLeaveHintListener(PluginRegistry.UserLeaveHintListener listener) {
        userLeaveHintListeners.add(listener);
    }

    /** Every listener hears the result; true when one of them handled it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    /** Every listener hears the result; true when one of them handled it. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener listener :
                new ArrayList<>(permissionsResultListeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    || handled;
        }
        return handled;
    }

    public void onNewIntent(Intent intent) {
        for (PluginRegistry.NewIntentListener listener : new ArrayList<>(newIntentListeners)) {
            listener.onNewIntent(intent);
        }
    }

    public void onUserLeaveHint() {
        for (PluginRegistry.UserLeaveHintListener listener : new ArrayList<>(userLeaveHintListeners)) {
            listener.onUserLeaveHint();
        }
    }
}
