/*
 * Formats the total byte count of a file or of a whole folder tree with 1024-based units and two
 * decimals; for example, 1536 bytes gives 1.50KB.
 */
package com.calratra.meiao;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil
{
	/** The size of a file, or of all files under a folder, in B, KB, MB or GB. */
	public static String getAutoFileOrFilesSize(String path)
	{
		long size = getSize(new File(path));
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		if (size < 1024 * 1024 * 1024)
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	private static long getSize(File file)
	{
		File[] children = file.listFiles();
		// listFiles is null both for a plain file and for a missing path. A missing path has
		// length 0, so it reports 0B.
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += getSize(child);
		return size;
	}
}
