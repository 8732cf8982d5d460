/*
 * Takes one battery snapshot. getInstance stores the application context, and register() listens
 * for ACTION_BATTERY_CHANGED on it. Because that broadcast is sticky, the receiver fires with the
 * current state soon after registering. It packs the readings into a JSON string, saves it through
 * ChannelInfo.saveBatteryInfo, and unregisters itself.
 */
package com.calvetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sdk.common.internal.log.LogUtil;

import org.json.JSONObject;

public class BatteryMonitor {

	private static Context appContext = null;
	/**
	 * True only between register() and the first battery broadcast, since the receiver unregisters
	 * itself.
	 */
	private static boolean registered = false;

	public static BatteryMonitor getInstance(Context context) {
		// Only the first non-null context is kept, as its application context; later contexts are
		// ignored.
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
		return SingletonHolder.INSTANCE;
	}

	public synchronized boolean isRegistered() {
		return registered;
	}

	public synchronized void register() {
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// getInstance must have received a non-null context first, or appContext is null here.
		appContext.registerReceiver(receiver, intFilter);
		registered = true;
	}

	public synchronized void unregister() {
		appContext.unregisterReceiver(receiver);
		registered = false;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				JSONObject extra = new JSONObject();
				// 当前电量
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				try {
					extra.put("level", level);
				} catch (Exception e) {
				}

				// 电池电压
				int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
				try {
					extra.put("voltage", voltage);
				} catch (Exception e) {
				}

				// 电池温度
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
				try {
					extra.put("temp", temperature);
				} catch (Exception e) {
				}

				// 充电状态
				int current_status = -1;
				// Charging maps to 1, full to 2 and not charging to 0; any other status, or a
				// missing extra (read as 0), stays -1.
				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
						// 充电中
						current_status = 1;
						break;

					case BatteryManager.BATTERY_STATUS_FULL:
						// 已充满
						current_status = 2;
						break;

					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						// 未充电
						current_status = 0;
						break;

					default:
						break;
				}
				try {
					extra.put("status", current_status);
				} catch (Exception e) {
				}

				// 电源类型
				int current_plugged = 0;
				// AC maps to 1 and USB to 2; every other plug value, including 0 for unplugged,
				// maps to 0.
				switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						// 交流充电
						current_plugged = 1;
						break;

					case BatteryManager.BATTERY_PLUGGED_USB:
						// USB充电
						current_plugged = 2;
						break;

					default:
						// 未充电
						current_plugged = 0;
						break;
				}
				try {
					extra.put("chargingtype", current_plugged);
				} catch (Exception e) {
				}

				LogUtil.debug("BatteryUtils", extra.toString());
				ChannelInfo.saveBatteryInfo(context, extra.toString());
				// Unregistering after the first reading makes each register() call save a single
				// snapshot.
				unregister();
			}
		}
	};

	private BatteryMonitor() {
	}

	private static class SingletonHolder {
		/**
		 * The holder class creates the instance on the first getInstance call.
		 */
		private static final BatteryMonitor INSTANCE = new BatteryMonitor();
	}
}
