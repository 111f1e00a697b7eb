/*
 * Carries the two retry click listeners that StatusView.config attaches to its error and empty
 * tips. The nested Builder collects them through chained setters, and build copies them into an
 * instance whose fields cannot change.
 */
package com.gardevik.statusview;

import android.view.View;

/**
 * 状态视图的配置：出错、空数据时"点击重试"的处理
 */
public class StatusViewBuilder {
    private final View.OnClickListener errorRetryClickListener;
    private final View.OnClickListener emptyRetryClickListener;

    /**
     * Listeners are copied at build time, so later calls on the Builder do not affect this
     * instance; a listener that was never set stays null.
     */
    private StatusViewBuilder(Builder builder) {
        this.errorRetryClickListener = builder.errorRetryClickListener;
        this.emptyRetryClickListener = builder.emptyRetryClickListener;
    }

    public View.OnClickListener getErrorRetryClickListener() {
        return errorRetryClickListener;
    }

    public View.OnClickListener getEmptyRetryClickListener() {
        return emptyRetryClickListener;
    }

    public static class Builder {
        private View.OnClickListener errorRetryClickListener;
        private View.OnClickListener emptyRetryClickListener;

        public Builder setOnErrorRetryClickListener(View.OnClickListener listener) {
            this.errorRetryClickListener = listener;
            return this;
        }

        public Builder setOnEmptyRetryClickListener(View.OnClickListener listener) {
            this.emptyRetryClickListener = listener;
            return this;
        }

        public StatusViewBuilder build() {
            // Each call makes a new instance, so one Builder can yield several configurations.
            return new StatusViewBuilder(this);
        }
    }
}
