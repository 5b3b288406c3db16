/*
 * Notified when a list has loaded and when the shown page changes.
 */
package com.cs.glive.app.callback;

import java.util.ArrayList;

public interface ListCallback<T> {

    void onListLoaded(ArrayList<T> list);

    void onPageChanged(int position);

}
