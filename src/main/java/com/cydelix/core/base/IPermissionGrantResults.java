package com.cydelix.core.base;

import com.cydelix.sdk.TangCallback;

import java.util.Map;

/**
 * A screen that asks for runtime permissions and hands the results (permission to grant result)
 * to the callback it holds.
 */
public interface IPermissionGrantResults {
    /**
     * Keys are permission names; values are their grant results.
     */
    TangCallback<Map<String, Integer>> getGrantedCallback();

    /**
     * Set before requesting, so the result has a receiver.
     */
    void setGrantedCallback(TangCallback<Map<String, Integer>> callback);
}
