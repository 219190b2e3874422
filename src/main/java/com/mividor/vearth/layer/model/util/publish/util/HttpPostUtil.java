/*
 * Collects text fields and files through the add methods, then send writes them as one
 * multipart/form-data POST body and returns the HTTP status code. All text parts are written
 * first, then all file parts, each group in the order its names were first added, since the maps
 * are LinkedHashMaps. fileParams and fileNames share keys, so adding a file under a name already
 * used replaces both its file and its file name.
 */
package com.mividor.vearth.layer.model.util.publish.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends text fields and files to a URL as one multipart/form-data POST. A file part carries the
 * given name as its file name.
 */
public class HttpPostUtil {
	private static final String BOUNDARY = "----vearthModelUpload";
	private String url;
	private Map<String, String> textParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public HttpPostUtil(String url) {
		this.url = url;
	}

	public void addTextParameter(String name, String value) {
		textParams.put(name, value);
	}

	public void addFileParameter(String name, File file, String fileName) {
		fileParams.put(name, file);
		fileNames.put(name, fileName);
	}

	/**
	 * Posts the parameters and returns the HTTP status code.
	 */
	public int send() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Closing this stream in finally ends the request body before the response is read.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (Map.Entry<String, File> e : fileParams.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + fileNames.get(e.getKey())
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory and written as the raw part body.
				out.write(Files.readAllBytes(e.getValue().toPath()));
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The boundary followed by "--" closes the last part and ends the body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// Only the status code is returned; the response body is not read.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}
}
