/*
 * Keeps one long-lived su shell process and sends command lines to it, reading back whatever the
 * shell prints. startSuShellProcess must succeed first: it finds an su binary, starts it, and
 * checks the first output for a password prompt or a rejection before marking root mode.
 * executeCommand and its chmod and pm wrappers then write to the shared stdin and read the shared
 * stdout and stderr. exit closes the three streams, destroys the process and drops the singleton,
 * so the next getInstance builds a fresh object.
 */
package com.calbevex.simpletools.common.shell;

import android.util.Log;

import com.calbevex.simpletools.common.exception.OpenSuModeFailureException;
import com.calbevex.simpletools.common.exception.SuNotAvailableException;
import com.calbevex.simpletools.common.utils.IOUtils;
import com.calbevex.simpletools.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellExecutor {

	public static final String TAG = "ShellExecutor";

	private static ShellExecutor instance;
	private boolean isOpened = false;

	public static ShellExecutor getInstance() {
		if (instance == null) {
			instance = new ShellExecutor();
		}
		return instance;
	}

	private ShellExecutor() {
	}

	private OutputStream shellOut;
	private InputStream shellStandardIn;
	private InputStream shellErrorIn;
	private Process shellProcess;
	private String suPath;
	private boolean rootMode = false;

	/**
	 * Tries three fixed paths in order and leaves suPath at the first one that exists; when none
	 * exists it returns false and suPath holds the last path tried.
	 */
	private boolean checkSuAvailable() {
		suPath = "/system/bin/su";
		File file = new File(suPath);
		if (!file.exists()) {
			suPath = "/system/xbin/su";
			file = new File(suPath);
			if (!file.exists()) {
				suPath = "/data/bin/su";
				file = new File(suPath);
				if (!file.exists()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 如果需要开启su权限，需要在子线程中开启
	 * 
	 * @throws SuNotAvailableException
	 * @throws OpenSuModeFailureException
	 */
	public void startSuShellProcess() throws SuNotAvailableException,
			OpenSuModeFailureException {
		Log.i(TAG, "startSuShellProcess()");
		boolean exists = checkSuAvailable();
		if (!exists) {
			throw new SuNotAvailableException("su is not found in the system.");
		}
		try {
			Log.i(TAG, "exec(su)");
			// Runtime.exec(String) splits the command on whitespace, newlines included, so the
			// trailing newlines are dropped and only suPath is run.
			shellProcess = Runtime.getRuntime().exec(suPath + "\n\n");
			shellOut = shellProcess.getOutputStream();
			Log.i(TAG, "shellProcess.getOutputStream():" + shellOut);
			// The echo gives stdout a line to read, so the read below sees either this line or
			// whatever su printed first.
			shellOut.write("echo \"executed su command.\"\n".getBytes());
			shellOut.flush();
			shellStandardIn = shellProcess.getInputStream();
			Log.i(TAG, "shellProcess.getInputStream():" + shellStandardIn);
			shellErrorIn = shellProcess.getErrorStream();
			Log.i(TAG, "shellProcess.getErrorStream():" + shellErrorIn);

			String str = IOUtils.read2String(shellStandardIn);
			Log.i(TAG, "first read in shellStandardIn:" + str);
			if (str != null && !str.trim().equals("")) {
				// A password prompt on stdout means su is asking for credentials, which is treated
				// as a denial.
				if (str.contains("Password:")) {
					throw new OpenSuModeFailureException(
							"opening su mode is failure. reason: permission deny");
				}
			}

			// stderr is read only when bytes are already waiting, so an empty error stream is not
			// read at all.
			int available = shellErrorIn.available();
			if (available > 0) {
				str = IOUtils.read2String(shellErrorIn);
				if (str != null && (str.contains("rejected") || str.contains("incorrect"))) {
					throw new OpenSuModeFailureException(
							"opening su mode is failure. reason: permission deny");
				} else {
					Log.i(TAG, "first read in shellErrorIn:" + str);
				}
			}
			// Both flags are set only after both checks pass; any exception leaves them false.
			rootMode = true;
			isOpened = true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new OpenSuModeFailureException(
					"opening su mode is failure. reason: unknown");
		}
	}

	public ShellResult chmod(String mode, String filePath) {
		String cmd = StringUtils.uniteStringBySplitor(ShellCommand.CHMOD, mode,
				filePath, " ");
		return executeCommand(cmd);
	}

	public ShellResult pm(boolean enable, String packageName, String classsName) {
		// The pieces carry their own space and slash, so joined as given they form a line such as
		// pm disable package/class.
		String cmd = StringUtils.uniteString(ShellCommand.PM, " ", enable ? ShellCommand.PM_ENABLE : ShellCommand.PM_DISABLE, " " + packageName, "/" + classsName);
		return executeCommand(cmd);
	}

	/**
	 * Needs a started shell, because shellOut and both input streams are set only by
	 * startSuShellProcess.
	 */
	public ShellResult executeCommand(String cmd) {
		Log.i(TAG, "start executeCommand:" + cmd);

		ShellResult result = new ShellResult();
		try {
			cmd = cmd + "\n";
			shellOut.write(cmd.getBytes());
			// The extra echo makes the shell print at least a newline on stdout, so the wait loop
			// below ends even for commands that print nothing.
			shellOut.write("echo \"\"\n".getBytes());
			shellOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "exception in cmd:" + cmd);
			// The shell got no command, so no output is waited for.
			return result;
		}
		try {
			int sa = shellStandardIn.available();
			int ea = shellErrorIn.available();
			// Spins, without sleeping, until either stream reports bytes.
			while (sa <= 0 && ea <= 0) {
				sa = shellStandardIn.available();
				ea = shellErrorIn.available();
			}
			try {
				// The short pause gives the rest of the output time to arrive; sa and ea still
				// hold the counts from before it.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sa > 0) {
				String line = IOUtils.read2String(shellStandardIn);
				if (result != null) {
					result.setStandardResult(line);
				}
				Log.i(TAG, "[read from shellStandardIn ---- " + line + "]");
			}

			if (ea > 0) {
				String line = IOUtils.read2String(shellErrorIn);
				if (result != null) {
					result.setErrorResult(line);
				}
				Log.i(TAG, "[read from shellErrorIn ---- " + line + "]");
				// stdout is checked again after stderr: if only stderr had bytes when the loop
				// ended, the echo's newline may have arrived since, and this read replaces any
				// earlier standard result.
				if (shellStandardIn.available() > 0) {
					line = IOUtils.read2String(shellStandardIn);
					if (result != null) {
						result.setStandardResult(line);
					}
					Log.i(TAG, "[read from shellStandardIn ---- " + line + "]");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "exception running cmd:" + cmd);
		}
		Log.i(TAG, "end executeCommand:" + cmd);
		return result;
	}

	/**
	 * Each stream is closed in its own try, so one failing close does not stop the rest; rootMode
	 * needs no reset because the next instance starts false.
	 */
	public static void exit() {
		if (instance != null) {
			if (instance.shellOut != null) {
				try {
					instance.shellOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellStandardIn != null) {
				try {
					instance.shellStandardIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellErrorIn != null) {
				try {
					instance.shellErrorIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (instance.shellProcess != null) {
				instance.shellProcess.destroy();
			}
			instance.isOpened = false;
			instance = null;
		}
	}

	public boolean isRootMode() {
		return rootMode;
	}

	public boolean isOpened() {
		return isOpened;
	}
}
