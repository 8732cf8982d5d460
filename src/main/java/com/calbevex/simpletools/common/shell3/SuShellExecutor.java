/*
 * Runs commands in a su shell, one process per SuShellExecutor object; getInstance returns a new
 * object on each call, so nothing is shared between callers. init starts su, writes an echo and
 * polls once a second until either stream has bytes, then judges root from which stream spoke,
 * posting WHAT_OBTAIN_ROOT_FAILED to the Handler when stderr did. exec writes a command and reads
 * both streams the same way into a ShellResult. release sets stop to end any wait loop, sends exit
 * and destroys the process.
 */
package com.calbevex.simpletools.common.shell3;

import android.os.Handler;

import com.calbevex.simpletools.common.utils.IOUtils;
import com.calbevex.simpletools.common.utils.LogUtils;

import java.io.IOException;

public class SuShellExecutor {

	public static final int WHAT_OBTAIN_ROOT_FAILED = -1000;

	private Process process;
	/**
	 * init sets this false first and makes it true only when stdout has more than one byte.
	 */
	private boolean runningOnRoot = true;
	/**
	 * volatile because release runs on another thread and must be seen by the polling loops in
	 * init and exec.
	 */
	private volatile boolean stop = false;

	public static SuShellExecutor getInstance() {
		return new SuShellExecutor();
	}

	private SuShellExecutor() {
	}

	public void init(Handler handler) {
		runningOnRoot = false;
		try {
			LogUtils.TAG = "ShellExecutor";
			// exec splits on whitespace, so the newline is dropped and su is looked up on the
			// system path.
			process = Runtime.getRuntime().exec("su" + "\n");
			process.getOutputStream().write("echo \"after su\"\n".getBytes());
			process.getOutputStream().flush();
			// The only way out other than output arriving is release setting stop.
			while (!stop && process.getInputStream().available() <= 0
					&& process.getErrorStream().available() <= 0) {
				Thread.sleep(1000);
			}
			if (process != null) {
				int available = process.getInputStream().available();
				LogUtils.i("s-available:" + available);
				// More than one byte is required, so a lone newline does not count; the echo line
				// "after su" plus its newline is 9 bytes and passes.
				if (available > 1) {
					runningOnRoot = true;
					LogUtils.i("s-in:"
							+ IOUtils.read2String(process.getInputStream()));
				}
				available = process.getErrorStream().available();
				LogUtils.i("e-available:" + available);
				// Error output overrides an earlier stdout success, so runningOnRoot ends false
				// when both streams spoke.
				if (available > 1) {
					runningOnRoot = false;
					if (handler != null) {
						handler.obtainMessage(WHAT_OBTAIN_ROOT_FAILED)
								.sendToTarget();
					}
					LogUtils.i("e-in:"
							+ IOUtils.read2String(process.getErrorStream()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		stop = true;
		if (process != null) {
			try {
				process.getOutputStream().write("\n".getBytes());
				// Sending exit and closing stdin lets the su shell end; the process is then
				// destroyed.
				process.getOutputStream().write("exit\n".getBytes());
				process.getOutputStream().close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// destroy also closes the process's pipes
				process.destroy();
				process = null;
			}
		}
	}

	/**
	 * Returns null if the wait is interrupted and throws if no process exists or writing or reading
	 * fails.
	 */
	public ShellResult exec(String cmd) throws RootUnAvailableException {
		// A release on another thread nulls the field; this call keeps the process it started with.
		Process process = this.process;
		System.out.println("process=" + process);
		ShellResult shellResult = null;
		if (process != null) {
			try {
				System.out.println("-10");
				shellResult = new ShellResult();
				process.getOutputStream().write("\n".getBytes());
				process.getOutputStream()
						.write((cmd + "\n").getBytes());
				process.getOutputStream().flush();
				// No marker echo follows the command, so a command that prints nothing keeps this
				// loop sleeping until release sets stop.
				while (!stop && process.getInputStream().available() <= 0
						&& process.getErrorStream().available() <= 0) {
					Thread.sleep(1000);
					System.out.println("-11");
				}

				// -1 records that the stream was null, distinct from 0 for an empty stream.
				int available = -1;
				if (process.getInputStream() != null) {
					available = process.getInputStream().available();
				}
				shellResult.sAvailable = available;
				if (available > 0) {
					String output = IOUtils.read2String(process
							.getInputStream());
					shellResult.sOutput = output;
					LogUtils.i("s-in:" + output);
				}

				available = -1;
				if (process.getErrorStream() != null) {
					available = process.getErrorStream().available();
				}
				shellResult.eAvailable = available;
				if (available > 0) {
					String output = IOUtils.read2String(process
							.getErrorStream());
					shellResult.eOutput = output;
					LogUtils.i("e-in:" + output);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				throw new RootUnAvailableException();
			}
		} else {
			throw new RootUnAvailableException();
		}
		return shellResult;
	}

	/**
	 * Reflects only the last init call; it is true before init runs.
	 */
	public boolean isRunningOnRoot() {
		return runningOnRoot;
	}

	public static class RootUnAvailableException extends Exception {

		public RootUnAvailableException() {
		}

		public RootUnAvailableException(String message, Throwable cause) {
			super(message, cause);
		}

		public RootUnAvailableException(String message) {
			super(message);
		}

		public RootUnAvailableException(Throwable cause) {
			super(cause);
		}

	}

}
