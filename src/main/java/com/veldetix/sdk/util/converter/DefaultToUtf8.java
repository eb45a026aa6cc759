package com.veldetix.sdk.util.converter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Form-encodes a value as UTF-8 for a query; null stays null. */
public class DefaultToUtf8 {
	public static String encode(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
