// Stand-in for the XXPermissions runtime-permission library (com.hjq.permissions), which no registry
// serves: the members the app calls, on the platform permission API.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** isAll: every requested permission was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: at least one permission was denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
