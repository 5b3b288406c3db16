/*
 * Builds thread factories that name each new thread by formatting a pattern with a per-factory
 * counter, and mark it daemon or not.
 */
package com.cs.glive.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories whose threads are named from a pattern ("timer-%d" numbers them from 0).
 */
public class ThreadFactoryBuilder {

    public static class Builder {
        /**
         * Used when no pattern is set; the one %d receives the counter.
         */
        private String nameFormat = "pool-thread-%d";
        private boolean daemon;

        public Builder setNameFormat(String nameFormat) {
            this.nameFormat = nameFormat;
            return this;
        }

        public Builder setDaemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public ThreadFactory build() {
            // Copied into finals so that setter calls made after build() do not change a factory
            // that already exists.
            final String format = nameFormat;
            final boolean isDaemon = daemon;
            // One counter per built factory, shared by all of its threads; getAndIncrement is
            // atomic, so threads created at once get distinct numbers.
            final AtomicInteger count = new AtomicInteger();
            return new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // With "timer-%d" the first thread is named "timer-0" and the next "timer-1";
                    // a pattern with no %d gives every thread the same name.
                    Thread thread = new Thread(runnable, String.format(format, count.getAndIncrement()));
                    thread.setDaemon(isDaemon);
                    return thread;
                }
            };
        }
    }
}
