package com.tortetix.microservicesbase;

/**
 * Stand-in: the result callback of the maker's micro-services SDK (no file of it in the first
 * commit; see ConfigLoader): a(result) on success, a(exception) on failure.
 */
public interface b<T> {
    void a(T result);

    void a(Exception e);
}
