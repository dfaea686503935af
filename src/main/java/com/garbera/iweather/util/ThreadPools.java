/*
 * Holds one shared executor for the whole process. It is built once in the static initialiser,
 * uses numbered thread names and a bounded queue, and is handed out by getThreadPoolExecutor.
 */
package com.garbera.iweather.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Clamps cpuCount − 1 to the range 2 to 4: 8 CPUs give 4 and 2 CPUs give 2. For 8 CPUs,
     * maxPoolSize is 17.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    // 最大线程数。
    private static final int maxPoolSize = cpuCount * 2 + 1;

    // idle线程从池中移除之前，等待的新任务的最长时间。
    private static final int keepAliveSeconds = 30;

    // 等待队列容量。
    private static final int queueCapacity = 128;

    // Create a ThreadFactory
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "CustomThreadPool #" + threadNumber.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(queueCapacity) ;

    private static final Executor executor;

    static {
        // Threads beyond the core count start only once the 128-slot queue is full. When
        // maxPoolSize threads are busy and the queue is full, execute rejects the task.
        // allowCoreThreadTimeOut lets even core threads exit after 30 idle seconds.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize,
                maxPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, workQueue, threadFactory);

        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;
    }

    public static Executor getThreadPoolExecutor() {
        return executor;
    }
}
