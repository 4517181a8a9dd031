/*
 * Copies each book named in orfs from the classpath /assets/ folder into the bookshelf directory
 * on first run, skipping any whose .orf file already exists there. init checks and copies the
 * books index by index, in array order.
 */
package com.lorvobex.park.helper;

import com.lorvobex.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 首次运行加载初始书籍 */
public class BooksInit {
	/**
	 * Each entry maps to BOOK_SHELF_PATH plus the entry plus .orf on disk, and to /assets/ plus
	 * the entry plus .orf as a resource.
	 */
	public static String[] orfs = { "18340d99773049c199dfd0bfdd07a12b-128-3" };

	public static void init(Class<InputStream> resourceClass) {
		if (orfs.length > 0) {
			for (int i = 0; i < orfs.length; i++) {
				if (!checkBook(i)) {
					try {
						copyBook(i, resourceClass);
					} catch (IOException e) {
						// A failed copy ends the loop as an Error, so later books are left
						// uncopied.
						throw new Error("Error copying book");
					}
				}
			}
		}
	}

	public static boolean checkBook(int index) {
		boolean exist = false;
		try {
			String filename = Constant.BOOK_SHELF_PATH + orfs[index] + ".orf";
			File f = new File(filename);
			if (f.exists())
				exist = true;
		} catch (Exception e) {
		}
		return exist;
	}

	public static void copyBook(int index, Class<InputStream> resourceClass) throws IOException {
		String filename = Constant.BOOK_SHELF_PATH + orfs[index] + ".orf";
		File dir = new File(Constant.BOOK_SHELF_PATH);
		if (!dir.exists())
			dir.mkdir();
		FileOutputStream fos = new FileOutputStream(filename);
		InputStream is = resourceClass.getResourceAsStream("/assets/"
				+ orfs[index] + ".orf");

		int len = 0;
		byte[] temp = new byte[1024 * 8];
		boolean copied = false;
		try {
			while ((len = is.read(temp)) > 0) {
				fos.write(temp, 0, len);
				fos.flush();
			}
			copied = true;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only a read or write exception leaves copied false; deleting the partial file stops
			// checkBook from treating it as present on the next run.
			if (!copied)
				new File(filename).delete();
		}
	}
}
