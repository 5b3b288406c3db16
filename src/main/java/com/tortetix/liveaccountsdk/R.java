package com.tortetix.liveaccountsdk;

public final class R {
    public static final class string {
        public static final int app_name = 2131624139;
    }

    public static final class drawable {
        public static final int gamesdk_progress;

        static {
            gamesdk_progress = 2131231148;
        }
    }
}
