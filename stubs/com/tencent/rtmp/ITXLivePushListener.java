package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in: the push listener of the Tencent live SDK (see TXLivePusher). */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
