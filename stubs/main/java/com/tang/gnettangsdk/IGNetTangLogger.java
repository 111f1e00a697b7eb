/*
 * Stand-in for the GNet Tang SDK's logger: like the engine, it appends each line to the SDK log
 * file in the folder set with GNetTangConfig_SetAppLogPath (nothing is written before one is set).
 */
package com.tang.gnettangsdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGNetTangLogger {
    static final String LOG_FILE = "gnettangsdk.log";
    private String path;
    private Writer writer;

    private synchronized void write(String level, String msg) {
        CGNetTangVariant dir = new CGNetTangVariant();
        if (GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig("GNetTangConfig_SetAppLogPath", dir) != 0
                || dir.getPUtf8Val() == null) {
            return;
        }
        try {
            if (writer == null || !dir.getPUtf8Val().equals(path)) {
                if (writer != null) {
                    writer.close();
                }
                path = dir.getPUtf8Val();
                new File(path).mkdirs();
                writer = new FileWriter(new File(path, LOG_FILE), true);
            }
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + " " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            writer = null;
        }
    }

    public void error(String msg) {
        write("E", msg);
    }

    public void warning(String msg) {
        write("W", msg);
    }

    public void info(String msg) {
        write("I", msg);
    }

    public void debug(String msg) {
        write("D", msg);
    }
}
