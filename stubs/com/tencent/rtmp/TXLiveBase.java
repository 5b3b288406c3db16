package com.tencent.rtmp;

/** Stand-in: the Tencent live SDK's global switches; the stand-in keeps them and logs nothing. */
public class TXLiveBase {
    static boolean consoleEnabled;
    static int logLevel;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
