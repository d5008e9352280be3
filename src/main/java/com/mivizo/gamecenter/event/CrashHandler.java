/*
 * A single process-wide instance installs itself as the default uncaught-exception handler, writes
 * each crash's stack trace to a timestamped log file in the app's files directory, and then passes
 * the exception on to the handler it displaced.
 */
package com.mivizo.gamecenter.event;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception's stack trace to a file, then hands it to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous = null;
	private Context context = null;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void setCustomCrashHanler(Context context) {
		this.context = context;
		// The check keeps a second call from recording this handler as its own predecessor, which
		// would make uncaughtException call itself; the context is still replaced on every call.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File file = new File(context.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
			PrintWriter out = new PrintWriter(new FileWriter(file));
			ex.printStackTrace(out);
			out.close();
			Log.e("CrashHandler", "crash written to " + file);
		} catch (Exception e) {
			Log.e("CrashHandler", "can not write crash: " + e);
		}
		// With no earlier handler, the exception goes no further than the log file.
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
