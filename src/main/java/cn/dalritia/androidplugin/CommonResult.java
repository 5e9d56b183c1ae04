/*
 * Holds a success flag and one extra boolean and serializes them as a JSON object with keys
 * "result" and "param"; TGSDKWarpper sends this payload to Unity for init, pay, exit and logout
 * results.
 */
package cn.dalritia.androidplugin;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResult {
	
	/**
	 * 结果
	 */
	public boolean result = false;
	/**
	 * 结果参数
	 */
	public boolean param = false;

	
	public CommonResult(){
		  this.result = false;
		  this.param = false;
	}
	
	public CommonResult(boolean Result,boolean Param){
		  this.result = Result;
		  this.param = Param;
	}
	
	public String Serialize(){
		
		JSONObject returnValue= new JSONObject();  
		
		try {
			returnValue.put("result", this.result);
			returnValue.put("param", this.param);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return returnValue.toString();
	}
	
}
