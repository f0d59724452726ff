/*
 * Builds a crash report from the stack trace, the app's version name and every declared field of
 * Build, and appends it to a per-minute log file in a logs folder under the save directory. It
 * then sets the "hasErrorLog" flag in ConfigPrefs and passes the exception on to the handler that
 * was the default when the first instance was created.
 */
package com.galnovik.camera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	static Context appContext;

	static Thread.UncaughtExceptionHandler defaultHandler;

	static CrashHandler instance;

	/**
	 * appContext is replaced on every call, but the instance and the captured default handler are
	 * set only once.
	 */
	public static CrashHandler getInstance(Context context) {
		appContext = context;
		if (instance == null) {
			instance = new CrashHandler();
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		return instance;
	}

	/**
	 * Returns an empty string when the package can't be found.
	 */
	private String getAppVersion() {
		PackageManager pm = appContext.getPackageManager();
		String version = "";
		try {
			PackageInfo info = pm.getPackageInfo(appContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private String getDeviceInfo() {
		StringBuilder info = new StringBuilder();
		Field[] fields = Build.class.getDeclaredFields();
		for(Field field : fields) {
			field.setAccessible(true);
			String name = field.getName();
			try {
				// Build's fields are static, so the object passed to get is ignored; a field whose
				// value is null or can't be read throws here and is skipped.
				String value = field.get(name).toString();
				info.append(name + " : " + value).append("\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info.toString();
	}

	public void saveLog(String logString) {
		// Nothing is written unless external storage is mounted.
		if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
			FileOutputStream fos = null;
			try {
				// Minute precision means crashes within the same minute share one file, which is
				// opened in append mode.
				String time = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
				String logFileName ;
				if(!TextUtils.isEmpty(time)){
					logFileName = "log_" + time + ".log";
				} else {
					logFileName = "orvexCameraLog.log";
				}
				File logFile = new File(CameraUtils.getSaveDirectory(), "logs/" +logFileName);
				if (!logFile.getParentFile().exists()) {
					logFile.getParentFile().mkdirs();
				}
				fos = new FileOutputStream(logFile, true);
				fos.write(logString.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fos) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		StringBuilder stringBuilder = new StringBuilder();
		ex.printStackTrace(new PrintWriter(sw));
		stringBuilder.append(sw.toString()).append("\n");
		stringBuilder.append("version:").append(getAppVersion()).append("\n");
		stringBuilder.append(getDeviceInfo());
		saveLog(stringBuilder.toString());
		ConfigPrefs.getInstance(appContext).putBoolean("hasErrorLog", true);
		// Delegating last lets the report and the flag be stored before the previous handler runs.
		defaultHandler.uncaughtException(thread, ex);
	}

}
