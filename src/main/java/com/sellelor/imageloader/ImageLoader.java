package com.sellelor.imageloader;

import android.content.Context;

/**
 * Entry of the image loader: with(context) starts a request, which runs through the loader
 * (Glide).
 */
public class ImageLoader {
    private static ILoader loader;

    /**
     * The loader is created on first use, and synchronized so that callers on different threads
     * share one GlideLoader.
     */
    public static synchronized ILoader getLoader() {
        if (loader == null) {
            loader = new GlideLoader();
        }
        return loader;
    }

    /**
     * Each call starts a fresh builder.
     */
    public static LoaderConfig.ConfigBuilder with(Context context) {
        return new LoaderConfig.ConfigBuilder(context);
    }
}
