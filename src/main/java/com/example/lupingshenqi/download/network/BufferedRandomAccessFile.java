package com.example.lupingshenqi.download.network;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带写缓冲的RandomAccessFile：写入先存入缓冲区，缓冲区满、seek或close时才写到文件
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
	private static final int BUFFER_SIZE = 64 * 1024;

	private byte[] buffer = new byte[BUFFER_SIZE];
	private int count = 0;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// 放不下时先写出缓冲区，比缓冲区还大的数据直接写到文件
		if (count + len > buffer.length) {
			flushBuffer();
		}
		if (len >= buffer.length) {
			super.write(b, off, len);
		} else {
			System.arraycopy(b, off, buffer, count, len);
			count += len;
		}
	}

	@Override
	public void seek(long pos) throws IOException {
		flushBuffer();
		super.seek(pos);
	}

	@Override
	public void close() throws IOException {
		try {
			flushBuffer();
		} finally {
			super.close();
		}
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}
}
