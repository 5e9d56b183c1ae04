package cn.dalritia.androidplugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.mayisdk.msdk.ZSwanCore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static cn.dalritia.Received.CAMERA;
import static cn.dalritia.Received.CAMERA_JSON;
import static cn.dalritia.Received.DENIED;
import static cn.dalritia.Received.GRANTED_JSON;
import static cn.dalritia.Received.PERMISSIONS_RESULT;
import static cn.dalritia.Received.click;
import static cn.dalritia.Received.logged;
import static cn.dalritia.Received.rationaleDue;
import static cn.dalritia.Received.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework on the JVM, so activities, dialogs and the package
 * manager work here without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Whole Unity message for one CAMERA grant; grantResults 0 is
	 * PackageManager.PERMISSION_GRANTED, while DENIED carries -1, PERMISSION_DENIED.
	 */
	private static final String GRANTED = PERMISSIONS_RESULT + GRANTED_JSON;
	/**
	 * Role data in Unity's key names; roleInfoReachesTheSdkUnderEachType expects every value
	 * renamed and turned to text, e.g. RoleCTime 100 becomes roleCTime "100" and VIPLevel 3
	 * becomes vip "3".
	 */
	private static final String ROLE = "{\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleID\":\"r1\","
			+ "\"RoleName\":\"Ann\",\"RoleLevel\":10,\"RoleCTime\":100,\"RoleMTime\":200,\"VIPLevel\":3}";
	/**
	 * Order in Unity's key names; the SDK is expected to receive every value as a string, e.g.
	 * Money 6 as money "6" and VIP 3 as vipLevel "3", plus an empty pext the JSON never had.
	 */
	private static final String PAY = "{\"OrderNo\":\"A1\",\"ServerID\":\"1\",\"Money\":6,\"GoodID\":\"g1\","
			+ "\"GoodName\":\"Gems\",\"GoodDec\":\"60 gems\",\"GoodNum\":1,\"RoleLevel\":10,"
			+ "\"RoleName\":\"Ann\",\"RoleID\":\"r1\",\"ServerName\":\"S1\",\"VIP\":3}";

	/**
	 * Kept so a test can drive further lifecycle steps (pause, stop, restart, destroy) after
	 * setup.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// setup runs create, start and resume, so the SDK has already logged onStart and onResume
		// before any test body runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * unity() rereads the log on each call; on an empty log this throws IndexOutOfBoundsException
	 * rather than failing an assertion.
	 */
	private String lastUnity() {
		return unity().get(unity().size() - 1);
	}

	private JSONObject lastUnityJson(String prefix) throws Exception {
		String message = lastUnity();
		// The message itself is the failure text, so a wrong or missing prefix shows what actually
		// arrived.
		assertTrue(message, message.startsWith(prefix));
		return new JSONObject(message.substring(prefix.length()));
	}

	/**
	 * Takes alternating key, value arguments: map("a", "1") gives {a=1}. An odd count throws
	 * ArrayIndexOutOfBoundsException on the unpaired last key.
	 */
	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void lifecycleEventsReachTheSdk() {
		// Adds onPause, onStop, then onRestart followed by a second onStart; restart does not
		// resume, so no second onResume appears.
		controller.pause().stop().restart();
		activity.onActivityResult(5, 1, null);
		activity.onNewIntent(new Intent("again"));
		activity.onWindowFocusChanged(true);
		activity.onConfigurationChanged(new Configuration());
		controller.destroy();
		// Only messages starting with "on" are kept, which leaves out the pay, sendInfoAboutGame
		// and showFolatcent entries. The null intent is printed as the word null.
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"onActivityResult 5 1 null", "onNewIntent Intent { act=again }", "onWindowFocusChanged true",
				"onConfigurationChanged " + new Configuration(), "onDestroy"), logged(ZSwanCore.TAG, "on"));
	}

	@Test
	public void openGooglePlayOpensTheStoreElseTheWebPage() {
		// Robolectric records the started intent without checking that anything resolves it, so
		// the first call goes straight to the Play Store's handler.
		activity.OpenGooglePlay();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.gamegou.SpaceCmdr", store.getDataString());
		assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity",
				store.getComponent().getClassName());

		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.gamegou.SpaceCmdr"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// From here, starting an intent that nothing resolves throws; the store component is not
		// registered, so the test expects the activity to fall back to the web page, which the
		// browser entry resolves.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.OpenGooglePlay();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void grantedPermissionsAreReportedWithoutAsking() {
		// With CAMERA already granted, the request is answered from the current state and the
		// system is never asked.
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		// Text that is not JSON asks for nothing, so it is reported as all granted too.
		activity.requestContactsPermissions("camera", "why", false);
		// Grants, then the report for "camera", whose empty lists come from asking for nothing.
		assertEquals(Arrays.asList(GRANTED, PERMISSIONS_RESULT + "{\"permissions\":[],\"grantResults\":[]}"), unity());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void missingPermissionIsAskedOfTheSystem() {
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(CAMERA, request.requestedPermissions);
		// Request code 0 is the one the activity uses, and with no rationale due no dialog is
		// shown first.
		assertEquals(0, request.requestCode);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rationaleDialogAsksOrCancels() {
		rationaleDue(activity, true);
		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(dialog).getTitle().toString());
		assertEquals("To scan codes", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Cancel reports PERMISSIONS_RESULT with an empty payload and asks the system nothing.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Collections.singletonList(PERMISSIONS_RESULT), unity());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		// With the third argument true Cancel is hidden, so OK, which asks the system, is the only
		// way on.
		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void systemAnswerIsReported() {
		// A result that arrives without a prior request is still passed on to Unity.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { 0 });
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		assertEquals(Arrays.asList(GRANTED, DENIED), unity());
	}

	@Test
	public void deniedKeyPermissionIsExplainedAgainWhileARationaleIsDue() {
		// The rationale is made due only after this request, so the request goes straight to the
		// system with no dialog.
		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", true);
		rationaleDue(activity, true);
		// A denied key permission with a rationale due is not reported; the dialog reopens with
		// the same text and still no Cancel.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("To scan codes", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertTrue(unity().isEmpty());
		ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// A new request object proves OK asked the system a second time rather than leaving the
		// first request as it was.
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

		rationaleDue(activity, false);
		// Once no rationale is due the denial is final and is reported as DENIED.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		assertEquals(Collections.singletonList(DENIED), unity());
	}

	@Test
	public void appSettingDialogOpensSettingsAndCloses() {
		rationaleDue(activity, true);
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		AlertDialog permissionDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the settings dialog closes the permission dialog that was still showing.
		activity.ShowAppSetting("Allow the camera in settings");
		assertFalse(permissionDialog.isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(dialog).getTitle().toString());
		assertEquals("Allow the camera in settings", shadowOf(dialog).getMessage().toString());
		assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings page is this app's details page, addressed by its package name.
		assertEquals("package:cn.dalritia.androidplugin", settings.getDataString());

		activity.ShowAppSetting("again");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// CloseAppSetting dismisses whichever settings dialog is open.
		activity.CloseAppSetting();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void initReportsResultAndExitFlag() {
		activity.TgInit();
		Bundle exiting = new Bundle();
		exiting.putBoolean("isexit", true);
		// The stub already answered code 1 with isexit false during TgInit; these manual calls add
		// a success with isexit true and a failure.
		ZSwanCore.getInstance().listener.InitCallback(1, exiting);
		ZSwanCore.getInstance().listener.InitCallback(0, exiting);
		String init = "TgSDKMgr.onInitCallback: ";
		// On failure param is false even though the bundle says isexit true.
		assertEquals(Arrays.asList(init + "{\"result\":true,\"param\":false}", init + "{\"result\":true,\"param\":true}",
				init + "{\"result\":false,\"param\":false}"), unity());
	}

	@Test
	public void loginAndChangeAccountReportTheAccountAndShowTheFloatButton() throws Exception {
		activity.TgInit();
		activity.TgLogin();
		JSONObject login = lastUnityJson("TgSDKMgr.onLogin: ");
		assertTrue(login.getBoolean("result"));
		assertFalse(login.getString("uid").isEmpty());
		assertFalse(login.getString("token").isEmpty());
		// showFolatcent is expected once for each successful sign-in.
		assertEquals(1, logged(ZSwanCore.TAG, "showFolatcent").size());

		activity.TgChangeAccount();
		JSONObject changed = lastUnityJson("TgSDKMgr.onChangeAccount: ");
		assertTrue(changed.getBoolean("result"));
		// The stub keeps the guest uid in SharedPreferences and makes a new token each time, so
		// changing account keeps the uid and changes the token.
		assertEquals(login.getString("uid"), changed.getString("uid"));
		assertNotEquals(login.getString("token"), changed.getString("token"));
		assertEquals(2, logged(ZSwanCore.TAG, "showFolatcent").size());
	}

	@Test
	public void failedLoginOrChangeKeepsUidAndTokenEmpty() {
		activity.TgInit();
		ZSwanCore.getInstance().listener.LoginCallback(0, new Bundle());
		ZSwanCore.getInstance().listener.ChangeAccountCallback(0, new Bundle());
		String failed = "{\"uid\":\"\",\"token\":\"\",\"result\":false}";
		// subList(1, 3) skips the init message that TgInit produced at index 0.
		assertEquals(Arrays.asList("TgSDKMgr.onLogin: " + failed, "TgSDKMgr.onChangeAccount: " + failed),
				unity().subList(1, 3));
		// A failed sign-in must not show the float button.
		assertTrue(logged(ZSwanCore.TAG, "showFolatcent").isEmpty());
	}

	@Test
	public void logoutAndExitAreReported() {
		activity.TgInit();
		activity.TgLoginOut();
		activity.TgExitGame();
		assertEquals(Arrays.asList("TgSDKMgr.onLoginOutCallback: {\"result\":true,\"param\":false}",
				"TgSDKMgr.onExitCallback: {\"result\":true,\"param\":false}"), unity().subList(1, 3));
	}

	@Test
	public void payMapsUnityKeysAndReportsTheAnswer() {
		activity.TgInit();
		activity.TgPay(PAY);
		HashMap<String, String> expected = map("gameOrder", "A1", "server", "1", "money", "6", "goodsId", "g1",
				"goodName", "Gems", "gooddescribe", "60 gems", "goodsNum", "1", "roleLevel", "10", "rolename", "Ann",
				"roleid", "r1", "serverName", "S1", "pext", "", "vipLevel", "3");
		assertEquals(Collections.singletonList("pay " + expected), logged(ZSwanCore.TAG, "pay"));
		// The stub answers every pay with code 0, which Unity sees as result false.
		assertEquals("TgSDKMgr.onPayCallback: {\"result\":false,\"param\":false}", lastUnity());
		// Answering code 1 through the registered listener shows that success comes back as result
		// true.
		ZSwanCore.getInstance().listener.payCallback(1, new Bundle());
		assertEquals("TgSDKMgr.onPayCallback: {\"result\":true,\"param\":false}", lastUnity());
	}

	@Test
	public void payWithBadJsonOrAMissingKeyIsReportedAsFailed() {
		activity.TgInit();
		// Drops the init message so unity() holds only the two pay answers.
		ShadowLog.clear();
		activity.TgPay("not json");
		// Renaming VIP to Vip removes a required key; like text that is not JSON, it must fail
		// before the SDK's pay is called.
		activity.TgPay(PAY.replace("\"VIP\"", "\"Vip\""));
		assertTrue(logged(ZSwanCore.TAG, "pay").isEmpty());
		String failed = "TgSDKMgr.onPayCallback: {\"result\":false,\"param\":false}";
		assertEquals(Arrays.asList(failed, failed), unity());
	}

	@Test
	public void roleInfoReachesTheSdkUnderEachType() {
		activity.TgLoginServer(ROLE);
		activity.TgLoginCreate(ROLE);
		activity.TgLoginRoleLevel(ROLE);
		activity.TgEntryGameView(ROLE);
		activity.TgLoginServerBefore("7");
		HashMap<String, String> role = map("serverId", "1", "serverName", "S1", "roleid", "r1", "rolename", "Ann",
				"roleLevel", "10", "roleCTime", "100", "roleLevelMTime", "200", "vip", "3");
		String sent = "sendInfoAboutGame ";
		assertEquals(Arrays.asList(sent + "loginServer " + role, sent + "createRoleInfo " + role,
				sent + "postRoleLevel " + role, sent + "enterGameView " + role, sent + "loginServerBefore {serverId=7}"),
				logged(ZSwanCore.TAG, sent));
	}

	@Test
	public void roleInfoIsNullForBadJsonAndPartialForAMissingKey() {
		// Text that is not JSON yields null rather than an empty map.
		assertNull(TGSDKWarpper.GetInfo("not json"));
		HashMap<String, String> partial = TGSDKWarpper.GetInfo("{\"ServerID\":\"1\",\"ServerName\":\"S1\"}");
		// Absent keys are simply left out; the order shown is the HashMap's iteration order for
		// these two keys.
		assertEquals("{serverName=S1, serverId=1}", partial.toString());
	}

	@Test
	public void loginButtonSignsIn() throws Exception {
		activity.TgInit();
		View other = new View(activity);
		other.setId(View.generateViewId());
		activity.onClick(other);
		// A view with any other id is ignored, so only TgInit's message is present.
		assertEquals(1, unity().size());

		View button = new View(activity);
		button.setId(R.id.loginBtn);
		activity.onClick(button);
		assertTrue(lastUnityJson("TgSDKMgr.onLogin: ").getBoolean("result"));
	}
}
