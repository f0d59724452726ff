/*
 * Small int helpers; clamp applies the upper bound last, so up wins when low exceeds it, e.g.
 * clamp(15, 0, 10) = 10.
 */
package com.galnovik.camera.util;

public class IntMath {
	public static int max(int i, int j) {
		return ((i > j) ? i : j);
	}

	public static int min(int i, int j) {
		return ((i < j) ? i : j);
	}

	public static int clamp(int x, int low, int up) {
		return min(max(x, low), up);
	}
}
