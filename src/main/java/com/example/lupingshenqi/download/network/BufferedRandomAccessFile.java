package com.example.lupingshenqi.download.network;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * 下载任务写文件用的RandomAccessFile：任务按32KB一块写入，每块直接写到文件
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	/**
	 * Passes file and mode unchanged to RandomAccessFile, which throws FileNotFoundException when
	 * the file cannot be opened in that mode.
	 */
	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}
}
