/*
 * Background task base with staged callbacks: executeOnExecutor runs onPreExecute on the calling
 * thread and wraps doInBackground in a FutureTask. When that future completes, onPostExecute or
 * onCancelled is posted to the main looper. execute uses FIFO_EXECUTOR, which runs tasks one at a
 * time on the shared four-thread pool. Only the most recent future is kept, so cancel affects the
 * last execution of this instance.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务：onPreExecute在调用线程，doInBackground在执行器，onPostExecute/onCancelled在主线程
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

    /** 并行执行器 */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    /** 顺序执行器 */
    public static final SerialExecutor FIFO_EXECUTOR = new SerialExecutor();

    private FutureTask<Result> future;

    /**
     * 依次在{@link #THREAD_POOL_EXECUTOR}上执行任务
     */
    public static class SerialExecutor implements Executor {
        /**
         * Tasks waiting their turn; active is the one currently handed to the pool, or null when
         * idle.
         */
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(Runnable r) {
            tasks.offer(r);
            // Starts a task only when idle; otherwise the running task's finally block picks up
            // the new one.
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                final Runnable current = active;
                THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            current.run();
                        } finally {
                            // In finally so that a task that throws still passes the queue on to
                            // the next one.
                            scheduleNext();
                        }
                    }
                });
            }
        }

        /** 取消所有等待中的任务 */
        public synchronized void cancelPending() {
            for (Runnable r : tasks) {
                // Tasks queued by executeOnExecutor are FutureTasks, so cancelling marks them
                // cancelled and triggers done, which posts onCancelled; clearing the queue then
                // keeps them from running.
                if (r instanceof Future) {
                    ((Future<?>) r).cancel(false);
                }
            }
            tasks.clear();
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public void execute(Params... params) {
        executeOnExecutor(FIFO_EXECUTOR, params);
    }

    public void executeOnExecutor(Executor executor, final Params... params) {
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                // A cancelled future has no result, so get is skipped and null is passed on.
                if (!isCancelled()) {
                    try {
                        result = get();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                final Result r = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread to choose between onCancelled and
                        // onPostExecute.
                        if (isCancelled()) {
                            onCancelled();
                        } else {
                            onPostExecute(r);
                        }
                    }
                });
            }
        };
        executor.execute(future);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false before any execute call, because no future exists yet.
        return future != null && future.cancel(mayInterruptIfRunning);
    }
}
