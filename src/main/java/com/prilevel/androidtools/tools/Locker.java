package com.prilevel.androidtools.tools;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot lock: lock() blocks the calling thread until unlock() is called. An unlock that comes
 * first is kept, so the later lock() returns at once.
 */
public class Locker {
    private final CountDownLatch latch = new CountDownLatch(1);

    public void lock() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }
}
