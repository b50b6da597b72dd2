/*
 * Writes each file as a flat entry named by file.getName(), so directory paths are dropped. Two
 * files with the same name give a duplicate entry, which ZipOutputStream rejects with a
 * ZipException.
 */
package uc.db.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/** Packs the files, each under its own name, into zipFile. */
	public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			// One buffer serves every file. The zip is closed even when a read fails, leaving a
			// partial archive.
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						zip.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}
}
