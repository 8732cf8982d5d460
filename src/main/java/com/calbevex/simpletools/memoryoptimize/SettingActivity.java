/*
 * Settings screen for the memory tools. It has toggles for the notification and for auto-clean, an
 * entry to the whitelist, and a home-screen shortcut to MemoryCleanActivity. Each toggle stores
 * its value and then broadcasts SETTING_CHANGED, which NotificationService handles as message 2 to
 * start or stop its thread and to stop itself once both features are off.
 */
package com.calbevex.simpletools.memoryoptimize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calbevex.simpletools.common.BaseSettingActivity;
import com.calbevex.simpletools.common.ui.Toast;
import com.calbevex.simpletools.common.utils.ADUtils;
import com.calbevex.simpletools.common.utils.AndroidUtils;
import com.calbevex.simpletools.memoryoptimize.logic.MemoryOptimizeLogic;

/**
 * 内存百宝箱设置
 * 
 */
public class SettingActivity extends BaseSettingActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An ad is shown each time the screen is created.
		new ADUtils().showAD(this);
	};

	@Override
	protected void initUI() {
		super.initUI();

		// Uses the same key and default (true) as NotificationService, so both agree before the
		// user ever toggles.
		boolean notificationEnable = getSharedPreferences("config", MODE_PRIVATE).getBoolean("notification_enable", true);
		CheckBox cbShowNotication = findViewById(R.id.cb_show_notification);
		cbShowNotication.setChecked(notificationEnable);
		cbShowNotication.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 显示通知
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
						editor.putBoolean("notification_enable", isChecked);
						// commit writes synchronously, so the new value is stored before the
						// broadcast makes the service read it.
						editor.commit();
						// Reaches a running service; turning the notification on also starts a
						// stopped one, as the auto-clean toggle does.
						sendBroadcast(new Intent(getPackageName() + ".SETTING_CHANGED"));
						// Unchecking starts nothing; a running service gets the broadcast and
						// stops its thread.
						if (isChecked) {
							startService(new Intent(getApplicationContext(), NotificationService.class));
						}
					}
				});

		findViewById(R.id.lay_set_white_list).setOnClickListener(new View.OnClickListener() {// 设置白名单
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), WhiterListActivity.class));
						// The service is started each time the whitelist is opened from this
						// screen.
						startService(new Intent(getApplicationContext(), NotificationService.class));
					}
				});

		CheckBox cbAutoClean = findViewById(R.id.cb_auto_clean);
		cbAutoClean.setChecked(MemoryOptimizeLogic.getInstance().isAutoCleanEnable(getApplicationContext()));
		cbAutoClean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 自动清理
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Stored through MemoryOptimizeLogic, which the service reads again on
						// every screen-off and settings broadcast.
						MemoryOptimizeLogic.getInstance().setAutoCleanEnable(getApplicationContext(), isChecked);
						sendBroadcast(new Intent(getPackageName() + ".SETTING_CHANGED"));
						// Started whichever way the box is turned; a running service instead acts
						// on the broadcast sent just before.
						startService(new Intent(getApplicationContext(), NotificationService.class));
					}
				});

		findViewById(R.id.lay_add_shortcut).setOnClickListener(new View.OnClickListener() {// 添加快捷方式
					@Override
					public void onClick(View v) {
						Context ctx = getApplicationContext();
						Intent intent = new Intent(ctx, MemoryCleanActivity.class);
						AndroidUtils.addShortcut(ctx, intent, getString(R.string.oneclick_clean), R.drawable.ic_memroy_clean_widget, false);
						// The success toast is shown right after the addShortcut call returns.
						Toast.show(ctx,R.layout.toast_text_base, getString(R.string.succeed), android.widget.Toast.LENGTH_SHORT);
					}
				});
	}
}
