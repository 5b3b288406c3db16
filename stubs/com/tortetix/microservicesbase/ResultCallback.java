package com.tortetix.microservicesbase;

/**
 * Stand-in: the micro-services SDK's named result callback, the form of b that BgmManager and
 * SoundEffectManager implement.
 */
public interface ResultCallback<T> extends b<T> {
    void onConfigLoaded(T result);

    void onError(Exception e);

    @Override
    default void a(T result) {
        onConfigLoaded(result);
    }

    @Override
    default void a(Exception e) {
        onError(e);
    }
}
