/*
 * Carries a login or account-switch outcome, serialized as JSON with keys uid, token and result;
 * uid and token default to empty strings, so a failed login still sends both keys.
 */
package cn.dalritia.androidplugin;

import org.json.JSONException;
import org.json.JSONObject;

public class TgLoginDetails {
	
	
	/**
	 * 结果
	 */
	public boolean result = false;
	/**
	 * 用户ID
	 */
	public String uid = "";
	/**
	 * Token
	 */
	public String token = "";
	
	public String Serialize(){
		
		JSONObject returnValue= new JSONObject();  
		
		try {
			returnValue.put("uid", this.uid);
			returnValue.put("token", this.token);
			returnValue.put("result", this.result);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		 
		
		return returnValue.toString();
		
	}

}
