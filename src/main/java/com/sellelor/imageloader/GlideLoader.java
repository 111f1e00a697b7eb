/*
 * Turns a LoaderConfig into one Glide request and starts it on the config's target ImageView. A
 * resource id or a URL is chosen as the source, then the request goes one of two ways. Bitmap mode
 * only applies an optional blur. Drawable mode applies placeholders, scaling, animation, circle
 * and grayscale transforms, and an optional listener. init does nothing, so request can be called
 * without any setup.
 */
package com.sellelor.imageloader;

import android.content.Context;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sellelor.imageloader.util.CropCircleTransformation;
import com.sellelor.imageloader.util.FastBlurUtil;
import com.sellelor.imageloader.util.GrayscaleTransformation;

public class GlideLoader implements ILoader {

    @Override
    public void init(Context context) {
    }

    @Override
    public void request(final LoaderConfig config) {
        final DrawableTypeRequest request;
        RequestManager requestManager = Glide.with(config.getContext());
        // A resource id above zero wins over the URL. With load(5) and load("a.png") both set, the
        // resource is loaded; with the default id of 0 the URL is used.
        if (config.getShowResource() > 0) {
            request = requestManager.load(Integer.valueOf(config.getShowResource()));
        } else {
            request = requestManager.load(config.getUrl());
        }
        if (request == null) {
            return;
        }

        // In bitmap mode only the blur setting is read; placeholder, error, fallback, crop,
        // animation, circle, grayscale and listener settings are not applied on this path.
        if (config.isAsBitmap()) {
            // The blur radius defaults to -1, so no blur is applied unless the caller sets a
            // positive radius.
            if (config.getBlurRadius() > 0) {
                request.asBitmap().transform(new BitmapTransformation[]{new
                        FastBlurUtil(config.getContext(), config.getBlurRadius())}).into(config.getTargetImgView());
            } else {
                request.asBitmap().into(config.getTargetImgView());
            }

        } else {
            // Holder ids take effect only when above zero, so both the 0 left by the builder and
            // -1 mean that none is set.
            if (config.getPlaceHolder() > 0) {
                request.placeholder(config.getPlaceHolder());
            }

            if (config.getErrorHolder() > 0) {
                request.error(config.getErrorHolder());
            }

            if (config.getFallbackHolder() > 0) {
                request.fallback(config.getFallbackHolder());
            }

            if (config.isCenterCrop()) {
                request.centerCrop();
            }

            if (config.isCrossFade()) {
                request.crossFade();
            }

            if (config.isDontAnimate()) {
                request.dontAnimate();
            }

            // When both flags are set, the two transforms go in one call, circle crop first and
            // grayscale second; a second bitmapTransform call would replace the first rather than
            // add to it.
            if (config.isCircle() && config.isGrayscaleTranform()) {
                request.bitmapTransform(new CropCircleTransformation(config.getContext()),
                        new GrayscaleTransformation(config.getContext()));
            } else if (config.isGrayscaleTranform()) {
                request.bitmapTransform(new GrayscaleTransformation(config.getContext()));
            } else if (config.isCircle()) {
                request.bitmapTransform(new CropCircleTransformation(config.getContext()));
            }

            if (config.getLoaderListener() != null) {
                request.listener(new RequestListener<Object, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                        config.getLoaderListener().onException();
                        // Returning false tells Glide the event was not consumed, so it still
                        // shows the error drawable or sets the image on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        config.getLoaderListener().onResourceReady();
                        return false;
                    }
                });
            }
            // The request starts only here, after every option has been applied.
            request.into(config.getTargetImgView());
        }
    }
}
