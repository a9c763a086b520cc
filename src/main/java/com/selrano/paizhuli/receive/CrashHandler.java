/*
 * Process-wide handler for uncaught exceptions, kept as a single instance. init must run first: it
 * stores the application context and installs the instance as the default handler, remembering the
 * handler it replaces. On a crash, uncaughtException logs a timestamped record with the thread
 * name and stack trace, appends it to crash.log in the files directory, and then passes the
 * exception on to the remembered handler.
 */
package com.selrano.paizhuli.receive;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的记录：把异常写入日志和应用 files 目录下的 crash.log，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is stored instead of the one passed in, because this instance
        // lives as long as the process.
        this.context = context.getApplicationContext();
        // 重复 init 时不能把自己当成“原来的处理器”，否则会无限递归
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String record = time + " thread " + thread.getName() + "\n" + trace + "\n";
        Log.e(TAG, record);
        // The second argument true opens the file in append mode, so each crash adds to the
        // earlier records. A write failure is only logged and does not stop the forwarding below.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true)) {
            writer.write(record);
        } catch (IOException e) {
            Log.e(TAG, "write crash.log", e);
        }
        // Null when no default handler was installed before init; in that case nothing else runs
        // after the record is written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
