/*
 * Declares an empty listener interface, so it serves only as a type.
 */
package com.cs.glive.app.live.state;

public interface LiveStateListener {
}
