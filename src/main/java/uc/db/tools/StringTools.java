package uc.db.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringTools {

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String InputStreamTOString(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
