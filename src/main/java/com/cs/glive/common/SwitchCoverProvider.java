/*
 * Declares a single method that supplies a switch cover URL.
 */
package com.cs.glive.common;

public interface SwitchCoverProvider {

    public String getSwitchCoverUrl();
}
