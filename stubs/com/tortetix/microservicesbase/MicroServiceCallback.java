package com.tortetix.microservicesbase;

/**
 * Stand-in: the micro-services SDK's result callback in the form LoginActivity implements for its
 * guide-video configuration (see b).
 */
public interface MicroServiceCallback<T> extends b<T> {
    void onGuideConfigLoaded(T result);

    void onGuideConfigError(Exception e);

    @Override
    default void a(T result) {
        onGuideConfigLoaded(result);
    }

    @Override
    default void a(Exception e) {
        onGuideConfigError(e);
    }
}
