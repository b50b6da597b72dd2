/*
 * Static clipboard helpers that reach the clipboard through the current activity held by the app
 * manager. Copy posts the write to the UI thread and returns at once, while paste reads
 * synchronously on the calling thread.
 */
package uc.db.ndk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import uc.db.AppManager;

public class DBClipboard {
	
	static final String DBClipboardLabel = "DBClipboardLabel";

	@SuppressLint("NewApi")
	public static void clipboardCopy(final String text) {
		final Activity activity = AppManager.getAppManager().getCurActivity();
		// With no current activity the text is dropped without any error.
		if (activity != null) {
			try {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
						if (cmb != null) {
							android.content.ClipData textCd = android.content.ClipData.newPlainText(DBClipboardLabel, text);
							cmb.setPrimaryClip(textCd);
						}
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static String clipboardPaste() {
        // Returns an empty string when there is no activity, no clipboard service, a first item
        // without text, or any exception, such as the one raised when no clip is present.
        String retText = "";
        Activity activity = AppManager.getAppManager().getCurActivity();
        if (activity != null) {
            try {
                ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                	ClipData data = cmb.getPrimaryClip();
                	ClipData.Item item = data.getItemAt(0);
                    if (item.getText() != null) {
                        retText = item.getText().toString();
                    }
                }
            } catch (Exception e) {
            }
        }
        return retText;
    }
}
