// Stand-in for the TG game SDK's core (com.mayisdk.msdk.ZSwanCore), which the SDK brings to a real
// build; its sign-in and billing services are not rebuilt. It answers at once, on the calling
// thread, through the listener that init registered: sign-in is a local guest account with a fresh
// token each time, and pay always answers unpaid. What else it receives it writes to the log.
package com.mayisdk.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.mayisdk.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;
import java.util.UUID;

public class ZSwanCore {

	/** Log tag of what the SDK received. */
	public static final String TAG = "TgSDK";

	private static final ZSwanCore instance = new ZSwanCore();

	/** The listener that init registered; a test may call it itself, e.g. to answer paid. */
	public TgPlatFormListener listener;

	public static ZSwanCore getInstance() {
		return instance;
	}

	public void init(Activity activity, String appKey, TgPlatFormListener listener) {
		this.listener = listener;
		Bundle data = new Bundle();
		data.putBoolean("isexit", false);
		listener.InitCallback(1, data);
	}

	public void login(Activity activity) {
		listener.LoginCallback(1, signIn(activity));
	}

	public void changeAccount(Activity activity) {
		listener.ChangeAccountCallback(1, signIn(activity));
	}

	public void zhuxiao(Activity activity) {
		listener.LoginOutCallback(1, new Bundle());
	}

	public void exitGame(Activity activity) {
		listener.ExitCallback(1, new Bundle());
	}

	public void pay(Activity activity, HashMap<String, String> infos) {
		Log.i(TAG, "pay " + infos);
		listener.payCallback(0, new Bundle());
	}

	public void sendInfoAboutGame(String type, HashMap<String, String> infos) {
		Log.i(TAG, "sendInfoAboutGame " + type + " " + infos);
	}

	public void showFolatcent() {
		Log.i(TAG, "showFolatcent");
	}

	/** The guest account's uid is made once and kept on the device; the token is new each time. */
	private Bundle signIn(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("tgsdk_guest", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).apply();
		}
		Bundle data = new Bundle();
		data.putString("uid", uid);
		data.putString("token", UUID.randomUUID().toString());
		return data;
	}

	public void onStart() {
		Log.i(TAG, "onStart");
	}

	public void onRestart() {
		Log.i(TAG, "onRestart");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent " + intent);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "onWindowFocusChanged " + hasFocus);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged " + newConfig);
	}
}
