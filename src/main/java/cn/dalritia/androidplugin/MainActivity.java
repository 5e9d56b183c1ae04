/*
 * Hosts the Unity player and bridges Unity to Android: its public methods run runtime-permission
 * requests, a settings prompt, a Play Store link and the TG account and payment calls, and results
 * go back through UnityPlayer.UnitySendMessage. A permission request stores the ungranted list,
 * the explanation text and the key flag in fields. It then answers at once, shows an explanation
 * dialog or asks the system. onRequestPermissionsResult reads those same fields to decide whether
 * to prompt again or report. Lifecycle, activity-result, new-intent, focus and configuration
 * events go to ZSwanCore after the superclass has handled them.
 */
package cn.dalritia.androidplugin;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.mayisdk.msdk.ZSwanCore;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity implements
		View.OnClickListener {

	/**
	 * 权限请求码
	 */
	private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;

	private static final String TAG = "ANDROID_M_PERMISSION";

	/**
	 * 申请列表
	 */
	private String[] PERMISSIONS_CONTACT = { android.Manifest.permission.READ_PHONE_STATE };

	/**
	 * 权限说明
	 */
	private String strPermissionExplain = "";

	/**
	 * 请求权限字符串
	 */
	private String strRequestPermission = "";

	/**
	 * Settings-prompt dialog from ShowAppSetting, kept so CloseAppSetting can dismiss it later.
	 */
	private AlertDialog GotoSettingDlg = null;

	/**
	 * Latest permission-explanation dialog, assigned in both requestContactsPermissions and
	 * onRequestPermissionsResult so CloseAppSetting can dismiss whichever was shown last.
	 */
	private AlertDialog GetPermissionDlg = null;

	/**
	 * When true, the explanation dialog has no Cancel button, and a denial that still allows a
	 * rationale prompts again instead of reporting, so the player cannot skip the permission while
	 * the system keeps asking.
	 */
	private Boolean isKeyPersmissin = false;

	private boolean isexit = false;

	/**
	 * 打开Google play
	 */
	public void OpenGooglePlay() {
		String appPackageName = "com.gamegou.SpaceCmdr";
		try {
			Intent intent = this.getPackageManager().getLaunchIntentForPackage(
					"com.android.vending");
			if (intent == null) {
				// Play Store not installed; starting this fails and falls back to the web page
				intent = new Intent(Intent.ACTION_VIEW);
			}
			ComponentName cn = new ComponentName("com.android.vending",
					"com.google.android.finsky.activities.LaunchUrlHandlerActivity");
			intent.setComponent(cn);
			intent.setData(Uri.parse("market://details?id=" + appPackageName));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			// Reached when the store activity cannot be resolved; any app handling ACTION_VIEW for
			// the web listing of the same package takes over.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="
					+ appPackageName));
			startActivity(intent);
		}
	}

	/**
	 * permission is JSON of the form {"permission":[...]}, msgContent is the explanation text and
	 * IsKeyPersmissin decides whether Cancel is offered. Each path answers Unity's
	 * PermissionsNode.onRequestPermissionsResult, either here, from a dialog button or from the
	 * system callback below.
	 */
	public void requestContactsPermissions(String permission, String msgContent,
										   boolean IsKeyPersmissin) {
		Log.v("UnityPlugin", "requestContactsPermissions");
		// Saved so a prompt after a denial in onRequestPermissionsResult can show the same
		// explanation.
		strPermissionExplain = msgContent;
		strRequestPermission = permission;

		isKeyPersmissin = IsKeyPersmissin;

		ArrayList<String> targetPermission = new ArrayList<String>();

		// Only the ungranted subset is kept, while targetPermission gets every listed name.
		// Example: asking for CAMERA and READ_PHONE_STATE with CAMERA already granted leaves
		// PERMISSIONS_CONTACT = [READ_PHONE_STATE]. A string that fails to parse yields an empty
		// array and lands in the all-granted branch with an empty list.
		PERMISSIONS_CONTACT = Helpers.checkSelfPermission(this, permission,
				targetPermission);

		// Nothing to ask for, so the reply goes out at once: every requested name paired with
		// PERMISSION_GRANTED (0), the same JSON shape the system callback path sends.
		if (PERMISSIONS_CONTACT.length == 0) {
			JSONObject json = new JSONObject();
			try {
				JSONArray permissionsArray = new JSONArray();
				JSONArray grantResultsArray = new JSONArray();
				for (String p : targetPermission) {
					permissionsArray.put(p);
					grantResultsArray.put(PackageManager.PERMISSION_GRANTED);
				}

				json.put("permissions", permissionsArray);
				json.put("grantResults", grantResultsArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.v("UnityPlugin",
					"requestContactsPermissions:All Permission pass! json:"
							+ json.toString());
			UnityPlayer.UnitySendMessage("PermissionsNode",
					"onRequestPermissionsResult", json.toString());
		}
		// 如果没有取得任意权限，且是未勾选禁止再次询问
		else if (Helpers.shouldShowRequestPermissionRationale(this,
				PERMISSIONS_CONTACT)) {

			// The OK button reads the PERMISSIONS_CONTACT field at click time, so a newer
			// requestContactsPermissions call made before the click changes what gets requested.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			GetPermissionDlg = dialog;
			dialog.setTitle(Helpers.getStringResource(this, "Alert"));

			dialog.setMessage(msgContent);

			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					Helpers.getStringResource(this, "Ok"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							ActivityCompat.requestPermissions(MainActivity.this,
									PERMISSIONS_CONTACT,
									MY_PERMISSIONS_REQUEST_READ_CONTACTS);
						}
					});
			// 重要权限 无权限取消按钮
			if (isKeyPersmissin == false) {

				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						Helpers.getStringResource(this, "Cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// An empty string instead of JSON tells Unity the player declined
								// before any system request was made.
								UnityPlayer.UnitySendMessage("PermissionsNode",
										"onRequestPermissionsResult", "");
							}
						});
			}
			// Back and outside touches cannot close it, so for a key permission OK is the only way
			// out.
			dialog.setCancelable(false);
			dialog.show();

		} else {
			// 申请权限, 回调onRequestPermissionsResult()
			// permission has not been granted yet. Request it directly.
			Log.v("UnityPlugin",
					"requestContactsPermissions:requestPermissions");
			// No rationale is due (a first request, or "don't ask again" was ticked), and the
			// system result arrives in onRequestPermissionsResult with request code 0.
			ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT,
					MY_PERMISSIONS_REQUEST_READ_CONTACTS);
		}
	}

	/**
	 * 显示跳转到系统设置的对话框
	 * 
	 * @param msgContent
	 */
	public void ShowAppSetting(String msgContent) {

		// Dismisses both tracked dialogs first, so a pending explanation dialog does not stay open
		// under the settings prompt.
		CloseAppSetting();
		Log.v("UnityPlugin", "ShowAppSetting");

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		GotoSettingDlg = dialog;
		dialog.setTitle(Helpers.getStringResource(this, "Alert"));

		dialog.setMessage(msgContent);

		// Unlike the permission dialogs this one stays cancelable and has no negative button; its
		// button opens this app's system details page (package:<getPackageName()>), where
		// permissions can be changed by hand.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				Helpers.getStringResource(this, "Setting"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageName(),
								null);
						intent.setData(uri);
						startActivity(intent);
					}
				});
		dialog.show();
	}

	/**
	 * Either field is still null if its dialog was never created, and the checks skip it;
	 * dismissed dialogs stay referenced.
	 */
	public void CloseAppSetting() {
		if (GotoSettingDlg != null) {
			GotoSettingDlg.dismiss();
		}

		if (GetPermissionDlg != null) {
			GetPermissionDlg.dismiss();
		}
	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only request code 0, the single code this class uses, is handled here; other codes go to
		// the superclass.
		if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
			Log.v("UnityPlugin", "onRequestPermissionsResult");
			// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
			if (Helpers.verifyPermissions(grantResults)) {
				// Send Message to Unity
				JSONObject json = new JSONObject();
				// When all are granted, the system's permissions and grantResults arrays go to
				// Unity unchanged. They cover only the permissions actually requested, so ones
				// granted before the request are absent.
				try {
					JSONArray permissionsArray = new JSONArray();
					for (String p : permissions) {
						permissionsArray.put(p);
					}
					json.put("permissions", permissionsArray);

					JSONArray grantResultsArray = new JSONArray();
					int len = grantResults.length;
					for (int i = 0; i < len; i++) {
						grantResultsArray.put(grantResults[i]);
					}
					json.put("grantResults", grantResultsArray);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				UnityPlayer.UnitySendMessage("PermissionsNode",
						"onRequestPermissionsResult", json.toString());

			} else {
				// A denial also covers an empty grantResults from an interrupted request, which
				// verifyPermissions treats as not granted.
				if (isKeyPersmissin == true) {
					// 是否勾选禁止后不再询问
					if (Helpers.shouldShowRequestPermissionRationale(
							MainActivity.this, PERMISSIONS_CONTACT)) {

						// This dialog has only OK, so its one exit is another system request whose
						// result comes back into this method; the loop ends when the player grants
						// or ticks "don't ask again".
						AlertDialog dialog = new AlertDialog.Builder(this)
								.create();
						GetPermissionDlg = dialog;
						dialog.setTitle(Helpers.getStringResource(this,
								"Alert"));

						dialog.setMessage(strPermissionExplain);

						dialog.setButton(DialogInterface.BUTTON_POSITIVE,
								Helpers.getStringResource(this, "Ok"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {

										ActivityCompat
												.requestPermissions(
														MainActivity.this,
														PERMISSIONS_CONTACT,
														MY_PERMISSIONS_REQUEST_READ_CONTACTS);
									}
								});
						dialog.setCancelable(false);
						dialog.show();
					} else {
						// 发送消息

						JSONObject json = new JSONObject();
						// Once the rationale is no longer offered, asking again would be refused
						// without a system dialog, so the raw denial is reported instead.
						try {
							JSONArray permissionsArray = new JSONArray();
							for (String p : permissions) {
								permissionsArray.put(p);
							}
							json.put("permissions", permissionsArray);

							JSONArray grantResultsArray = new JSONArray();
							int len = grantResults.length;
							for (int i = 0; i < len; i++) {
								grantResultsArray.put(grantResults[i]);
							}
							json.put("grantResults", grantResultsArray);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						UnityPlayer.UnitySendMessage("PermissionsNode",
								"onRequestPermissionsResult", json.toString());
					}
				} else {
					// Send Message to Unity
					JSONObject json = new JSONObject();
					// For a non-key permission a single denial is reported straight away with the
					// raw results, e.g. grantResults [-1] for PERMISSION_DENIED.
					try {
						JSONArray permissionsArray = new JSONArray();
						for (String p : permissions) {
							permissionsArray.put(p);
						}
						json.put("permissions", permissionsArray);

						JSONArray grantResultsArray = new JSONArray();
						int len = grantResults.length;
						for (int i = 0; i < len; i++) {
							grantResultsArray.put(grantResults[i]);
						}
						json.put("grantResults", grantResultsArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					UnityPlayer.UnitySendMessage("PermissionsNode",
							"onRequestPermissionsResult", json.toString());
				}
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/**
	 * TG游戏sdk
	 */
	public void TgInit() {
		// TgInit registers the SDK listener that sends callbacks to Unity; the other TG methods
		// pass this activity or the game's string on to TGSDKWarpper unchanged.
		TGSDKWarpper.Init(this);
	}

	public void TgLogin() {
		TGSDKWarpper.Login(this);
	}

	public void TgLoginOut() {

		TGSDKWarpper.LoginOut(this);
	}

	public void TgExitGame() {

		TGSDKWarpper.ExitGame(this);
	}

	public void TgChangeAccount() {
		TGSDKWarpper.ChangeAccount(this);
	}

	/**
	 * payString must carry every key Pay reads; one missing key stops the whole payment.
	 */
	public void TgPay(String payString) {
		TGSDKWarpper.Pay(this, payString);
	}

	public void TgLoginServer(String sendinfo) {

		TGSDKWarpper.LoginServer(sendinfo);
	}

	public void TgLoginCreate(String sendinfo) {

		TGSDKWarpper.LoginCreate(sendinfo);
	}

	public void TgLoginRoleLevel(String sendinfo) {
		TGSDKWarpper.LoginRoleLevel(sendinfo);
	}

	/**
	 * Takes a bare server ID, not JSON.
	 */
	public void TgLoginServerBefore(String serverID) {
		TGSDKWarpper.LoginServerBefore(serverID);
	}

	public void TgEntryGameView(String sendinfo) {
		TGSDKWarpper.EntryGameView(sendinfo);
	}

	@Override
	public void onClick(View view) {
		// The id is looked up by name on each click; getIdentifier gives 0 when no "loginBtn" id
		// exists, and then no view matches.
		if (view.getId() == Helpers.getLIdIDResource(this, "loginBtn")) {
			// Calls ZSwanCore directly on the UI thread the click arrives on, unlike TgLogin,
			// which posts through TGSDKWarpper.
			ZSwanCore.getInstance().login(this);
		}
	}

	@Override
	public void onStart() {
		// Each lifecycle override below calls super first and then passes the same event to the
		// ZSwanCore singleton.
		super.onStart();
		ZSwanCore.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		ZSwanCore.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		ZSwanCore.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		ZSwanCore.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		ZSwanCore.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ZSwanCore.getInstance().onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on whatever its request code; this class does not filter them.
		ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZSwanCore.getInstance().onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ZSwanCore.getInstance().onConfigurationChanged(newConfig);
	}

}
