/*
 * Reports an outcome as error code and message, optionally with a result list.
 */
package com.cs.glive.app.callback;

import java.util.List;

public interface ResultCallback<T> {

    void onResult(String errCode, String errMsg);

    void onListResult(List<T> videos, String errCode, String errMsg);

}
