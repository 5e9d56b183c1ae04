/*
 * Connects the game to the ZSwanCore SDK singleton in both directions. Init registers one
 * TgPlatFormListener whose callbacks turn a result code into a CommonResult or TgLoginDetails and
 * send its Serialize() output to Unity's TgSDKMgr object. Code 1 counts as success and any other
 * code as failure. The remaining methods turn the game's JSON strings into HashMaps keyed by the
 * names the SDK call receives, and post each SDK call to the UI thread of
 * UnityPlayer.currentActivity.
 */
package cn.dalritia.androidplugin;

import android.app.Activity;
import android.os.Bundle;

import com.mayisdk.msdk.ZSwanCore;
import com.mayisdk.msdk.api.listener.TgPlatFormListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKWarpper {
	
	
	public static void Init(final Activity activity){ 
        // Runs on the caller's thread; unlike every other method here, it is not posted to the UI
        // thread.
        ZSwanCore.getInstance().init(activity, "", new TgPlatFormListener() {
			@Override
			public void InitCallback(int code, Bundle data) {
				CommonResult result=new CommonResult();
                if (code == 1) {
                	 System.out.println("初始化成功");
                	 result.result=true;
                	 // param mirrors the Bundle's "isexit" flag; Bundle.getBoolean gives false for
                	 // a missing key, so an absent flag reads as false. On failure param is never
                	 // assigned.
                	 if(data.getBoolean("isexit")){
                		 result.param=true;
                	 }
                	 else{
                		 result.param=false;
                	 }
                }
                else
                {
                	System.out.println("初始化失败");
               	 	result.result=false;
                }
                UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onInitCallback", 
                		result.Serialize());
				
			}
			
			@Override
			public void LoginCallback(int code, Bundle data) {
                TgLoginDetails loginInfo=new TgLoginDetails();
                
                if (code == 1) {
                	 System.out.println("登陆成功");
                	 // showFolatcent is called only on success and before the result goes to
                	 // Unity.
                	 ZSwanCore.getInstance().showFolatcent();
					 System.out.println("返回数据数据" + data.getString("uid"));
                	 // Bundle.getString returns null for a missing key, so uid or token can be
                	 // null even though result is true.
                	 loginInfo.uid=data.getString("uid");
                	 loginInfo.token=data.getString("token");
                	 loginInfo.result=true;
                }
                else
                {
                	loginInfo.result=false;
                	System.out.println("登陆失败");
                }
                
                UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onLogin", 
                		loginInfo.Serialize());
			}

			@Override
			public void ChangeAccountCallback(int code, Bundle data) {
				TgLoginDetails loginInfo=new TgLoginDetails();
				// Same handling as LoginCallback with the same TgLoginDetails, but reported to
				// onChangeAccount.
				if (code == 1) {
					ZSwanCore.getInstance().showFolatcent();
					System.out.println("切换账号成功");
     				System.out.println("返回数据数据" + data.getString("uid"));

					loginInfo.uid=data.getString("uid");
					loginInfo.token=data.getString("token");
					loginInfo.result=true;
				} else {
					System.out.println("切换账号失败");
					loginInfo.result=false;
				}
				
				UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onChangeAccount", 
                		loginInfo.Serialize());
				
			}

			@Override
			public void payCallback(int code, Bundle data) {
				CommonResult result=new CommonResult();
                if (code == 1) {
                	 System.out.println("支付成功");
                	 result.result=true;
                }
                else
                {
                	System.out.println("支付失败");
               	    result.result=false;
                }
                UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onPayCallback", 
                		result.Serialize());
			}

			@Override
			public void ExitCallback(int code, Bundle data) {
				CommonResult result=new CommonResult();
				
                // ExitCallback and LoginOutCallback share this shape: code 1 sets result true, any
                // other code false, and each sends to its own Unity method.
                if (code == 1) {
                	 System.out.println("退出成功");
                	 result.result=true;
                }
                else
                {
                	System.out.println("退出失败");
               	 	result.result=false;
                }
                
                UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onExitCallback", 
                		result.Serialize());
			}

			@Override
			public void LoginOutCallback(int code, Bundle data) {
				
				CommonResult result=new CommonResult();
                if (code == 1) {
                	 System.out.println("注销成功");
                	 result.result=true;
                }
                else
                {
                	System.out.println("注销失败");
               	 	result.result=false;
                }
                
                UnityPlayer.UnitySendMessage("TgSDKMgr",
                		"onLoginOutCallback", 
                		result.Serialize());
			}
        });
	}
	
	public static void Login(final Activity activity){ 
		// The runnable captures only the final activity parameter; UnityPlayer.currentActivity
		// just supplies the UI thread to run it on.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	ZSwanCore.getInstance().login(activity);
		    }
		});
		
	}
	
	public static void LoginOut(final Activity activity){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().zhuxiao(activity); 
		    }  
		});
	}
	
	public static void ExitGame(final Activity activity){ 
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().exitGame(activity); 
		    }  
		});
		
	}
	
	public static void ChangeAccount(final Activity activity){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().changeAccount(activity); 
		    }  
		});
	}
	
	
	public static void Pay(final Activity activity,String payString){
		//解析字符串
		JSONObject json = null;
		// Invalid JSON or any missing key is caught here; pay is then never called and a failed pay
		// is reported to Unity.
		try {
			// Each of the twelve getString calls throws when its key is absent. Example:
			// {"OrderNo":"A1",...,"VIP":"3"} yields gameOrder=A1 through vipLevel=3, plus pext set
			// to an empty string.
			json = new JSONObject(payString);
			final HashMap<String, String> infos = new HashMap<String, String>();
			infos.put("gameOrder", json.getString("OrderNo"));
			infos.put("server", json.getString("ServerID"));
			infos.put("money", json.getString("Money"));
			infos.put("goodsId", json.getString("GoodID"));
			infos.put("goodName", json.getString("GoodName"));
			infos.put("gooddescribe", json.getString("GoodDec"));
			infos.put("goodsNum", json.getString("GoodNum"));
			infos.put("roleLevel", json.getString("RoleLevel"));
			infos.put("rolename", json.getString("RoleName"));
			infos.put("roleid", json.getString("RoleID"));
			infos.put("serverName", json.getString("ServerName"));
			infos.put("pext", "");
			infos.put("vipLevel", json.getString("VIP"));
			
			// The map is fully built before the post, and the runnable only reads it.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
			    public void run() {  
			    	ZSwanCore.getInstance().pay(activity, infos); 
			    }  
			});
		
		} catch(JSONException e) {
			e.printStackTrace();
			// A new CommonResult with none of its fields assigned goes to the same onPayCallback
			// method that the listener uses for SDK results.
			UnityPlayer.UnitySendMessage("TgSDKMgr", "onPayCallback", new CommonResult().Serialize());
		}  

	}
	
	/**
	 * Maps role JSON to SDK keys, e.g. ServerID→serverId, RoleMTime→roleLevelMTime, VIPLevel→vip.
	 * Returns null if the string is not JSON. If a later key is missing, the map holds only the
	 * entries added before it, e.g. a missing RoleCTime leaves five entries.
	 */
	public static HashMap<String, String> GetInfo(String sendinfo)
	{
		HashMap<String, String> infos=null;
		try {
			JSONObject json = new JSONObject(sendinfo);
			infos = new HashMap<String, String>();
			infos.put("serverId", json.getString("ServerID"));
			infos.put("serverName", json.getString("ServerName"));
			infos.put("roleid", json.getString("RoleID"));
			infos.put("rolename", json.getString("RoleName"));
			infos.put("roleLevel", json.getString("RoleLevel"));
			infos.put("roleCTime", json.getString("RoleCTime"));
			infos.put("roleLevelMTime", json.getString("RoleMTime"));
			infos.put("vip", json.getString("VIPLevel"));
		} catch(JSONException e) {
			e.printStackTrace();
		} 
		return infos;
	}
	
	/**
	 * 登陆区服
	 */
	public static void LoginServer(String sendinfo){
		// GetInfo runs on the calling thread, and its map, null or partial on bad input, is handed
		// to sendInfoAboutGame as is.
		final HashMap<String, String> infos=GetInfo(sendinfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().sendInfoAboutGame("loginServer", infos); 
		    }  
		});

	}

	/**
	 * 创建角色
	 */
	public static void LoginCreate(String sendinfo){
		final HashMap<String, String> infos=GetInfo(sendinfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	// Same GetInfo fields as LoginServer; only the event name "createRoleInfo"
		    	// differs.
		    	ZSwanCore.getInstance().sendInfoAboutGame("createRoleInfo", infos); 
		    }  
		});

	}

	/**
	 * 角色升级
	 */
	public static void LoginRoleLevel(String sendinfo){
		final HashMap<String, String> infos=GetInfo(sendinfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().sendInfoAboutGame("postRoleLevel", infos); 
		    }  
		});
	}
	
	/**
	 * 登录区服前
	 */
	public static void LoginServerBefore(String serverID){
		// Built straight from the raw ID, so this event carries a single serverId entry and no
		// role data.
		final HashMap<String, String> infos=new HashMap<String, String>();
		infos.put("serverId", serverID);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().sendInfoAboutGame("loginServerBefore", infos); 
		    }  
		});
	}
	
	/**
	 * 登录进游戏视图
	 */
	public static void EntryGameView(String sendinfo){
		// Uses the same GetInfo fields as the other role events, tagged "enterGameView".
		final HashMap<String, String> infos=GetInfo(sendinfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {  
		    public void run() {  
		    	ZSwanCore.getInstance().sendInfoAboutGame("enterGameView", infos); 
		    }  
		});
	}
}
