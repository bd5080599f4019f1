/*
 * Splits a query string, or the query of a URL, into a map of parameter names to their raw values.
 */
package com.ralbenor.ucstar.utils;

import java.util.HashMap;
import java.util.Map;

public class UrlHelper {

	/**
	 * The name=value pairs of a query, or of the part after the '?' of a URL (a '?' with no '='
	 * before it), values as they stand (not decoded). A pair without '=' gives an empty value.
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start >= 0 && url.lastIndexOf('=', start) >= 0) {
			start = -1;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(pair, "");
			} else {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}
}
