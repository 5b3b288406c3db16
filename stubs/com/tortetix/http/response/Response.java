package com.tortetix.http.response;

/**
 * Stand-in: an HTTP response of the account SDK's client: status, message and body text.
 */
public class Response {

    private final int code;
    private final String message;
    private final String body;

    public Response(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
