package com.fenrobex.fitbitlauncher;

public class ArraysHelper {

	/**
	 * Returns a new array rotated left by n: element i is a[(i + n) % a.length].
	 */
	public static boolean[] shiftLeft(boolean[] a, int n) {
		boolean[] shifted = new boolean[a.length];
		for (int i = 0; i < a.length; i++) {
			shifted[i] = a[(i + n) % a.length];
		}
		return shifted;
	}
}
