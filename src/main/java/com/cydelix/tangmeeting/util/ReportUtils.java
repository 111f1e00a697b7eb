/*
 * Sends a one-way "accept" tracking report through HttpMethods. The request's type and the data's
 * "from" field depend on whether the event came before or after registration. The subscriber only
 * logs success or failure, so callers get no result back.
 */
package com.cydelix.tangmeeting.util;

import com.cydelix.http.biz.req.ReportAcceptReq;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.utils.LogUtil;

public class ReportUtils {
	public static final String TAG = "ReportUtils";
	public static final int TYPE_BEFORE_REGISTER = 0;
	public static final int TYPE_AFTER_REGISTER = 1;

	public static void reportAccept(int type) {
		ReportAcceptReq reportAcceptReq = new ReportAcceptReq();
		ReportAcceptReq.ReportAcceptData reportAcceptData = new ReportAcceptReq.ReportAcceptData();
		// Any type other than the two constants still sends the request, without setting type or
		// from.
		switch (type) {
		case TYPE_BEFORE_REGISTER:
			reportAcceptReq.setType("registe");
			reportAcceptData.setFrom("phoneBeforeMeeting");
			break;
		case TYPE_AFTER_REGISTER:
			reportAcceptReq.setType("registe");
			reportAcceptData.setFrom("phoneAfterMetting");
			break;
		default:
			break;
		}
		reportAcceptReq.setData(reportAcceptData);
		// The call is asynchronous from the caller's view: reportAccept returns right away and the
		// outcome appears only in the log.
		HttpMethods.getInstance().reportAccept(reportAcceptReq, new BaseSubscriber<String>() {
			@Override
			public void onSuccess(String s) {
				LogUtil.i(TAG, "打点成功");
			}

			@Override
			public void onFailed(int code, String errorMsg, Object object) {
				LogUtil.i(TAG, "打点失败");
			}
		});
	}
}
