/*
 * Static helpers that write a string to a file under a directory and open that file again for
 * reading.
 */
package cn.xiaoneng.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Errors are only printed, never reported, so a caller cannot tell whether the write happened.
	 */
	public static void writeFile(String dirPath, String fileName, String content) {
		
		XNLOG.i("FileUtil # writeFile # dirPath: " + dirPath
				+ "; fileName: " + fileName + "; content: " + content);
		
		try {
			if (dirPath == null) {
				return;
			}
			File dirFile = new File(dirPath);
			
			// The directory is created even when the file name then turns out to be missing.
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			
			if (fileName == null || fileName.isEmpty()) {
				return;
			}
			
			File file = new File(dirPath, fileName);
			// Has no effect if the file exists; the stream below truncates it, so new content
			// replaces the old.
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
		        // Encodes with the platform default charset, and a null content throws here and is
		        // caught below.
		        fos.write(content.getBytes());
		        fos.flush();
			}
			
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Returns null for a null argument, a missing file or an open failure. The caller owns a
	 * returned stream and must close it.
	 */
	public static InputStream readFile(String dirPath, String fileName) {

		XNLOG.i("FileUtil # readFile # dirPath: " + dirPath
				+ "; fileName: " + fileName);
		InputStream inputStream = null;
		try {
			if (dirPath == null || fileName == null) {
				return null;
			}
			// Joined as writeFile joins them, so the file it wrote is found.
			File file = new File(dirPath, fileName);
			if (!file.exists()) {
				return null;
			}
			inputStream = new FileInputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
}
