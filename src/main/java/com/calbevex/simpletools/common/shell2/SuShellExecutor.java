/*
 * Starts an su process through init and logs any output it has already printed by then.
 * getSuCommand picks the first of three fixed su paths that exists and otherwise falls back to the
 * bare name su, leaving the lookup to the system path. IOException while starting is only printed,
 * so init returns normally with process unset.
 */
package com.calbevex.simpletools.common.shell2;

import com.calbevex.simpletools.common.utils.IOUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;

public class SuShellExecutor {

	private static SuShellExecutor instance;
	private Process process;

	public static SuShellExecutor getInstance() {
		if (instance == null) {
			instance = new SuShellExecutor();
		}
		return instance;
	}

	private SuShellExecutor() {
	}

	public void init() {
		try {
			LogUtils.i("exec su");
			process = Runtime.getRuntime().exec(getSuCommand() + "\n");
			// available is checked right after exec, so only output already present is logged and
			// init never waits.
			if (process.getInputStream().available() > 0) {
				LogUtils.i("s-in:"
						+ IOUtils.read2String(process.getInputStream()));
			}
			if (process.getErrorStream().available() > 0) {
				LogUtils.i("e-in:"
						+ IOUtils.read2String(process.getErrorStream()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String getSuCommand() {
		String path = "/system/bin/su";
		File file = new File(path);
		if (!file.exists()) {
			path = "/system/xbin/su";
			file = new File(path);
			if (!file.exists()) {
				path = "/data/bin/su";
				file = new File(path);
				if (!file.exists()) {
					path = "su";
				}
			}
		}
		return path;
	}

}
