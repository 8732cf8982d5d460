package com.calbevex.simpletools.common.utils;

import com.calbevex.simpletools.common.exception.ServerErrorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionUtils {

	/**
	 * GETs url into the file at path (its folders are made); an answer other than 200 throws
	 * ServerErrorException.
	 */
	public static File requestGet2File(String url, String path) throws IOException, ServerErrorException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(45000);
		conn.setReadTimeout(45000);
		try {
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new ServerErrorException("GET " + url + ": " + responseCode);
			}
			File file = new File(path);
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int hasReaded;
				while ((hasReaded = in.read(buf)) > 0) {
					out.write(buf, 0, hasReaded);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
