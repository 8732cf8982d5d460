/*
 * Supplies one process-wide set of executors: a single background thread for disk work, a pool of
 * three threads for network work and one that posts to the main thread.
 */
package com.brilanor.supercleaner.base.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHelper {

  private final Executor diskIO;
  private final Executor networkIO;
  private final Executor mainThread;

  private ExecutorHelper(Executor diskIO, Executor networkIO, Executor mainThread) {
    this.diskIO = diskIO;
    this.networkIO = networkIO;
    this.mainThread = mainThread;
  }

  /**
   * The holder class is initialised on the first getInstance call, and JVM class initialisation
   * makes that creation happen once even across threads.
   */
  private static class Holder{
    private static ExecutorHelper instance = new ExecutorHelper(new SingleThreadExecutor(),
      Executors.newFixedThreadPool(3),
      new MainThreadExecutor());
  }

  public static ExecutorHelper getInstance(){
   return Holder.instance;
  }

  public Executor getDiskIO() {
    return diskIO;
  }

  /**
   * Tasks run one at a time on a single thread, in the order submitted.
   */
  private static class SingleThreadExecutor implements Executor{

    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(@NonNull Runnable command) {
      executor.execute(command);
    }
  }

  /**
   * 解决主线程的问题就是 运行在主线程里面
   */
  private static class MainThreadExecutor implements Executor{

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {
      handler.post(command);
    }
  }



}
