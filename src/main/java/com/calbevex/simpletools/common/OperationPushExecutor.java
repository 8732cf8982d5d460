package com.calbevex.simpletools.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.bean.PushInfo;
import com.calbevex.simpletools.common.logic.OperatingLogic;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

/**
 * 执行运营推送内容的广播接受者
 */
public class OperationPushExecutor extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		new Thread() {
			@Override
			public void run() {
				LogUtils.i("OperationPushExecutor.onReceive");
				if (AndroidUtils.isNetworkAvailable(context)) {
					OperatingLogic operatingLogic = OperatingLogic
							.getInstance();
					PushInfo pushInfo = operatingLogic.getPushInfo(context);
					OperatingLogic.isPushInfoAvailable(context, pushInfo);
				}
			}
		}.start();
	}
}
