package com.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics library the activity calls, which can't be had here. It records
 * and sends nothing; it only lets the calls run.
 */
public class f {

	// on create
	public static void c(Context context) {
	}

	// page start
	public static void a(String page) {
	}

	// resume
	public static void b(Context context) {
	}

	// page end
	public static void b(String page) {
	}

	// pause
	public static void a(Context context) {
	}
}
