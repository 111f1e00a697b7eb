package com.cydelix.tangmeeting.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydelix.sdk.IIMShareAction;

/**
 * Stand-in for the host app's QQ / WeChat share integration (the QQ and WeChat SDKs are not
 * available here). Named by the manifest meta-data gnet.shareIntegrateClass, which ShareManger
 * reads; both calls hand the invitation (title, text and link) to the system share sheet.
 */
public class SystemShareAction implements IIMShareAction {

    @Override
    public void wechatShare(Context activity, ShareModel shareModel) {
        share(activity, shareModel, "微信");
    }

    @Override
    public void qqShare(Context activity, ShareModel shareModel) {
        share(activity, shareModel, "QQ");
    }

    private void share(Context context, ShareModel model, String target) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(model.getMessage())) {
            text.append(model.getMessage());
        }
        if (!TextUtils.isEmpty(model.getUrl())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(model.getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, "分享到" + target);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
