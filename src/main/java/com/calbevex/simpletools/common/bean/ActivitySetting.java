package com.calbevex.simpletools.common.bean;

import com.calbevex.simpletools.memoryoptimize.R;

/**
 * What an entrance screen offers: the rate prompt (with its dialog's icon, title and message) and
 * the update check.
 */
public class ActivitySetting {
	/**
	 * Both features are on unless a screen turns them off.
	 */
	public boolean rateEnable = true;
	public boolean updateEnable = true;
	/**
	 * These three are resource ids, not the values shown.
	 */
	public int rateIcon = R.drawable.ic_notification;
	public int rateTile = R.string.simple_tools;
	public int rateMessage = R.string.info_rate;
}
