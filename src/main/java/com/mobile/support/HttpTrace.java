/*
 * Writes a verbose trace of one HTTP exchange under the "ApiTracker" tag: request URI, method,
 * POST body and headers, then response code and text. Tracing runs only when Logger.getLevel() is
 * 0 or lower, and long texts are split into 256-character log lines by logChunked.
 */
package com.mobile.support;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

import com.free.wifi.password.hotspots.connect.ConnectProcessor;
import com.mobile.log.Logger;

public final class HttpTrace {
	private static int maxChunkLength = 256;
	private static String tag = "ApiTracker";

	/**
	 * Splits by recursion: each piece is at most maxChunkLength long, so the nested call logs it
	 * directly; e.g. 600 characters become pieces 0–256, 256–512 and 512–600. A null message is
	 * logged as the prefix plus "null".
	 */
	private static void logChunked(String prefix, String message) {
		int length = 0;
		if (message == null) {
			length = 0;
		} else {
			length = message.length();
		}
		if (length > maxChunkLength) {
			for (int offset = 0; offset * maxChunkLength < length; ++offset) {
				String subString;
				int start = offset * maxChunkLength;
				if ((offset + 1) * maxChunkLength < length) {
					subString = message.substring(start, (offset + 1)
							* maxChunkLength);
				} else {
					subString = message.substring(start);
				}
				logChunked(prefix, subString);
			}
		} else {
			Logger.verbose(tag, prefix + message);
		}
	}

	public static void logRequestResponse(HttpRequestBase request,
			int responseCode, String responseText) {
		// Any higher level skips all tracing work, including reading the body.
		if (Logger.getLevel() > 0) {
			return;
		}

		URI requestUri = null;
		HttpEntity requestEntity = null;
		String requestMethod = null;
		Header[] requestHeaders = null;

		if (request != null) {
			requestUri = request.getURI();
			requestMethod = request.getMethod();
			if (request instanceof HttpPost) {
				requestEntity = ((HttpPost) request).getEntity();
			}
			requestHeaders = request.getAllHeaders();
		}

		String requestUriString = requestUri == null ? "" : requestUri
				.toString();

		Logger.verbose(tag, "Request");
		Logger.verbose(tag, "    uri: " + requestUriString);
		Logger.verbose(tag, "    method: " + requestMethod);
		// Only repeatable entities are read, because reading a non-repeatable entity's content
		// uses it up.
		if (requestEntity != null && requestEntity.isRepeatable()) {
			try {
				String requestEntityString = null;
				if (requestEntity != null) {
					InputStream requestEntityStream = ConnectProcessor.decodeEntityStream(requestEntity);
					String charset = EntityUtils
							.getContentCharSet(requestEntity);
					requestEntityString = StreamUtils.readToString(
							requestEntityStream, charset);
					requestEntityStream.close();
				}
				logChunked("   Entity: ", requestEntityString);
			} catch (IOException e) {
				// Read errors are logged and the trace goes on with headers and response.
				Logger.debug(tag, e.getMessage());
			}
		}
		if (requestHeaders != null && requestHeaders.length > 0) {
			List<String> requestHeaderList = new ArrayList<String>();
			// Headers print as a name=value list, e.g. [Content-Type=text/plain].
			for (Header requestHeader : requestHeaders) {
				requestHeaderList.add(requestHeader.getName() + "="
						+ requestHeader.getValue());
			}
			Logger.verbose(tag, "    headers: " + requestHeaderList);
		}

		Logger.verbose(tag, "Response");
		Logger.verbose(tag, "    responseCode: " + responseCode);
		logChunked("    responseText: ", responseText);
	}
}
