/*
 * Queues envelope files and sends them from one background thread. getInstance keeps one static
 * manager and replaces it if it reports not running; enqueue offers an entity to a priority queue
 * and wakes the thread. The thread polls the queue, validates the entity, reads the whole file
 * under BuildEnvelopeThread's shared read lock, and hands the bytes and the entity to an
 * EnvelopeSender. Codes 1 and 2 go to the entity's listener for missing parameters and read
 * failures.
 */
package com.eltador.cache;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.sdk.common.util.internal.DebugLog;

public class SendEnvelopeManager {

	private static SendEnvelopeManager instance = null;
	/**
	 * One sender thread; the constructor and enqueue loop over this array, so a longer array would
	 * add senders sharing the same queue.
	 */
	private SendThread[] sendThreads = new SendThread[1];
	private boolean running = true;
	private PriorityBlockingQueue<SendEnvelopeEntity> queue;
	private Context context;

	class SendThread extends Thread {
		Context context;

		public SendThread(Context context) {
			this.context = context;
		}

		/**
		 * Cuts short the idle wait in run; a notify with no thread waiting has no effect, and the
		 * next poll still finds the queued entity.
		 */
		void wakeUp() {
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			while (running) {
				try {
					SendEnvelopeEntity entity = null;
					try {
						// Waits up to one second for an entity; an interrupt here ends the thread.
						entity = queue.poll(1000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e1) {
						break;
					}
					if (entity == null) {
						DebugLog.log("UMSendEnvelopeManager", "[send] entity is null");
						// After an empty poll, sleeps up to two more seconds unless enqueue calls
						// wakeUp, so an idle thread checks roughly every three seconds.
						synchronized (this) {
							try {
								wait(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						continue;
					}

					// Entities without a listener are dropped with no report.
					if (entity.getListener() == null) {
						DebugLog.log("UMSendEnvelopeManager", "[send] entity.getUmSendEnvelopeListener() == null");
						continue;
					}

					if (SendEnvelopeManager.this.context == null || entity.getEnvelopeId() == null || entity.getFilePath() == null) {
						entity.getListener().onEnvelopeSent(1, "", entity);
						DebugLog.log("UMSendEnvelopeManager", "[send] PARAMETER_ERROR");
						continue;
					}

					/*
					 * 读取envelope
					 */
					byte[] envelopeBuf = null;
					try {
						DebugLog.log("UMSendEnvelopeManager", "[send] read begin");
						// The read lock admits several readers but waits while BuildEnvelopeThread
						// holds the write lock for an append.
						BuildEnvelopeThread.fileLock.readLock().lock();
						Calendar beginReadTime = Calendar.getInstance();
						File file = new File(entity.getFilePath());
						// Read-only: a missing file is reported, not created.
						try (RandomAccessFile randomFile = new RandomAccessFile(file, "r")) {
							FileChannel channel = randomFile.getChannel();
							randomFile.seek(0);
							// The buffer is sized from the file's current length, so everything
							// appended to the file so far goes out in one buffer.
							envelopeBuf = new byte[(int) randomFile.length()];
							randomFile.read(envelopeBuf);
							channel.close();
						}
						Calendar endReadTime = Calendar.getInstance();
						DebugLog.log("UMSendEnvelopeManager", "[send] read end, time is " + (endReadTime.getTimeInMillis() - beginReadTime.getTimeInMillis()));
					} catch (FileNotFoundException e) {
						// Every read failure, from a missing file to an Error, is reported as code
						// 2 and the loop moves to the next entity; the finally still releases the
						// read lock.
						entity.getListener().onEnvelopeSent(2, "", entity);
						DebugLog.log("UMSendEnvelopeManager", "[send] read e is " + e.getMessage());
						continue;
					} catch (IOException e) {
						entity.getListener().onEnvelopeSent(2, "", entity);
						DebugLog.log("UMSendEnvelopeManager", "[send] read e is " + e.getMessage());
						continue;
					} catch (Exception e) {
						entity.getListener().onEnvelopeSent(2, "", entity);
						DebugLog.log("UMSendEnvelopeManager", "[send] read e is " + e.getMessage());
						continue;
					} catch (Throwable e) {
						entity.getListener().onEnvelopeSent(2, "", entity);
						DebugLog.log("UMSendEnvelopeManager", "[send] read e is " + e.getMessage());
						continue;
					} finally {
						BuildEnvelopeThread.fileLock.readLock().unlock();
					}

					/*
					 * 发送envelope
					 */
					if (envelopeBuf != null) {
						// A new sender is made for each entity; no result code is reported on this
						// path here.
						EnvelopeSender sender = new EnvelopeSender(SendEnvelopeManager.this.context);
						sender.send(envelopeBuf, entity);
					} else {
						entity.getListener().onEnvelopeSent(2, "", entity);
					}
				} catch (Throwable e) {
					DebugLog.log("UMSendEnvelopeManager", "[send] e is " + e);
				}
			}
		}
	}

	/**
	 * Synchronized on the class so concurrent callers get the same manager; a new manager, with a
	 * new queue and thread, replaces one whose isRunning is false.
	 */
	public static synchronized SendEnvelopeManager getInstance(Context context) {
		DebugLog.log("UMSendEnvelopeManager", "getInstance");
		if (instance == null || !instance.isRunning()) {
			instance = new SendEnvelopeManager(context);
		}
		return instance;
	}

	private SendEnvelopeManager(Context context) {
		// 20 is only the initial capacity; the queue grows without bound. Order comes from
		// SendEnvelopeEntity's comparator.
		queue = new PriorityBlockingQueue<SendEnvelopeEntity>(20, new SendEnvelopeEntity());
		if (context != null) {
			// A null context leaves this null, and every entity that has a listener is then
			// reported as code 1.
			this.context = context.getApplicationContext();
		}
		DebugLog.log("UMSendEnvelopeManager", " new UMSendEnvelopeManager");
		try {
			// Threads start inside the constructor, so they begin polling before getInstance
			// returns; a failure to start is swallowed.
			for (int i = 0; i < sendThreads.length; ++i) {
				sendThreads[i] = new SendThread(this.context);
				sendThreads[i].start();
			}
		} catch (Throwable e) {
		}
	}

	public void enqueue(SendEnvelopeEntity envelope) {
		synchronized (this) {
			DebugLog.log("UMSendEnvelopeManager", "requestNetwork");
			try {
				// offer on this unbounded queue does not block; a null entity makes it throw,
				// which is swallowed. Waking afterwards lets an idle thread see the entry without
				// waiting out its two-second sleep.
				queue.offer(envelope);
				for (int i = 0; i < sendThreads.length; ++i) {
					synchronized (this) {
						sendThreads[i].wakeUp();
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

}
