/*
 * Flattens the servlet's multi-valued parameter map into a single-valued one.
 */
package cn.com.ixvolio.ccms.utils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters as maps holding the first value of each parameter.
 */
public class RequestUtil {

	public static Map<String, Object> getParameterMap(HttpServletRequest request) {
		// A new HashMap, so callers may change it without touching the request.
		return new HashMap<>(getParameterStringMap(request));
	}

	public static Map<String, String> getParameterStringMap(HttpServletRequest request) {
		Map<String, String> map = new HashMap<>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			// Keeps only the first value; for example, ?a=1&a=2 puts a → "1". A parameter without
			// values maps to null.
			map.put(entry.getKey(), values == null || values.length == 0 ? null : values[0]);
		}
		return map;
	}
}
