package com.calbevex.simpletools.common.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 用于调试，一般来说，Debug后的数据将同时输出到控制台和内存。
 * 
 */
public class Debug {

	// 在内存里记录所有调试debug。
	private StringBuilder info = new StringBuilder();

	public StringBuilder getInfo() {
		return this.info;
	}

	/***
	 * 输出调试信息到日志，并记录到内存
	 * 
	 * @param tip
	 *            　附加的文字
	 */
	public Debug out(String tip) {
		Log.i("DEBUG",tip);
		// Entries are appended with no separator, so callers must add their own line breaks.
		info.append(tip);
		return this;
	}

	public void clear() {
		// Empties the buffer while keeping the same StringBuilder that getInfo() returns.
		info.delete(0, info.length());
	}
	public void save(String fullPath){
		 // Overwrites the file; the stream is closed also when write throws.
		 try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath)))) {
		     bw.write(info.toString());  
		     bw.flush();  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
