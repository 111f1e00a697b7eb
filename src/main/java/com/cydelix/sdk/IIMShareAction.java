/*
 * Host-supplied actions that share a ShareModel from a given Context through the two messaging
 * channels named by its methods.
 */
package com.cydelix.sdk;

import android.content.Context;

import com.cydelix.tangmeeting.share.ShareModel;

public interface IIMShareAction {
     void wechatShare(Context activity, final ShareModel shareModel);

     void qqShare(Context activity, final ShareModel shareModel);
}
