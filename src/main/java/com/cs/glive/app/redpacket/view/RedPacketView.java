/*
 * Image view that carries a red packet id and a dialog background URL alongside its drawable, both
 * exposed through getters only. Its constructors take attributes, which matches inflation from a
 * layout.
 */
package com.cs.glive.app.redpacket.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RedPacketView extends AppCompatImageView {

    private String redPacketId;

    private String dialogBgUrl;

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedPacketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    public String getDialogBgUrl() {
        return dialogBgUrl;
    }
}
