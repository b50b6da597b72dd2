/*
 * Parses the payment request JSON into order fields and keeps the raw string for toString and
 * getParamJson. The server id is stored with "_" and the OS code appended. getPayParam joins
 * server, role and local ids with underscores. toJsonString re-serializes only serverID and
 * passport.
 */
package uc.db.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo
{
	private String serverID,
	passport,
	amount;
	private String roleId;
	private String localId;
	private String paramJson;//未解析的原始json
	private final String os = "2";
	
	//"passport": "...",
	//"localId": "预置的订单号"
	//"serverID": "1",
	//"roleId": "...",
	public PayInfo(String json)
	{
		paramJson = json;
		JSONObject jsonParam = null;
		try
		{
			// getString throws on a missing key. Fields read before the failing key keep their
			// values, and the rest stay null.
			jsonParam = new JSONObject(json);
			passport = jsonParam.getString("passport");
			// With "serverID":"1" this stores "1_2". The suffixed value is also what toJsonString
			// emits.
			serverID = jsonParam.getString("serverID") + "_" + getOs();
			amount = jsonParam.getString("amount");
			roleId = jsonParam.getString("roleId");
			localId = jsonParam.getString("localId");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	public String getServerID()
	{
		return serverID;
	}

	public void setServerID(String serverID)
	{
		this.serverID = serverID;
	}

	public String getPassport()
	{
		return passport;
	}

	public void setPassport(String passport)
	{
		this.passport = passport;
	}

	public String toJsonString()
	{
		String re = "";
		JSONObject json = new JSONObject();
		try
		{
			json.put("serverID", serverID);
			json.put("passport", passport);
			re = json.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// On failure the method returns "" rather than a partial object.
			re = "";
		}
		return re;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getParamJson()
	{
		return paramJson;
	}

	public void setParamJson(String paramJson)
	{
		this.paramJson = paramJson;
	}
	@Override
	public String toString()
	{			
		// Returns the unparsed input, not the toJsonString form, so setter changes do not show
		// here.
		return paramJson;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public String getLocalId()
	{
		return localId;
	}

	public void setLocalId(String localId)
	{
		this.localId = localId;
	}
	public String getPayParam(){
		// Example: serverID "1_2", roleId "r9" and localId "L5" give "1_2_r9_L5". A null part
		// appears as "null".
		return getServerID() + "_" + getRoleId() + "_" + getLocalId();
	}
	
	public String getOs(){
		return os;
	}
}
