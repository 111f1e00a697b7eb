/*
 * Static logging facade that forwards error, warning and info messages to an IGNetTangLogger. That
 * logger is obtained from GNetTangSDKWrapper's service when the class initializes, with
 * getInstance called before getGNetTangService. If no logger is obtained, every message is
 * silently dropped. With debug enabled, each message is prefixed with the caller's file, line and
 * method.
 */
package com.tang.gnettangsdk;

public final class GNetTangLogger {
    private static IGNetTangLogger s_logger = null;
    /**
     * Off by default; enableDebug and disableDebug switch the caller prefix for all later
     * messages.
     */
    private static boolean debug = false;

    static {
        System.out.println(" Init GNetTangLogger");
        if (s_logger == null) {
            GNetTangSDKWrapper.getInstance();
			s_logger =GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger();
        }
    }

    public static void enableDebug() { debug = true; }
    public static void disableDebug() { debug = false; }
    public static void error(String error) {
        if (s_logger != null) {
            if (debug) {
                // Frame 0 is this method and frame 1 is its caller, so a call from isPad produces
                // "AVEgineCore.java:148 isPad <message>".
                StackTraceElement[] stacks = (new Throwable()).getStackTrace();
                int n = 1;
                s_logger.error(stacks[n].getFileName() + ":" +
                        stacks[n].getLineNumber() + " " + stacks[n].getMethodName() + " " + error);
            } else {
                s_logger.error(error);
            }
        }
    }
    public static void warn(String warn) {
        if (s_logger != null) {
            if (debug) {
                StackTraceElement[] stacks = (new Throwable()).getStackTrace();
                int n = 1;
                s_logger.warning(stacks[n].getFileName() + ":" +
                        stacks[n].getLineNumber() + " " + stacks[n].getMethodName() + " " + warn);
            } else {
                s_logger.warning(warn);
            }
        }
    }
    public static void info(String info) {
        if (s_logger != null) {
            if (debug) {
                StackTraceElement[] stacks = (new Throwable()).getStackTrace();
                int n = 1;
                s_logger.info(stacks[n].getFileName() + ":" +
                        stacks[n].getLineNumber() + " " + stacks[n].getMethodName() + " " + info);
            } else {
                s_logger.info(info);
            }
        }
    }
}
