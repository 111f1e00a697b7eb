/*
 * Holds one process-wide skin state that init restores from the saved path, loadSkin replaces and
 * restoreDefaultTheme drops. A successful loadSkin and restoreDefaultTheme notify the attached
 * observers; init does not. Each lookup maps an app resource to the same-named resource in the
 * skin, falling back to the app's own. init must run first, because loading and the fallbacks read
 * its context.
 */
package com.cydelix.reference.skin.manager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.cydelix.reference.skin.manager.ISkinUpdate;
import com.cydelix.reference.skin.manager.SkinConfig;
import com.cydelix.reference.skin.manager.SkinLoaderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a skin package (an APK holding resources under the app's resource names) and answers
 * colours, drawables and flags from it, falling back to the app's own resources for what the skin
 * lacks. Observers are told when the skin changes.
 */
public class SkinManager implements ISkinLoader {
    private static final SkinManager instance = new SkinManager();

    private final List<ISkinUpdate> observers = new ArrayList<>();
    private Context context;
    /**
     * Both fields are null while the default skin is in use. load sets them together, and a failed
     * load leaves the previous pair in place.
     */
    private Resources skinResources;
    private String skinPackage;

    public static SkinManager getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        String path = SkinConfig.getSkinPath(context);
        // Only a non-empty saved path is tried. If that package no longer loads, the saved path is
        // cleared, so later starts use the default skin.
        if (!SkinConfig.isDefaultSkin(context) && !load(path)) {
            SkinConfig.saveSkinPath(context, "");
        }
    }

    @Override
    public void attach(ISkinUpdate observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void detach(ISkinUpdate observer) {
        observers.remove(observer);
    }

    @Override
    public void notifySkinUpdate() {
        // Iterates over a copy, so an observer may attach or detach during its own callback
        // without breaking the loop.
        for (ISkinUpdate observer : new ArrayList<>(observers)) {
            observer.onThemeUpdate();
        }
    }

    /** Loads the skin package at skinPath; the listener hears the outcome on the main thread. */
    public void loadSkin(final String skinPath, final SkinLoaderListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // The load runs synchronously on the calling thread, and only the outcome is posted to the
        // main looper. A null context, meaning init never ran, counts as a failure.
        final boolean ok = context != null && load(skinPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ok) {
                    SkinConfig.saveSkinPath(context, skinPath);
                    notifySkinUpdate();
                    if (listener != null) {
                        listener.onProgress(100);
                        listener.onSuccess();
                    }
                } else if (listener != null) {
                    listener.onFailed("skin package cannot be loaded: " + skinPath);
                }
            }
        });
    }

    private boolean load(String skinPath) {
        if (skinPath == null || !new File(skinPath).isFile()) {
            return false;
        }
        // Null when Android cannot parse the file as a package archive.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPath, 0);
        if (info == null) {
            return false;
        }
        try {
            // AssetManager's constructor and addAssetPath are reached by reflection, and any
            // reflective failure reports false.
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, skinPath);
            Resources base = context.getResources();
            // Built with the app's display metrics and configuration, so density and locale
            // qualifiers in the skin resolve as the app's own would.
            skinResources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
            skinPackage = info.packageName;
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackage = null;
        if (context != null) {
            SkinConfig.saveSkinPath(context, "");
        }
        notifySkinUpdate();
    }

    public boolean isExternalSkin() {
        return skinResources != null;
    }

    private int skinId(int resId) {
        if (skinResources == null) {
            return 0;
        }
        Resources own = context.getResources();
        // For example, an app id for color/title_bg is looked up as name title_bg of type color in
        // the skin's package. getIdentifier gives 0 when the skin has no such entry, and the
        // getters below then read the app's resource.
        return skinResources.getIdentifier(own.getResourceEntryName(resId), own.getResourceTypeName(resId), skinPackage);
    }

    public int getColor(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getColor(id, null) : context.getResources().getColor(resId, null);
    }

    public Drawable getDrawable(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getDrawable(id, null) : context.getResources().getDrawable(resId, null);
    }

    public boolean getBoolean(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getBoolean(id) : context.getResources().getBoolean(resId);
    }
}
