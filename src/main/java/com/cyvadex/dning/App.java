/*
 * Sets up process-wide services when the process starts. These are Fresco, the toast library
 * styled by ThemeConfig, and a Retrofit API client with Gson and RxJava2 adapters on Config's base
 * URL. It keeps static handles to the App and that client. Activities are tracked in a list
 * through addActivity and removeActivity, in creation order. That list answers which activity is
 * on top, which MainActivity is newest, and lets exitApp finish them all.
 */
package com.cyvadex.dning;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cyvadex.dning.b.Config;
import com.cyvadex.dning.network.ApiService;
import com.cyvadex.dning.wiget.ThemeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: its instance, the API service and the list of open activities.
 */
public class App extends Application {

    /**
     * Set in onCreate and null before it; PreferenceStore reaches its SharedPreferences through
     * getInstance.
     */
    public static App instance;
    public static ApiService xtmService;

    /**
     * Open activities in the order they were created; the last one is on top.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    public static ApiService getXtmService() {
        return xtmService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        ToastUtils.init(this, new ThemeConfig());
        // Built once per process, and the base URL is read at this moment, so a later change in
        // Config does not reach this client.
        xtmService = new Retrofit.Builder()
                .baseUrl(Config.INSTANCE.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice keeps one entry at its first position, so the top stays
        // the order of first registration.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Takes the activity out of the list and finishes it if it is not finishing already.
     */
    public void finishActivity(Activity activity) {
        removeActivity(activity);
        // Finishing an activity already on its way out is skipped, so the list entry is dropped
        // either way but finish runs at most once from here.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public int getActivityCount() {
        return activities.size();
    }

    public Activity getTopActivity() {
        // Null when no activity is registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public MainActivity getMainActivity() {
        // Scans from the end, so with several MainActivity instances the most recently added one
        // is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof MainActivity) {
                return (MainActivity) activities.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every open activity.
     */
    public void exitApp() {
        // Loops over a copy so the list may change during the loop, for instance through
        // removeActivity, without breaking the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied right away instead of waiting for each finished activity to take itself out.
        activities.clear();
    }

    public void forceGc() {
        System.gc();
        System.runFinalization();
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to Config's version text when the package lookup fails.
            return Config.AppInfo.INSTANCE.getVersion();
        }
    }
}
