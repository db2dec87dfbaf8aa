/*
 * Lazily created singleton that hands tasks to one static thread pool shared by the process.
 * execute ignores null tasks and prints, rather than throws, any exception raised on submission.
 */
package app.executor;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 当前应用内使用的线程执行器
 */
public class TaskExecutor {

    public static ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(20);
    /**
     * 10 core threads and up to 50, with extras ending after 15 idle seconds. Extra threads start
     * only once the 20-slot queue is full, and when all 50 are busy with a full queue, the oldest
     * queued task is silently discarded.
     */
    public static AbstractExecutorService executor = new ThreadPoolExecutor(
            10, 50, 15, TimeUnit.SECONDS, taskQueue,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static synchronized TaskExecutor getInstance() {
        return TaskExecutorHolder.INSTANCE;
    }

    public void execute(Runnable task) {
        if (task != null) {
            try {
                executor.execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static class TaskExecutorHolder {

        public static final TaskExecutor INSTANCE = new TaskExecutor();
    }
}
