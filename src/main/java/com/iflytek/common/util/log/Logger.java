/*
 * Writes log lines to Android logcat with the caller's thread, file, line and method, and can copy
 * each message to a FileLog. Instances are cached per tag in a static table, so the first request
 * for a tag decides whether it gets a file. The static enabled flag is read both when a logger is
 * created, to decide whether a file is opened, and on every log call. init sets that flag from
 * whether an enable_log file exists in the external cache directory, so it has to run before any
 * logger that needs a file is created.
 */
package com.iflytek.common.util.log;

import android.content.Context;
import android.util.Log;

import com.iflytek.utility.StringUtils;

import java.io.File;
import java.util.Hashtable;

/**
 * 日志输出工具类。
 */
public final class Logger {
    /**
     * Shared by all instances. Turning it off later silences every logger but leaves files that
     * are already open in place.
     */
    public static boolean enabled = true;

	/**
	 * 仅当外部缓存目录中存在 enable_log 文件时启用日志。
	 */
	public static void init(Context context) {
		// Stays false when there is no external cache directory, which turns logging off.
		boolean flag = false;
		File dir = context.getExternalCacheDir();
		if (dir != null) {
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, "enable_log");
			flag = file.exists();
		}
        enabled = flag;
	}

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}

    /**
     * Keyed by tag. Together with the synchronized obtainLogger, this keeps one instance per tag
     * across threads.
     */
    private static Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();

	private String tag;
	public FileLog fileLog;

	private Logger(String tag, String fileNameHint) {
		this.tag = tag;
        // 控制是否执行写日志
        fileNameHint = (fileNameHint == null) ? "" : fileNameHint.trim();
		// A blank or whitespace-only hint, as from getDefaultLogger, never gets a file, and
		// neither does any logger created while logging is off.
		if (StringUtils.isNotEmpty(fileNameHint)&&enabled) {
			this.fileLog = new FileLog(fileNameHint);
		}
	}

	private static synchronized Logger obtainLogger(String tag, String fileNameHint) {
        // A later call with the same tag returns the cached logger and ignores its fileNameHint.
        Logger logger = loggers.get(tag);
        if(null == logger){
            logger = new Logger(tag, fileNameHint);
            loggers.put(tag, logger);
        }
		return logger;
	}

    public static Logger getDefaultLogger() {
        // The "@" tag with an empty hint gives a logger that writes only to logcat.
        return obtainLogger("@", "");
    }

    public static Logger getLogger(String fileNameHint) {
        // The hint is also the tag, so each distinct hint gets its own logger and its own file.
        return obtainLogger(fileNameHint, fileNameHint);
    }
	/**
	 * 输出过程定位信息，包括时间，线程，文件等。
	 */
	private String getCallerLocation() {
        String location = null;
        // Native frames and those of Thread and Logger are skipped, so the first frame left is the
        // code that called info, debug or error.
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
		if (st != null) {
            for(int i = 0, length = st.length; i < length; i++){
                StackTraceElement ste = st[i];

				if (!ste.isNativeMethod()
						&& !ste.getClassName().equals(
								Thread.class.getName())
						&& !ste.getClassName().equals(this.getClass().getName())) {
                    location = new StringBuilder(32).append(tag)
                        .append("[ ")
                        .append(Thread.currentThread().getName())
                        .append(": ")
                        .append(ste.getFileName())
                        .append(":")
                        .append(ste.getLineNumber())
                        .append(" ")
                        .append(ste.getMethodName())
                        .append(" ]").toString();
                    break;
				}
			}
		}

		// Null when every frame was skipped; the callers then log msg on its own.
		return location;
	}

	/**
	 * 输出info日志。
	 *
	 * @param msg
	 *            日志信息。
	 */
	public final void info(Object msg) {
		// The file copy gets a one-letter level prefix but no location; FileLog adds only its
		// timestamp.
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
			    Log.i("kuyin_logger", location + " - " + msg);
			else
				Log.i("kuyin_logger", msg.toString());

			if (fileLog != null)
				fileLog.write("[i] " + msg);
		}
	}

	/**
	 * 输出info日志。
	 *
	 * @param tag
	 *            标签。
	 * @param msg
	 *            日志信息。
	 */
	public final void info(String tag, Object msg) {
		// Same as info(Object), but logs under the given logcat tag. The file copy leaves that tag
		// out.
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
				Log.i(tag, location + " - " + msg);
			else
				Log.i(tag, msg.toString());

			if (fileLog != null)
				fileLog.write("[i] " + msg);
		}
	}

	/**
	 * 输出debug日志。
	 *
	 * @param msg
	 *            日志信息。
	 */
	public final void debug(Object msg) {
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
				Log.d("kuyin_logger", location + " - " + msg);
			else
				Log.d("kuyin_logger", msg.toString());

			if (fileLog != null)
				fileLog.write("[d] " + msg);
		}
	}

	/**
	 * 输出debug日志。
	 *
	 * @param tag
	 *            标签。
	 * @param msg
	 *            日志信息。
	 */
	public final void debug(String tag, Object msg) {
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
				Log.d(tag, location + " - " + msg);
			else
				Log.d(tag, msg.toString());

			if (fileLog != null)
				fileLog.write("[d] " + msg);
		}
	}

	/**
	 * 输出错误日志。
	 *
	 * @param msg
	 *            消息。
	 */
	public final void error(Object msg) {
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
				Log.e("kuyin_logger", location + " - " + msg);
			else
				Log.e("kuyin_logger", msg.toString());

			if (fileLog != null)
				fileLog.write("[e] " + msg);
		}
	}

	/**
	 * 输出错误日志。
	 *
	 * @param tag
	 *            标签。
	 * @param msg
	 *            消息。
	 */
	public final void error(String tag, Object msg) {
		if (enabled) {
			String location = getCallerLocation();
			if (location != null)
				Log.e(tag, location + " - " + msg);
			else
				Log.e(tag, msg.toString());

			if (fileLog != null)
				fileLog.write("[e] " + msg);
		}
	}
}
