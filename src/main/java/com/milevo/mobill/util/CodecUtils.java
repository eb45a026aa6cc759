/*
 * Helpers for the billing connections: closing a resource without throwing, reading a whole stream
 * as UTF-8 text, and building a form-encoded parameter string.
 */
package com.milevo.mobill.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CodecUtils {
	/**
	 * A null resource is skipped, and an IOException from close is swallowed, so a finally block
	 * can call this without throwing.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	/** The stream as UTF-8 text; null gives "". */
	public static String readStreamToString(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the stream in 4 KB chunks until read returns no more bytes.
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	/** key=value pairs joined with &, each URL-encoded as UTF-8. */
	public static String encodeURLParameters(Map<String, Object> parameters) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : parameters.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			// Values go through String.valueOf, so a null value is sent as the text "null", and
			// URLEncoder turns a space into "+". For example, "a b" becomes "a+b".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}
}
