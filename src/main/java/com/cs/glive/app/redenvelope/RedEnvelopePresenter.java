/*
 * Queues red envelopes for a live room and drives a RedEnvelopeLayout plus an entrance icon whose
 * badge shows how many are waiting. Envelopes arrive through addEnvelopes or addEnvelope, and a
 * tap on the entrance steps through the queue with showNext. The layout reports back through
 * onOpenResult, which removes the opened envelope, and through onHide. The busy flag lets only one
 * envelope be handed to the layout until it is cleared, and most paths end in refreshEntranceNum
 * so the badge follows the queue.
 */
package com.cs.glive.app.redenvelope;

import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.bean.RoomInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeInfo;
import com.cs.glive.app.redenvelope.model.RedEnvelopeWinner;
import com.cs.glive.app.redenvelope.view.RedEnvelopeEntranceView;
import com.cs.glive.app.redenvelope.view.RedEnvelopeLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ChatRoomManager;

import java.util.LinkedList;
import java.util.List;

public class RedEnvelopePresenter implements View.OnClickListener, RedEnvelopeLayout.RedEnvelopeLayoutListener {
    private RedEnvelopeLayout layout;
    private RedEnvelopeEntranceView entranceView;
    private LiveCommonPresenter presenter;

    /**
     * Set when an envelope is handed to the layout and cleared only by onHide or
     * setHidden(true); while set, showNext and showEnvelope show nothing.
     */
    private boolean busy = false;
    private LinkedList<RedEnvelopeInfo> redEnvelopes;
    /**
     * Position of the last envelope shown by showNext. At -1 nothing has been shown yet, so the
     * first tap shows index 0.
     */
    private int currentIndex=-1;

    public RedEnvelopePresenter(LiveCommonPresenter presenter, RedEnvelopeLayout layout, RedEnvelopeEntranceView entranceView) {
        this.presenter = presenter;
        this.layout = layout;
        this.entranceView = entranceView;

        bindListeners();
    }

    public void bindListeners() {
        if (entranceView != null) {
            entranceView.setOnClickListener(this);
        }
        if (layout != null) {
            layout.setRedEnvelopeLayoutListener(this);
        }
    }

    public void addEnvelopes(List<RedEnvelopeInfo> list) {
        if (list == null || list.isEmpty())
            return;
        if (redEnvelopes == null) {
            redEnvelopes = new LinkedList<>();
        }
        redEnvelopes.addAll(list);
        refreshEntranceNum();
    }

    public void addEnvelope(RedEnvelopeInfo info) {
        if (info == null)
            return;
        if (redEnvelopes == null) {
            redEnvelopes = new LinkedList<>();
        }
        redEnvelopes.add(info);

        // Each new envelope is also posted to the chat as a RoomInfo that carries it as payload.
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.setUnreadCount(25);
        roomInfo.setPayload(info);

        presenter.addChatMessage(roomInfo);

        // The new envelope is shown at once, with duration 2, only when the live presenter reports
        // none on screen. Otherwise it waits in the queue, and the badge is not refreshed on this
        // path.
        if(!presenter.isRedEnvelopeShowing()) {
            showEnvelope(info, 2);
        }
    }

    public void setHidden(boolean hidden) {
        if (hidden) {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            if (entranceView != null) {
                entranceView.setVisibility(View.GONE);
            }
            // busy is reset here so that a later showNext is not blocked by an envelope that was
            // on screen when the views were hidden.
            busy = false;
        }else {
            refreshEntranceNum();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    public void showNext() {
        if (redEnvelopes == null || redEnvelopes.isEmpty()) {
            return;
        }
        if (isBusy())
            return;

        // Cycles through the queue: with three envelopes and currentIndex 2, the next tap moves to
        // 3, which wraps to 0. The wrap also covers an index left past the end after envelopes
        // were removed.
        currentIndex++;
        if (currentIndex >= redEnvelopes.size()) {
            currentIndex = 0;
        }
        showEnvelope(redEnvelopes.get(currentIndex), 2);
    }

    public void showEnvelope(RedEnvelopeInfo envelope, int duration) {
        if (layout != null && !isBusy()) {
            busy = true;
            layout.showEnvelope(envelope, duration);
        }
        refreshEntranceNum();
    }

    private void refreshEntranceNum() {
        if(entranceView!=null){
            int num = redEnvelopes == null ? 0 : redEnvelopes.size();
            // the envelope currently on screen is not counted while it cannot be opened
            if (num > 0 && isBusy() && layout!=null && !layout.isOpenable()) {
                num--;
            }
            // Example: three queued, busy, and the layout not openable gives a badge of 2; once
            // the envelope is openable or onHide runs, the badge shows 3.
            entranceView.setRedEnvelopeNum(num);
        }
    }

    public void clear() {
        if(redEnvelopes!=null)
            redEnvelopes.clear();
        refreshEntranceNum();

        if (layout != null)
            layout.hide();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.red_envelope_entrance) {
            EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_red_envelope_icon"));
            showNext();
        }
    }

    @Override
    public void onOpenResult(RedEnvelopeInfo redEnvelope, boolean directOpen, RedEnvelopeWinner winner) {
        // Coins are credited only for a direct open with a winner and a positive gain. The local
        // balance rises by that gain (100 plus 20 gives 120), and the winner is sent to the chat
        // room.
        if(directOpen && winner!=null){
            int coins = winner.getGainsGoldCoin();
            if (coins > 0) {
                UserProfile profile = UserProfile.getInstance();
                profile.setGoldCoin(profile.getGoldCoin() + coins);

                ChatRoomManager.getInstance().sendRedEnvelope(winner);

                // On a player screen where the viewer does not follow the anchor, the room is
                // reloaded after a win.
                if (this.presenter.activity instanceof LivePlayerActivity && !((LivePlayerActivity)this.presenter.activity).isFollowingAnchor())
                    this.presenter.refreshRoom();
            }
        }

        if(redEnvelopes!=null){
            // Removal relies on the equals that RedEnvelopeInfo inherits from Object, so it
            // matches the same instance only. The badge is refreshed only when something was
            // actually removed.
            if(redEnvelopes.remove(redEnvelope)){
                refreshEntranceNum();
            }
        }
    }

    @Override
    public void onEnvelopeClick(RedEnvelopeInfo redEnvelope) {
    }

    @Override
    public void onHide() {
        // Clearing busy lets the next showNext or addEnvelope show again, and the badge once more
        // counts the closed envelope if it is still queued.
        busy = false;
        refreshEntranceNum();
    }

}
