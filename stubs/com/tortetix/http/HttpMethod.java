package com.tortetix.http;

/**
 * Stand-in: the HTTP methods of the account SDK's HTTP client (no registry serves it).
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD
}
