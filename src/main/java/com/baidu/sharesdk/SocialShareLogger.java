/*
 * Optional logger that writes to logcat and buffers lines for two rotating files in external
 * storage. Nothing is logged until on() is called. Each logging call then formats its line, prints
 * it and hands it to appendLog, which adds a timestamped copy to a shared buffer and flushes it
 * through commit and commitLog once the buffer holds 30 entries. commitLog appends the buffer to
 * sslog1.txt or sslog2.txt and switches files when the current one reaches 5 MB. appendLog and
 * commit hold mSyn while they touch the buffer and the files.
 */
package com.baidu.sharesdk;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SocialShareLogger {

	/**
	 * Holds 1 or 2 to select sslog1.txt or sslog2.txt. It is set from the file ages on the first
	 * commitLog and flipped on each rotation.
	 */
	private static int mCurFileIndex = 1;

	private static boolean m_bInit = false;

	private static SimpleDateFormat mFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final String LOG_FILE_NAME_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/";

	private static boolean logger_on = false;
	private static boolean logger_precious = false;
	private static Integer mSyn = 0;

	private static ArrayList<String> mLogArray = new ArrayList<String>();

	private static final int mMaxArrayCount = 30;
	private static final int mMaxLogLength = 5 * 1024 * 1024;

	private static final String TAG = "BaiduSSLog";

	private static void appendLog(final String strLog) {
		// Each call starts its own thread, so the timestamp is taken when that thread runs, and
		// entries from calls close together may reach the buffer out of call order.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mSyn) {
					String logText = mFormat.format(new Date(System
							.currentTimeMillis()))
							+ "\t" + strLog + "\r\n";

					mLogArray.add(logText);
					if (mLogArray.size() >= mMaxArrayCount) {
						// commit takes mSyn again while this thread already holds it, which Java
						// monitors allow because they are reentrant.
						commit();
						mLogArray.clear();
					}
				}
			}
		});

		t.start();
	}

	public static void commit() {
		if (logger_on) {
			synchronized (mSyn) {
				commitLog();
				mLogArray.clear();
			}
		}
	}

	public static void on() {
		logger_on = true;
	}

	public static void enablePreciousLog() {
		logger_precious = true;
	}

	private static void initIndex() {
		if (m_bInit)
			return;

		long file1LastModify = 0;
		long file2LastModify = 0;

		File file1 = new File(LOG_FILE_NAME_PATH + "sslog1.txt");

		File file2 = new File(LOG_FILE_NAME_PATH + "sslog2.txt");

		try {
			if (file1.exists())
				file1LastModify = file1.lastModified();
		} catch (SecurityException e) {
		}

		try {
			if (file2.exists())
				file2LastModify = file2.lastModified();
		} catch (SecurityException e) {
		}

		// The newer file becomes current. On a tie, including when neither file exists and both
		// times stay 0, file 2 is chosen.
		if (file2LastModify >= file1LastModify) {
			mCurFileIndex = 2;
		}

		m_bInit = true;
		
	}

	public static void commitLog() {

		initIndex();

		try {

			// When storage is not mounted nothing is written, yet commit still clears the buffer,
			// so those lines are lost.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				File fLog = null;

				if (mCurFileIndex == 1) {

					fLog = new File(LOG_FILE_NAME_PATH + "sslog1.txt");

					// Once the current file is at least 5 MB, the other file is deleted and
					// writing restarts there, so only the two most recent files' worth of log is
					// kept.
					if (fLog.length() >= mMaxLogLength) {

						fLog = new File(LOG_FILE_NAME_PATH + "sslog2.txt");

						fLog.delete();

						mCurFileIndex = 2;
					}
				} else {

					fLog = new File(LOG_FILE_NAME_PATH + "sslog2.txt");

					if (fLog.length() >= mMaxLogLength) {

						fLog = new File(LOG_FILE_NAME_PATH + "sslog1.txt");

						fLog.delete();

						mCurFileIndex = 1;
					}
				}

				if (!fLog.exists()) {
					fLog.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(fLog, true);
				try {
					for (String text : mLogArray) {
						// getBytes encodes with the platform default charset.
						fos.write(text.getBytes());
					}
				} finally {
					fos.close();
				}
			}

		} catch (Exception e) {
            e.printStackTrace();
		}

	}

	public static void debug(String strLog) {
		if (logger_on) {
			strLog = composeLoggerString(TAG, strLog);
			Log.d(TAG, strLog);
			appendLog(strLog);
		}
	}

	public static void d(final String tag, final String msg) {
		// A null message is dropped before the on/off check, and a null tag falls back to TAG; i,
		// w and e follow the same rules.
		if (null == msg)
			return;
		String logtag = tag;
		if (null == logtag) {
			logtag = TAG;
		}
		if (logger_on) {
			String strLog = composeLoggerString(logtag, msg);
			Log.d(logtag, strLog);
			appendLog(strLog);
		}
	}

	public static void i(final String tag, final String msg) {
		if (null == msg)
			return;
		String logtag = tag;
		if (null == logtag) {
			logtag = TAG;
		}
		if (logger_on) {
			String strLog = composeLoggerString(logtag, msg);
			Log.i(logtag, strLog);
			appendLog(strLog);
		}
	}

	public static void w(final String tag, final String msg) {
		if (null == msg)
			return;
		String logtag = tag;
		if (null == logtag) {
			logtag = TAG;
		}
		if (logger_on) {
			String strLog = composeLoggerString(logtag, msg);
			Log.w(logtag, strLog);
			appendLog(strLog);
		}
	}

	/**
	 * 生成日志
	 */
	public static void e(final String tag, final String msg) {
		if (null == msg)
			return;
		String logtag = tag;
		if (null == logtag) {
			logtag = TAG;
		}
		if (logger_on) {
			String strLog = composeLoggerString(logtag, msg);
			Log.e(logtag, strLog);
			appendLog(strLog);
		}
	}

	private static String composeLoggerString(final String tag, final String msg) {
		StringBuilder log = new StringBuilder();
		// Precious mode drops the tag and appends the caller's method, file and line, for example
		// "msg@run(...)(Foo.java:42)".
		if (logger_precious) {
			final Throwable ex = new Throwable();
			StackTraceElement[] stackElements = ex.getStackTrace();
			// index 2 is the caller of the public logging method
			StackTraceElement stackTraceElement = stackElements[2];
			log.append(msg).append("@").
			append(stackTraceElement.getMethodName()).append("(...)").
			append("(").append(stackTraceElement.getFileName()).append(":")
					.append(stackTraceElement.getLineNumber()).append(")");
			int index = stackTraceElement.getClassName().lastIndexOf(".") + 1;
			if (index > 0){
				stackTraceElement.getClassName().substring(index);
			}
			else{
				stackTraceElement.getClassName();
			}
		} else {
			// The default form is the tag, a tab, then the message. Each logging method also
			// passes that tag to Log, so logcat shows it twice.
			log.append(tag).append("\t").append(msg);
		}
		return log.toString();
	}

}
