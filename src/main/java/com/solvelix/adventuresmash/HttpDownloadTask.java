/*
 * Performs one HTTP request and then either stores a successful response body in a file or keeps
 * it in memory. open must run first. It creates the connection with the given method, records
 * where and whether to cache, and resets the result fields. If new URL or openConnection throws,
 * the connection stays null and download then does nothing. download sends postBody if one is set,
 * reads the whole body, and on status 200 calls saveToFile or copies the bytes into parsedData.
 * Callers read the outcome through getResponseCode and isFromCache.
 */
package com.solvelix.adventuresmash;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpDownloadTask extends StringFilterBase {
	HttpURLConnection connection;
	/**
	 * Grows as chunks arrive, then is set to the full body length on status 200.
	 */
	int byteCount;
	/**
	 * Stays -1 until a status is read, and is forced back to -1 when the body cannot be saved
	 * anywhere.
	 */
	int responseCode;
	/**
	 * Holds the body only on status 200 with an empty cachePath; otherwise it stays null.
	 */
	IntBufferReader parsedData;
	String fallbackUrl;
	String postBody;
	String cachePath;
	boolean useCache;
	/**
	 * True when the body went to cache storage, false when it went to internal storage or was not
	 * saved.
	 */
	boolean fromCache;

	void open(String aMethod, String url, String path, boolean toExternal) {
		this.cachePath = path;
		this.useCache = toExternal;
		this.connection = null;
		try {
			this.connection = (HttpURLConnection)new URL(url).openConnection();
			this.connection.setRequestMethod(aMethod);
		} catch (Exception e) {
		}
		this.parsedData = null;
		this.responseCode = -1;
		this.byteCount = 0;
		this.fromCache = false;
	}

	/**
	 * Clears the optional POST body before start() runs, so a reused task does not resend an old
	 * body.
	 */
	void reset() {
		this.fallbackUrl = null;
		this.postBody = null;
		start();
	}

	int getResponseCode() {
		return this.responseCode;
	}

	boolean isFromCache() {
		return this.fromCache;
	}

	/**
	 * Resolves cachePath under the cache or internal location and writes through a temporary file.
	 * For a resolved path ending in a.json, the bytes go to a.json.tmp beside it, which is then
	 * renamed to a.json. Any existing copy is deleted first, so a failed write leaves neither file
	 * behind.
	 */
	boolean saveToFile(byte[] aBinaryData, boolean aUseCache) {
		String outputPath;
		if (aUseCache) {
			// Cache storage needs external storage in the mounted state; otherwise saving there
			// fails at once.
			if (!"mounted".equals(Environment.getExternalStorageState())) {
				return false;
			}
			outputPath = BBAndroidGame.getGame().resolvePath("monkey://cache/" + cachePath);
		} else {
			outputPath = BBAndroidGame.getGame().resolvePath("monkey://internal/" + cachePath);
		}
		if (outputPath.isEmpty()) {
			return false;
		}
		File file = new File(outputPath);
		File dir = file.getParentFile();
		String dirPath = dir.getAbsolutePath();
		String fileName = file.getName();
		// Creates any missing parent folders so the temporary file can be opened.
		dir.mkdirs();
		// Written to a temporary file first, then renamed into place
		File tempFile = new File(dirPath, fileName + ".tmp");
		File finalFile = new File(dirPath, fileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
		if (finalFile.exists()) {
			finalFile.delete();
		}
		boolean success;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(tempFile, false);
			try {
				fileOutputStream.write(aBinaryData);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}
			success = tempFile.renameTo(finalFile);
			if (success) {
				return true;
			}
		} catch (Exception e) {
		}
		// Reached after a failed rename or a thrown write; removes any partial output.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		if (finalFile.exists()) {
			finalFile.delete();
		}
		return false;
	}

	@Override
	void download() {
		if (this.connection == null) {
			return;
		}
		try {
			// With a body, the request switches to output mode with a fixed length equal to the
			// UTF-8 byte count, which must be set before the output stream is opened.
			if (this.postBody != null) {
				byte[] postData = this.postBody.getBytes("UTF-8");
				this.connection.setDoOutput(true);
				this.connection.setFixedLengthStreamingMode(postData.length);
				OutputStream out = this.connection.getOutputStream();
				out.write(postData, 0, postData.length);
				out.close();
			}

			InputStream in = this.connection.getInputStream();
			byte[] chunk = new byte[4096];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);

			// Reads 4096-byte chunks until end of stream, keeping byteCount as the running total.
			while (true) {
				int bytesRead = in.read(chunk);
				if (bytesRead < 0) {
					break;
				}
				outStream.write(chunk, 0, bytesRead);
				this.byteCount = this.byteCount + bytesRead;
			}

			in.close();
			// The status is read only after the body, so it stays -1 when getInputStream throws an
			// IOException.
			this.responseCode = this.connection.getResponseCode();
			if (this.responseCode == 200) {
				byte[] allBytes = outStream.toByteArray();
				this.byteCount = allBytes.length;
				if (!cachePath.isEmpty()) {
					// Falls back to the other storage when the preferred one fails
					if (saveToFile(allBytes, this.useCache)) {
						this.fromCache = this.useCache;
					} else if (saveToFile(allBytes, !this.useCache)) {
						this.fromCache = !this.useCache;
					} else {
						// Neither storage worked, so the download is reported as failed.
						this.responseCode = -1;
					}
				} else {
					// With no cachePath, the bytes are copied one by one into a buffer of the same
					// length.
					this.parsedData = new IntBufferReader().allocate(this.byteCount);
					if (this.parsedData != null) {
						for (int i = 0; i < this.byteCount; i++) {
							this.parsedData.pokeByte(i, allBytes[i]);
						}
					}
				}
			}
		} catch (IOException e) {
		}
		// Also runs after a caught IOException, releasing the connection.
		this.connection.disconnect();
	}
};
