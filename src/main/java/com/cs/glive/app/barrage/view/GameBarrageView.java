/*
 * Holds two BarrageView tracks, inflated from view stubs, and routes each incoming message to one
 * of them. bindBarrages must run before dispatchBarrage; until then, dispatchBarrage drops
 * messages.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.barrage.model.BarrageMessage;

public class GameBarrageView extends LinearLayout {

    private ViewStub stub;

    public BarrageView firstBarrage;
    public BarrageView secondBarrage;

    public GameBarrageView(Context context) {
        this(context, null);
    }

    public GameBarrageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GameBarrageView(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        LayoutInflater.from(context).inflate(R.layout.view_game_barrage, this);
    }

    /**
     * The stub field doubles as a guard, so both stubs are inflated only on the first call. Later
     * calls just look the two tracks up again by id.
     */
    public void bindBarrages() {
        if (stub == null) {
            stub = (ViewStub) findViewById(R.id.vs_free_barrage1);
            stub.inflate();

            stub = (ViewStub) findViewById(R.id.vs_free_barrage2);
            stub.inflate();
        }

        firstBarrage = (BarrageView) findViewById(R.id.free_barrage1);
        secondBarrage = (BarrageView) findViewById(R.id.free_barrage2);
    }

    /**
     * Prefers the first track that is free to start a message. When both are busy, the message
     * queues on the first track.
     */
    public void dispatchBarrage(BarrageMessage barrage) {
        if (firstBarrage == null || secondBarrage == null) {
            return;
        }

        if (firstBarrage.isReady()) {
            firstBarrage.addBarrage(barrage);
        } else if (secondBarrage.isReady()) {
            secondBarrage.addBarrage(barrage);
        } else {
            firstBarrage.addBarrage(barrage);
        }
    }
}
