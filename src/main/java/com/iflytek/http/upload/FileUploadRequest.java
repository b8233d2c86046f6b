/*
 * Uploads a file's contents through BaseUploadRequest, opening a new FileInputStream each time the
 * body is requested and reporting the file size as the progress total.
 */
package com.iflytek.http.upload;

import com.iflytek.common.util.FileUtils2;
import com.iflytek.http.ResultParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUploadRequest<T> extends BaseUploadRequest<T> {
	private File file;
	private FileInputStream fileStream;

	public FileUploadRequest(File file, String url, UploadCallback<T> callback, ResultParser responseParser) {
		super(url, callback, responseParser);
		this.file = file;
	}


	@Override
	protected final InputStream openStream() throws IOException {
		if (fileStream != null) {
			FileUtils2.closeQuietly((Closeable) fileStream);
		}
		return new FileInputStream(file);
	}

	@Override
	protected final int getLength() throws IOException {
		// The long length is cast to int, so the total is exact only below 2^31 bytes.
		return (int) file.length();
	}


}
