package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in: the play listener of the Tencent live SDK (see TXLivePlayer). */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
