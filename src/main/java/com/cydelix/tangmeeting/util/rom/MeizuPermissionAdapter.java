/*
 * Overrides nothing, so all behaviour comes from CommonPermissionAdapter; only a private tag is
 * added.
 */
package com.cydelix.tangmeeting.util.rom;

public class MeizuPermissionAdapter extends CommonPermissionAdapter {

    private static final String TAG = "MeizuFloatPermissionAdapter";

}
