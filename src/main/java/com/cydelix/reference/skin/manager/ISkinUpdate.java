/*
 * Callback for objects that re-apply their styling when the theme changes.
 */
package com.cydelix.reference.skin.manager;

public interface ISkinUpdate {
    void onThemeUpdate();
}
