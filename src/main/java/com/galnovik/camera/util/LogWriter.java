package com.galnovik.camera.util;

public interface LogWriter {
	public void logLine(String str);

	public void log(String tag, String msg);
}
