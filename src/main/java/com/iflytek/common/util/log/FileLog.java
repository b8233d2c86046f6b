/*
 * Appends timestamped entries to a text file in the log folder under the cache root. The
 * constructor only creates the folder and fixes the path, built from the hint and the creation
 * time. write opens the file in append mode on first use, keeps the buffered writer across calls
 * and flushes after every entry.
 */
package com.iflytek.common.util.log;

import com.iflytek.common.system.CacheDirManager;
import com.iflytek.common.util.DateUtil;
import com.iflytek.common.util.FileUtils2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * 文件日志辅助类。
 */
public final class FileLog {
	/**
	 * Opened lazily by write, and reset to null after a failed write so the next call reopens the
	 * file.
	 */
	private Writer writer;

	public String filePath;

	/**
	 * 初始化文件日志输出。
	 *
	 * @param fileNameHint
	 *            文件名前缀提示。
	 */
	public FileLog(String fileNameHint) {
        CacheDirManager.getInstance();
        String filePath = CacheDirManager.rootPath + "log/";
        CacheDirManager.ensureDirectory(filePath);
		File destDir = new File(filePath);
		if (!destDir.exists()) {
			destDir.mkdirs();
            try{
                new File(destDir, ".nomedia").createNewFile();
            }
            catch(Exception e){
                e.printStackTrace();
            }
		}
		// The name has one-second resolution, so two logs with the same hint created in the same
		// second share a file; both append, so neither truncates it.
		this.filePath = destDir.getAbsolutePath() + "/" + fileNameHint + "@"
				+ DateUtil.formatNow("yyyyMMdd_HHmmss") + ".txt";
	}

	/**
	 * 向日志写入信息。
	 *
	 * @param info
	 *            日志信息。
	 */
	public final synchronized void write(String info) {
        if (writer == null) {
			try {
				File file = new File(filePath);
				writer = new BufferedWriter(new FileWriter(file
						.getAbsolutePath(), true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Together with the trailing newline, this leaves an empty line between entries.
			writer.write((int) '\n');
			String nowTimeStr = DateUtil.formatNow("yyyy-MM-ddHH:mm:ss:SSS");
			writer.write("[" + nowTimeStr + "]" + info + "\n");
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils2.closeQuietly(writer);
			writer = null;
		}
	}

}
