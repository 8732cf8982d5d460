/*
 * Runs ShellExecutor.startSuShellProcess off the calling thread, as that method's doc asks, and
 * reports the outcome to a Handler as an empty message. Success, a missing su binary and a failure
 * to open root mode each map to their own code. The Handler delivers the message on the thread of
 * its Looper, so the receiver need not deal with this worker thread.
 */
package com.calbevex.simpletools.common.shell;

import android.os.Handler;

import com.calbevex.simpletools.common.exception.OpenSuModeFailureException;
import com.calbevex.simpletools.common.exception.SuNotAvailableException;

/**
 * 启动子线程开启su权限
 * 
 */
public class StartSuProcessThread extends Thread {

	/**
	 * Failures use negative codes and success a positive one.
	 */
	public static final int MESSAGE_SU_NOT_AVAILABLE = -100;
	public static final int MESSAGE_SU_START_FAILURE = -99;
	public static final int MESSAGE_SU_START_SUCCESS = 100;

	private ShellExecutor shellExecutor;
	private Handler callback;

	public StartSuProcessThread(ShellExecutor shellExecutor, Handler callback) {
		this.shellExecutor = shellExecutor;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			shellExecutor.startSuShellProcess();
			callback.sendEmptyMessage(MESSAGE_SU_START_SUCCESS);
		} catch (SuNotAvailableException e) {
			e.printStackTrace();
			callback.sendEmptyMessage(MESSAGE_SU_NOT_AVAILABLE);
		} catch (OpenSuModeFailureException e) {
			e.printStackTrace();
			callback.sendEmptyMessage(MESSAGE_SU_START_FAILURE);
		}
	}

}
