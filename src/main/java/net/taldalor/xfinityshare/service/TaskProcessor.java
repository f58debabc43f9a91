/*
 * Builds thread pools for background work: a general pool sized from the processor count with a
 * bounded queue, and a fixed-size pool for uploads. Each call creates a new pool with its own
 * threads and its own thread counter.
 */
package net.taldalor.xfinityshare.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.taldalor.xfinityshare.utilities.Log;

public class TaskProcessor {
    private static final int KEEP_ALIVE = 1;
    /**
     * With 4 processors the general pool keeps 5 core threads and grows to 9, and the upload pool
     * has 4 threads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = 2 * CPU_COUNT + 1;

    private TaskProcessor(){

    }

    public static ExecutorService getExecutor() {
        // Threads beyond the core count start only once the 128-slot queue is full, and idle extra
        // threads end after KEEP_ALIVE seconds. With 4 processors, once 9 threads are busy and 128
        // tasks wait, further submissions are rejected with RejectedExecutionException under the
        // default policy.
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public final Thread newThread(Runnable r) {
                        // Logs the number the next thread will get; getAndIncrement then uses it
                        // in the name, so names run from #1 within each pool.
                        Log.d("TaskProcessor", "Thread #"+ mCount.get());
                        return new Thread(r, "TaskProcessor #" + mCount.getAndIncrement());
                    }
                });
    }

    public static ExecutorService getUploadTaskExecutor() {
        // A fixed pool's queue is unbounded, so extra upload tasks wait instead of being rejected.
        return Executors.newFixedThreadPool(CPU_COUNT, new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);
                    @Override
                    public final Thread newThread(Runnable r) {
                        Log.d("TaskProcessor", "UploadTaskThread #"+ mCount.get());
                        return new Thread(r, "UploadTaskThread #" + mCount.getAndIncrement());
                    }
                });
    }
}
