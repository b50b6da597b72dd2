/*
 * Reads a whole InputStream as text through StringTools and parses it as a JSON object. Errors are
 * printed and swallowed, so a failed parse returns null.
 */
package uc.db.tools;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	
	/**
	 * InputStream --> JSONObject 
	 * 
	 * */
	public static JSONObject inputStream2Json(InputStream input) {
		String inputStr = "" ;
		JSONObject json = null;
		try {
			inputStr = StringTools.InputStreamTOString(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			json = new JSONObject(inputStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
