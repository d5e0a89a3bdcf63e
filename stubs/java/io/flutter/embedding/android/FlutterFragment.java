// Stand-in for the Flutter embedding's FlutterFragment (io.flutter.embedding.android), not the real
// thing: an androidx Fragment on a cached stand-in FlutterEngine, with an empty view (nothing is
// rendered). Attached to its activity, it attaches the engine's plug-ins to that activity and hands
// them the activity's results and events; what a real engine tells Dart goes to the stand-in
// BinaryMessenger.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

public class FlutterFragment extends Fragment {
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY = "should_attach_engine_to_activity";

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private boolean shouldAttachEngineToActivity = true;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder shouldAttachEngineToActivity(boolean shouldAttachEngineToActivity) {
            this.shouldAttachEngineToActivity = shouldAttachEngineToActivity;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY, shouldAttachEngineToActivity);
            FlutterFragment fragment = new FlutterFragment();
            fragment.setArguments(args);
            return (T) fragment;
        }
    }

    private FlutterEngine flutterEngine;
    // The activity this fragment attached the plug-ins to, or null.
    private Activity attachedActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        flutterEngine = FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException(
                    "The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                            + engineId + "'");
        }
        if (requireArguments().getBoolean(ARG_SHOULD_ATTACH_ENGINE_TO_ACTIVITY)) {
            attachedActivity = requireActivity();
            flutterEngine.getPlugins().attachToActivity(attachedActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }

    @Override
    public void onDetach() {
        if (attachedActivity != null) {
            flutterEngine.getPlugins().detachFromActivity(attachedActivity);
            attachedActivity = null;
        }
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Dart's navigator pops its top route. */
    public void onBackPressed() {
        flutterEngine.getNavigationChannel().popRoute();
    }

    public void onNewIntent(Intent intent) {
        flutterEngine.getPlugins().onNewIntent(intent);
    }

    /** Dart hears that the app is in the foreground again. */
    public void onPostResume() {
        toDart("flutter/lifecycle", "AppLifecycleState.resumed");
    }

    /** From TRIM_MEMORY_RUNNING_LOW up, Dart hears a memory pressure warning. */
    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            toDart("flutter/system", "memoryPressure");
        }
    }

    public void onUserLeaveHint() {
        flutterEngine.getPlugins().onUserLeaveHint();
    }

    private void toDart(String channel, String message) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channel)
                .invokeMethod(message, null);
    }
}
