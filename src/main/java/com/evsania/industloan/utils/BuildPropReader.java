/*
 * Loads build.prop from the system root directory into a Properties object on each open() call.
 * Lookups are then answered from it, with a default supplied by the caller.
 */
package com.evsania.industloan.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 读取Android系统构建期间定义的相关属性值
 */
public class BuildPropReader {
	private final Properties properties;

	/**
	 * Throws IOException if the file cannot be opened or read. The finally block closes the stream
	 * even when load fails.
	 */
	private BuildPropReader() throws IOException {
		this.properties = new Properties();
		// 读取系统文件 /system/build.prop
		final FileInputStream in = new FileInputStream(
				new File(Environment.getRootDirectory(), "build.prop"));
		try {
			this.properties.load(in);
		} finally {
			in.close();
		}
	}

	public String getProperty(final String name, final String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	public static BuildPropReader open() throws IOException {
		return new BuildPropReader();
	}
}
