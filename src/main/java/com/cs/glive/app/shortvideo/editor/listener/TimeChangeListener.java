/*
 * Receives playback times in milliseconds for the filter-effect and time-effect pages.
 */
package com.cs.glive.app.shortvideo.editor.listener;

public interface TimeChangeListener {
    void onFilterTimeChanged(long currentTimeMS);

    void onTimeEffectChanged(long currentTimeMS);
}
