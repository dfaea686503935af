/*
 * Static logging helper that writes each message to the Android log and, while file logging stays
 * on, appends it as a timestamped line to a per-day file under external storage. Every d/e/i/v/w
 * call drops the message unless its level is at most infoLevel, so level 0 passes whenever
 * infoLevel is non-negative. Call setLogPath before logging to use a package-specific directory;
 * otherwise logDir is a Log folder directly under baseDir. If the log file cannot be created, file
 * logging is turned off for the rest of the process.
 */
package com.garbera.iweather.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类
 */
public class Logger {

    /**
     * 日志级别，只有logLevel<=infoLevel才打印日志
     */
    private static int infoLevel = 3;
    /**
     * Cleared by saveLogInfo2File when the log file cannot be created; nothing here sets it back
     * to true.
     */
    private static boolean logToFile = true;

    /**
     * Resolved once, at class load, from the external storage root.
     */
    private static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
    /**
     * Default target until setLogPath replaces it.
     */
    private static String logDir = baseDir + "/Log/";

    public static void d(int logLevel, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.d("T_LOG", logInfo);
            saveLogInfo2File("T_LOG", logInfo);
        }
    }

    public static void d(int logLevel, String tag, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.d(tag, logInfo);
            saveLogInfo2File(tag, logInfo);
        }
    }

    public static void e(int logLevel, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.e("T_LOG", logInfo);
            saveLogInfo2File("T_LOG", logInfo);
        }
    }

    public static void e(int logLevel, String tag, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.e(tag, logInfo);
            saveLogInfo2File(tag, logInfo);
        }
    }

    public static void i(int logLevel, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.i("T_LOG", logInfo);
            saveLogInfo2File("T_LOG", logInfo);
        }
    }

    public static void i(int logLevel, String tag, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.i(tag, logInfo);
            saveLogInfo2File(tag, logInfo);
        }
    }

    public static boolean isLogEanble() {
        return true;
    }

    public static boolean isLogToFile() {
        return logToFile;
    }


    /**
     * Synchronized so that concurrent callers do not interleave their appends. Returns the day's
     * file name on success or when storage is not mounted, an empty string when file logging is
     * off, and null when an exception is caught.
     */
    public static synchronized String saveLogInfo2File(String tag, String msg) {
        if (!logToFile) {
            return "";
        }
        try {
            // The date in the name starts a new file each calendar day, while time stamps each
            // line to the second.
            String logFileName = "trace-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String time = format.format(new Date());

            // Only log when the SD card is mounted
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = logDir + "/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(path + logFileName);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e1) {
                    // Disabling before w(e1) means the nested save call returns at once instead of
                    // trying the file again; the lock is reentrant, so that nested call does not
                    // block.
                    logToFile = false;
                    w(e1);
                }
                long length = file.length();
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    // Seeking to the prior length makes the write an append rather than an
                    // overwrite from the start.
                    raf.seek(length);
                    raf.write(("[" + time + "]: " + tag + ":" + msg + "\n").getBytes("utf-8"));
                } finally {
                    raf.close();
                }
            }

            return logFileName;
        } catch (Exception e) {
            Log.e("T log", "an error occured while writing file...", e);
        }
        return null;
    }

    public static void setInfoLevel(int logLevel) {
        infoLevel = logLevel;
    }

    public static void setLogPath(Context context, String dirName) {
        // Builds baseDir + package name + dirName; for example, package com.example with dirName
        // logs gives .../Android/data/com.example/logs/.
        logDir = baseDir + context.getPackageName() + "/" + dirName + "/";
    }

    public static void v(int logLevel, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.v("T_LOG", logInfo);
            saveLogInfo2File("T_LOG", logInfo);
        }
    }

    public static void v(int logLevel, String tag, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.v(tag, logInfo);
            saveLogInfo2File(tag, logInfo);
        }
    }

    public static void w(int logLevel, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.w("T_LOG", logInfo);
            saveLogInfo2File("T_LOG", logInfo);
        }
    }

    public static void w(int logLevel, String tag, String logInfo) {
        if (logLevel <= infoLevel) {
            if (logInfo == null) {
                return;
            }
            Log.w(tag, logInfo);
            saveLogInfo2File(tag, logInfo);
        }
    }

    /**
     * Joins the entries into one bracketed, space-separated string; for example, {"a","b"} becomes
     * "[a b ]".
     */
    public static void w(int logLevel, String[] logInfo) {
        if (logLevel <= infoLevel) {
            String string = "[";
            for (String str : logInfo) {
                string += str + " ";
            }
            string += "]";
            Log.w("T_LOG", string);
            saveLogInfo2File("T_LOG", string);
        }
    }

    /**
     * Prints the trace, then builds one entry per stack frame with the exception message, file,
     * line, class and method. It logs them at level 0 so they pass any non-negative infoLevel.
     */
    public static void w(Exception ex) {
        ex.printStackTrace();
        StackTraceElement[] elements = ex.getStackTrace();
        String[] logs = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            StackTraceElement element = elements[i];
            logs[i] = ex.getMessage() + "==>" + element.getFileName() + "(" + element.getLineNumber() + "):" + element.getClassName() + ":" + element.getMethodName();
            logs[i] += "\n";
        }
        w(0, logs);
    }

}
