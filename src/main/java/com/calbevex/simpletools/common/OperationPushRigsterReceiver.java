/*
 * Hands each broadcast it receives to OperatingLogic.registerPushBroadcast, with no check of the
 * intent's action.
 */
package com.calbevex.simpletools.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.simpletools.common.logic.OperatingLogic;
import com.calbevex.simpletools.common.utils.LogUtils;

/**
 * 用于注册用于处理运营推送的广播接受者
 */
public class OperationPushRigsterReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i("OperationPushRigsterReceiver.onReceive");
		OperatingLogic.registerPushBroadcast(context);
	}

}
