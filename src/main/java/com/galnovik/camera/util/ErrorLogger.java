/*
 * Forwards error messages to Log.e; because currentLevel is fixed at 0, below levelError's 9,
 * every call logs.
 */
package com.galnovik.camera.util;

import android.util.Log;

public class ErrorLogger {
	private static int levelError = 9,  
	        levelWarn = 8,                           
	        levelInfo = 7, 
	        levelDebug = 6,
	        currentLevel = 0;

	public static void error(String tag, String value) {
		if(currentLevel <= levelError) {
			Log.e(tag, value);
		}
	}
}
