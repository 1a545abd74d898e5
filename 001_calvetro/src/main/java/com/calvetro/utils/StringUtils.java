package com.calvetro.utils;

/**
 * Small string helpers (same names and behaviour as the usual commons StringUtils ones).
 */
public class StringUtils {

	/** true for null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/** true for null, "" or whitespace only */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	/** null stays null */
	public static String reverse(String str) {
		return str == null ? null : new StringBuilder(str).reverse().toString();
	}

	public static String join(String[] items, String separator) {
		return String.join(separator, items);
	}

	/** The prefix all strings share; "" for none or an empty array. */
	public static String longestCommonPrefix(String[] strs) {
		if (strs.length == 0)
			return "";
		String prefix = strs[0];
		for (String str : strs) {
			int i = 0;
			while (i < prefix.length() && i < str.length() && prefix.charAt(i) == str.charAt(i))
				i++;
			prefix = prefix.substring(0, i);
		}
		return prefix;
	}

	/** The suffix all strings share; "" for none or an empty array. */
	public static String longestCommonSuffix(String[] strs) {
		String[] reversed = new String[strs.length];
		for (int i = 0; i < strs.length; i++)
			reversed[i] = reverse(strs[i]);
		return reverse(longestCommonPrefix(reversed));
	}

	/** The longest substring of both strings (the first one found in a); "" for none. */
	public static String longestCommonSubStr(String a, String b) {
		int[][] len = new int[a.length() + 1][b.length() + 1];
		int best = 0;
		int end = 0;
		for (int i = 1; i <= a.length(); i++)
			for (int j = 1; j <= b.length(); j++)
				if (a.charAt(i - 1) == b.charAt(j - 1)) {
					len[i][j] = len[i - 1][j - 1] + 1;
					if (len[i][j] > best) {
						best = len[i][j];
						end = i;
					}
				}
		return a.substring(end - best, end);
	}
}
