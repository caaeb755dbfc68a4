/*
 * Null-safe string helpers: an emptiness check, and an escaper that swaps the five HTML-special
 * characters for entities, so a<b becomes a&lt;b.
 */
package com.obtarel.webviewplus.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * HTMLに埋め込む文字列をエスケープします（nullは空文字）。
	 */
	public static String sanitizeForHTML(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		// Each character is mapped on its own, so an existing &amp; is escaped again into
		// &amp;amp;.
		for (char c : str.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
