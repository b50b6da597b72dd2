/*
 * Parses the update-check response JSON into six string fields. Each field starts as "". If a key
 * is missing or the text is malformed, the fields read before the failure keep their values and
 * the rest stay "". No field is converted or checked here. The "md5" key is read into MD5.
 */
package uc.db.pojo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResult
{
	public static final String TAG = "UpdateResult";

	private String app_url = "";
	private String app_ver = "";
	/**
	 * Kept as raw text; callers must interpret it themselves.
	 */
	private String app_must = "";
	private String size = "";
	private String type = "";
	private String MD5 = "";

	public UpdateResult(String jsonStr)
	{
		JSONObject json;
		try
		{
			// getString throws on a missing key, so the keys are read in order and reading stops
			// at the first absent one. The error is logged under TAG.
			json = new JSONObject(jsonStr);

			app_url = json.getString("app_url");
			app_ver = json.getString("app_ver");
			app_must = json.getString("app_must");
			size = json.getString("size");
			type = json.getString("type");
			MD5 = json.getString("md5");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.e(TAG, "the  fucking  json error!!!");
		}

	}

	public String getApp_ver()
	{
		return app_ver;
	}

	public void setApp_ver(String app_ver)
	{
		this.app_ver = app_ver;
	}

	public String getApp_must()
	{
		return app_must;
	}

	public void setApp_must(String app_must)
	{
		this.app_must = app_must;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getApp_url()
	{
		return app_url;
	}

	public void setApp_url(String app_url)
	{
		this.app_url = app_url;
	}

	public String getMD5()
	{
		return MD5;
	}

	public void setMD5(String mD5)
	{
		MD5 = mD5;
	}
}
