/*
 * Sends each log call to Android's logcat and, separately, to the GNetTang SDK logger. The
 * shortcut methods d, v, i, w and e drop calls below LOG_LEVEL and pass the rest to log. log
 * formats the message with String.format, prints it to logcat, turns the Android level into a
 * TangLogLevel value, and calls writeLogToFile when the level reaches LOG_FILE_LEVEL and
 * WRITE_LOG_TO_FILE is set. writeLogToFile maps that value to the SDK logger's error, warning,
 * info or debug method. The three public static switches are shared state, read on every call.
 */
package com.cydelix.net.utils;

import android.util.Log;

import com.cydelix.tangmeeting.util.SystemUtils;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

/**
 * Log工具，类似android.util.Log。
 * 并添加通过GNetTangLogger保存日志至文件功能
 */
public class LogUtil {

    private static final String TAG = "Log";
    public static final String CONNECTOR = "->";
    /**
     * Public and non-final, so callers can turn file output off at runtime; logcat output is
     * unaffected.
     */
    public static boolean WRITE_LOG_TO_FILE = true;
    /**
     * Logcat threshold on Android's scale of VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6 and
     * ASSERT 7; with INFO, a call reaches logcat only at 4 or above.
     */
    public static int LOG_LEVEL = Log.INFO;
    /**
     * File threshold, checked in log against the same Android level, but only for calls that
     * already passed LOG_LEVEL in a shortcut method.
     */
    public static int LOG_FILE_LEVEL = Log.INFO;
    static {
        LOG_LEVEL = Log.INFO;
        LOG_FILE_LEVEL = Log.INFO;
        Log.d(TAG, "BuildConfig.Debug = " + false);
    }

    /**
     * Each shortcut checks LOG_LEVEL before calling log, so a call below it is dropped entirely,
     * file output included, even when LOG_FILE_LEVEL is lower.
     */
    public static void d(String tag, String message, Object... args) {
        if (Log.DEBUG >= LOG_LEVEL)
            log(tag, Log.DEBUG, message, args);
    }

    /**
     * Throwable overloads pass no format arguments, but message still goes through String.format,
     * so a lone % in it can fail formatting and is then logged unformatted.
     */
    public static void d(String tag, String message, Throwable tr) {
        if (Log.DEBUG >= LOG_LEVEL)
            log(tag, tr, Log.DEBUG, message);
    }

    public static void v(String tag, String message, Object... args) {
        if (Log.VERBOSE >= LOG_LEVEL)
            log(tag, Log.VERBOSE, message, args);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (Log.VERBOSE >= LOG_LEVEL)
            log(tag, tr, Log.VERBOSE, msg);
    }

    public static void i(String tag, String message, Object... args) {
        if (Log.INFO >= LOG_LEVEL)
            log(tag, Log.INFO, message, args);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (Log.INFO >= LOG_LEVEL)
            log(tag, tr, Log.INFO, msg);
    }

    public static void w(String tag, String message, Object... args) {
        if (Log.WARN >= LOG_LEVEL)
            log(tag, Log.WARN, message, args);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (Log.WARN >= LOG_LEVEL)
            log(tag, tr, Log.WARN, msg);
    }

    public static void e(String tag, String message, Object... args) {
        if (Log.ERROR >= LOG_LEVEL)
            log(tag, Log.ERROR, message, args);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= LOG_LEVEL)
            log(tag, tr, Log.ERROR, msg);
    }

    /**
     * @param tag       日志TAG
     * @param level     日志级别：Log.VERBOSE ~ Log.ASSERT
     * @param message   信息
     * @param args      格式化参数
     */
    public static void log(String tag, int level, String message, Object... args) {
        log(tag, null, level, message, args);
    }

    /**
     * @param tag       日志TAG
     * @param tr        异常
     * @param level     日志级别：Log.VERBOSE ~ Log.ASSERT
     * @param message   信息
     * @param args      格式化参数
     */
    public static void log(String tag, Throwable tr, int level, String message, Object... args) {

        // If formatting throws, for example %d given a String, the raw message is kept, the
        // failure is printed at error level and logging carries on.
        try {
            message = String.format(message, args);
        } catch (Exception e) {
            Log.e(TAG, "log->exception:" + e.getMessage() + "\n tag = " + tag
                    + ", level = " + level + ", message = " + message + ", args = " + args);
        }

        // Kept only when level matches no case below, such as a value outside 2 to 7;
        // writeLogToFile then treats this 5 as debug.
        int tangLoggerLevel = TangLogLevel.LEVEL_DEBUG.getLevel();//记录Log文件的级别，默认设置成debug
        // The two scales run opposite ways: Android levels rise with severity while TangLogLevel
        // values fall, so ERROR 6 becomes LEVEL_ERR 2 and INFO 4 becomes LEVEL_INFO 4.
        switch (level){
            case Log.VERBOSE:
                if (Log.VERBOSE >= LOG_LEVEL) {
                    if (tr == null) {
                        Log.v(tag, message);
                    } else {
                        Log.v(tag, message, tr);
                    }
                }
                // LEVEL_ALL is 6, which matches no case in writeLogToFile and is therefore written
                // through debug.
                tangLoggerLevel = TangLogLevel.LEVEL_ALL.getLevel();
                break;

            case Log.DEBUG:
                if (Log.DEBUG >= LOG_LEVEL) {
                    if (tr == null) {
                        Log.d(tag, message);
                    } else {
                        Log.d(tag, message, tr);
                    }
                }
                tangLoggerLevel = TangLogLevel.LEVEL_DEBUG.getLevel();
                break;

            case Log.INFO:
                if (Log.INFO >= LOG_LEVEL) {
                    if (tr == null) {
                        Log.i(tag, message);
                    } else {
                        Log.i(tag, message, tr);
                    }
                }
                tangLoggerLevel = TangLogLevel.LEVEL_INFO.getLevel();
                break;

            case Log.WARN:
                if (Log.WARN >= LOG_LEVEL) {
                    if (tr == null) {
                        Log.w(tag, message);
                    } else {
                        Log.w(tag, message, tr);
                    }
                }
                tangLoggerLevel = TangLogLevel.LEVEL_WARNING.getLevel();
                break;

            case Log.ERROR:
                if (Log.ERROR >= LOG_LEVEL) {
                    if (tr == null) {
                        Log.e(tag, message);
                    } else {
                        Log.e(tag, message, tr);
                    }
                }
                tangLoggerLevel = TangLogLevel.LEVEL_ERR.getLevel();
                break;
            // ASSERT prints through Log.e and maps to LEVEL_EMERG 1, which writeLogToFile sends to
            // error.
            case Log.ASSERT:
                if (Log.ASSERT >= LOG_LEVEL){
                    if (tr == null) {
                        Log.e(tag, message);
                    } else {
                        Log.e(tag, message, tr);
                    }
                }
                tangLoggerLevel = TangLogLevel.LEVEL_EMERG.getLevel();
                break;
        }

        // Compares the Android level, not tangLoggerLevel, with LOG_FILE_LEVEL; at INFO 4 an ERROR
        // 6 call is written and a DEBUG 3 call is not.
        if (level >= LOG_FILE_LEVEL && WRITE_LOG_TO_FILE) {// 保存至文件
            writeLogToFile(tangLoggerLevel, tag, message, tr);
        }
    }

    /**
     *
     * @param tangLogLevel 等级标识
     * @param tag TAG
     * @param message 内容
     * @param throwable 异常
     */
    private static void writeLogToFile(int tangLogLevel, String tag, String message, Throwable throwable) {
        if (!SystemUtils.isX86()) {//x86设备不写文件
            // Entry reads tag:message, plus the throwable's getMessage text when a throwable is
            // given; no stack trace is written, and a null throwable message appends "null".
            StringBuffer stringBuffer = new StringBuffer(tag + ":" + message);
            if (throwable != null){
                stringBuffer.append("******THROWABLE:").append(throwable.getMessage());
            }
            String logContent = stringBuffer.toString();
            // Matches raw TangLogLevel numbers: 1 and 2 go to error, 3 to warning, 4 to info, and
            // 5 or any other value to debug.
            switch (tangLogLevel){
                case 1:
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().error(logContent);
                    break;
                case 2:
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().error(logContent);
                    break;
                case 3:
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().warning(logContent);
                    break;
                case 4:
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().info(logContent);
                    break;
                case 5:
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().debug(logContent);
                    break;
                default:
                    //默认等级使用debug
                    GNetTangSDKWrapper.getGNetTangService().getGNetTangLogger().debug(logContent);
                    break;
            }
        }
    }

    /**
     * 获取异常行号
     */
    private static int getLineNumber(Throwable tr) {
        int ln = -1;
        if(tr != null) {
            StackTraceElement[] stack = tr.getStackTrace();
            if(stack != null && stack.length > 0) {
                ln = stack[0].getLineNumber();
            }
        }
        return ln;
    }

    private static long getThreadID() {
        return Thread.currentThread().getId();
    }

    /**
     * SDK logger levels, with the most severe lowest; log reads them through getLevel and
     * writeLogToFile matches the resulting ints.
     */
    enum TangLogLevel{
        LEVEL_NONE(0),
        LEVEL_EMERG(1),
        LEVEL_ERR(2),
        LEVEL_WARNING(3),
        LEVEL_INFO(4),
        LEVEL_DEBUG(5),
        LEVEL_ALL(6);

        private int level;

        TangLogLevel(int level){
            this.level = level;
        }

        public int getLevel(){
            return this.level;
        }

    }
}
