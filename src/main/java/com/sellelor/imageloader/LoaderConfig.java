/*
 * Holds the fixed options for one image load and starts that load. ConfigBuilder collects the
 * options through chained calls. Its into call sets the target view, copies every builder field
 * into a new LoaderConfig and calls show, which hands the config to the loader returned by
 * ImageLoader.getLoader(). The config itself has only getters, so its options cannot change after
 * it is built.
 */
package com.sellelor.imageloader;

import android.content.Context;
import android.widget.ImageView;

public class LoaderConfig {
    private Context context;

    private String url;

    private ImageView targetImgView;

    private boolean crossFade = false;

    private boolean dontAnimate = false;

    private boolean centerCrop = false;

    private boolean asBitmap = false;

    /**
     * Values of zero or below mean no blur; the loader checks for above zero.
     */
    private int blurRadius = -1;

    private boolean circle = false;

    private int placeHolder;

    /**
     * The -1 initializer is always overwritten by the constructor, which copies the builder's
     * errorHolder, and that defaults to 0.
     */
    private int errorHolder = -1;

    private int fallbackHolder = -1;

    private int showResource;

    private LoaderListener loaderListener;

    private boolean grayscaleTranform = false;

    /**
     * The constructor is a straight field copy with no checks, so a missing URL, resource or
     * target view is passed on to the loader as it is.
     */
    public LoaderConfig(ConfigBuilder configBuilder) {
        context = configBuilder.context;
        url = configBuilder.url;
        showResource = configBuilder.showResource;
        targetImgView = configBuilder.targetImgView;
        crossFade = configBuilder.crossFade;
        dontAnimate = configBuilder.dontAnimate;
        centerCrop = configBuilder.centerCrop;
        asBitmap = configBuilder.asBitmap;
        blurRadius = configBuilder.blurRadius;
        circle = configBuilder.circle;
        placeHolder = configBuilder.placeHolder;
        errorHolder = configBuilder.errorHolder;
        fallbackHolder = configBuilder.fallbackHolder;
        loaderListener = configBuilder.listener;
        grayscaleTranform = configBuilder.grayscaleTranform;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getTargetImgView() {
        return targetImgView;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isDontAnimate() {
        return dontAnimate;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    public int getErrorHolder() {
        return errorHolder;
    }

    public int getFallbackHolder() {
        return fallbackHolder;
    }

    public int getShowResource() {
        return showResource;
    }

    public boolean isGrayscaleTranform() {
        return grayscaleTranform;
    }

    public LoaderListener getLoaderListener() {
        return loaderListener;
    }

    /**
     * The image load starts as soon as this is called.
     */
    public void show() {
        ImageLoader.getLoader().request(this);
    }

    /**
     * Every setter returns the same builder, so calls can be chained in any order; only into ends
     * the chain.
     */
    public static class ConfigBuilder {
        private Context context;

        private String url;

        private ImageView targetImgView;

        private boolean crossFade = false;

        private boolean dontAnimate = false;

        private boolean centerCrop = false;

        private boolean asBitmap = false;

        private int blurRadius = -1;

        private boolean circle = false;

        private boolean grayscaleTranform = false;

        private int placeHolder;

        private int errorHolder;

        private int fallbackHolder;

        private int showResource;

        private LoaderListener listener;

        public ConfigBuilder(Context context) {
            this.context = context;
        }

        public ConfigBuilder load(String url) {
            this.url = url;
            return this;
        }

        /**
         * Sets a resource id. If it is above zero, GlideLoader loads it instead of any URL.
         */
        public ConfigBuilder load(int id) {
            this.showResource = id;
            return this;
        }

        public ConfigBuilder placeHolder(int imgeRes) {
            this.placeHolder = imgeRes;
            return this;
        }

        public ConfigBuilder crossFade() {
            this.crossFade = true;
            return this;
        }

        public ConfigBuilder dontAnimate() {
            this.dontAnimate = true;
            return this;
        }

        public ConfigBuilder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public ConfigBuilder asBitmap() {
            this.asBitmap = true;
            return this;
        }

        /**
         * May be combined with grayscale, in which case both transforms are applied.
         */
        public ConfigBuilder circleTransform() {
            this.circle = true;
            return this;
        }

        /**
         * Only used when asBitmap is also set.
         */
        public ConfigBuilder blurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public ConfigBuilder error(int error) {
            this.errorHolder = error;
            return this;
        }

        public ConfigBuilder fallback(int fallback) {
            this.fallbackHolder = fallback;
            return this;
        }

        public ConfigBuilder listener(LoaderListener loaderListener) {
            this.listener = loaderListener;
            return this;
        }

        public ConfigBuilder grayscale() {
            this.grayscaleTranform = true;
            return this;
        }

        /**
         * Terminal call that returns nothing. Calling it again on the same builder starts another
         * load with the same options and the new view.
         */
        public void into(ImageView imageView) {
            this.targetImgView = imageView;
            new LoaderConfig(this).show();
        }
    }
}
