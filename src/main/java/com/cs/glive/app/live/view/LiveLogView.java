/*
 * Shows nothing until disableLog(false). After that, each setLogText call rewrites the text as all
 * current status entries followed by every event line gathered since the last clearLog.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The player's log overlay: the latest status values and the events received so far.
 */
public class LiveLogView extends TextView {

    private boolean disabled = true;
    private final StringBuilder events = new StringBuilder();

    public LiveLogView(Context context) {
        super(context);
    }

    public LiveLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableLog(boolean disable) {
        disabled = disable;
    }

    public void clearLog() {
        // Clears the kept events too, not only the shown text.
        events.setLength(0);
        setText("");
    }

    public void setLogText(Bundle status, Bundle log, int event) {
        if (disabled) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (status != null) {
            for (String key : status.keySet()) {
                text.append(key).append(": ").append(status.get(key)).append('\n');
            }
        }
        if (log != null) {
            // Each log adds one line; for example, event 5 with EVT_MSG "ok" appends "5 ok", and
            // without EVT_MSG the word null is appended.
            events.append(event).append(' ').append(log.get("EVT_MSG")).append('\n');
        }
        setText(text.append(events));
    }
}
