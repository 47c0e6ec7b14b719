// Stand-in for the com.lorvevio SDK (not served): call settings.
package com.lorvevio.videochat;

public class RTCConfig {
    static int maxOpponentsCount = -1;
    static int disconnectTime = 10;
    static long dialingTimeInterval = 5;
    static long answerTimeInterval = 60;
    static boolean debugEnabled;

    public static void setMaxOpponentsCount(int count) {
        maxOpponentsCount = count;
    }

    public static void setDisconnectTime(int seconds) {
        disconnectTime = seconds;
    }

    public static void setDialingTimeInterval(long seconds) {
        dialingTimeInterval = seconds;
    }

    public static void setAnswerTimeInterval(long seconds) {
        answerTimeInterval = seconds;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
