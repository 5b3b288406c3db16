/*
 * Passes a name pattern and a daemon flag through to a ThreadFactoryBuilder.Builder, which builds
 * the factory.
 */
package com.cs.glive.common.thread;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactoryBuilder in the naming of the live publisher's timers.
 */
public class BasicThreadFactory {

    /**
     * Each method returns this, so calls chain; the settings live in the wrapped builder.
     */
    public static class Builder {
        private final ThreadFactoryBuilder.Builder builder = new ThreadFactoryBuilder.Builder();

        public Builder namingPattern(String pattern) {
            builder.setNameFormat(pattern);
            return this;
        }

        public Builder daemon(boolean daemon) {
            builder.setDaemon(daemon);
            return this;
        }

        /**
         * Every call builds a separate factory with its own thread counter starting at 0.
         */
        public ThreadFactory build() {
            return builder.build();
        }
    }
}
