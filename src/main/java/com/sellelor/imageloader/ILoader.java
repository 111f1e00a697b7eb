/*
 * Pluggable image loading backend that takes a LoaderConfig per request.
 */
package com.sellelor.imageloader;

import android.content.Context;

public interface ILoader {
    void init(Context context);

    void request(LoaderConfig config);
}
