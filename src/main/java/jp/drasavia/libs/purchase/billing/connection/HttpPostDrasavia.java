/*
 * Sends a request as a form-encoded POST through HttpURLConnection and returns the reply body as a
 * string. getResponse resolves the stored url with Api.toServer, sets the cheader header and
 * writes param as the body. It then reads the reply, logs the request and the response, and
 * returns the text only for status 200 or 201; any other status becomes an IOException.
 * parametersToByteValue turns the inherited parameter map into bytes, URL-encoded for a NORMAL
 * body or as Gson JSON otherwise.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.google.gson.Gson;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.drasavia.network.Api;

public class HttpPostDrasavia extends OKHttpTemplateDrasavia {

	public HttpPostDrasavia(String url) {
		super(url);
	}

	@Override
	String getResponse(String cheader, String param) throws IOException {
		long start = System.currentTimeMillis();

		// Only the address mapped by Api.toServer is opened; the logs below print the unmapped
		// this.url.
		URL url = new URL(Api.toServer(this.url));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
		conn.setRequestProperty("cheader", cheader);

		InputStreamReader isr = null;
		BufferedReader br = null;
		String responseBody;
		try {
			conn.setRequestMethod(HttpMethod.POST.name());
			if(param != ""){
				PrintWriter write = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				write.write(param);
				write.flush();
			}

			isr = new InputStreamReader(conn.getInputStream(), "UTF-8");

			br = new BufferedReader(isr);
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				// readLine drops line terminators, so each line gets a single \n back: a reply of
				// a\r\nb is returned as a\nb\n.
				sb.append(line + "\n");
			}
			responseBody = sb.toString();
			int responseCode = conn.getResponseCode();
			long total =  System.currentTimeMillis() - start;
			Logger.d("------------------------------ HTTP Request -------------------------------------------------------");
			Logger.d("URL: %s", this.url);
			Logger.d("Method: %s", HttpMethod.POST.name());
			Logger.d("[RequestBody]\n%s", param);
			Logger.d("---------------------------------------------------------------------------------------------------");
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
				Logger.d("------------------------------ HTTP Response ------------------------------------------------------");
				Logger.d("responseCode: %d, responseTime:%dm/s",responseCode , total);
				Logger.d("[ResponseBody]\n%s", responseBody);

				Logger.d("---------------------------------------------------------------------------------------------------");
			} else {
				// The message gathers the status line, every header formatted by
				// getArrangedHeaders and the error stream's text, and it is logged before being
				// thrown to the caller.
				IOException e = new IOException(
						"HTTP Response - " + conn.getResponseCode() + " " + conn.getResponseMessage() + "\n[HEADERS]\n"
								+ getArrangedHeaders(conn.getHeaderFields()) + "[BODY]\n" + CodecUtils.readStreamToString(conn.getErrorStream())
				);
				Logger.e(e);
				throw e;
			}
		} finally {
			// Both readers are closed whether the read succeeds or throws.
			CodecUtils.closeQuietly(isr);
			CodecUtils.closeQuietly(br);
		}
		return responseBody;
	}

	private byte[] parametersToByteValue() throws UnsupportedEncodingException {
		String parametersString;

		// bodyType stays NORMAL unless enableJsonBody was called on the template; in that case the
		// map is serialized as a JSON object.
		if (bodyType.equals(BodyType.NORMAL)) {
			parametersString = CodecUtils.encodeURLParameters(parameters);
		} else {
			parametersString = new Gson().toJson(parameters);
		}

		return parametersString.getBytes(DEFAULT_ENCODING_TYPE);
	}
}
