/*
 * Runs one daemon thread that blocks on the reference queue and hands each enqueued reference to
 * onRefRemoved. start creates the thread at most once, and references are seen only if they were
 * registered with the queue from getReferenceQueue.
 */
package com.netease.loginapi.image;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * 在后台线程等待引用队列，引用被回收时回调{@link #onRefRemoved(Reference)}
 */
public abstract class ReferenceCleaner<T> {
    private final ReferenceQueue<T> queue;
    private Thread thread;

    public ReferenceCleaner(ReferenceQueue<T> queue) {
        this.queue = queue;
    }

    public abstract void onRefRemoved(Reference<? extends T> ref);

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("ReferenceCleaner") {
            @Override
            public void run() {
                while (true) {
                    try {
                        // remove blocks until the collector enqueues a reference; an interrupt
                        // ends the loop and the thread.
                        onRefRemoved(queue.remove());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // Marked as a daemon so the thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public ReferenceQueue<T> getReferenceQueue() {
        return queue;
    }
}
