/*
 * Mutable int counter that can be incremented, reset and tested for zero, with no synchronization.
 */
package com.cs.glive.app.multiunion.common.b;

public class Counter {

    private int count = 0;

    public void increment () {
        ++count;
    }

    public void reset () {
        count = 0;
    }

    public boolean isZero () {
        return count == 0;
    }

    public int getCount() {
        return count;
    }
}
