/*
 * On a push broadcast, it checks network access, fetches push info and checks it through
 * OperatingLogic, then passes usable info to onReceivePush. All of this runs on a new thread, so
 * onReceive returns at once.
 */
package com.calbevex.simpletools.common;

import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.bean.PushInfo;
import com.calbevex.simpletools.common.logic.OperatingLogic;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

/**
 * 执行运营推送内容的广播接受者
 */
public class OperationPushExecutor extends BaseOperatingPushExecutor {

	@Override
	public int getAppId() {
		// read nowhere
		return 0;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		new Thread() {
			@Override
			public void run() {
				LogUtils.i("OperationPushExecutor.onReceive");
				// Without network nothing is fetched, and the broadcast is dropped.
				if (AndroidUtils.isNetworkAvailable(context)) {
					OperatingLogic operatingLogic = OperatingLogic
							.getInstance();
					PushInfo pushInfo = operatingLogic.getPushInfo(context);
					if (OperatingLogic.isPushInfoAvailable(context, pushInfo)) {
						onReceivePush(context, pushInfo);
					}
				}
			}
		}.start();
	}
}
