/*
 * Robolectric tests for DDLQActivity, which runs as Unity's activity: store and Cafe Bazaar links,
 * memory and storage reports in bytes, permission checks and requests, and this app's settings
 * page. Each test gets a freshly set-up activity and checks the started intent, the latest alert
 * dialog or the messages sent to Unity. For a key permission that is denied with no rationale due,
 * the tests expect nothing to be reported and later requests to answer at once with an empty
 * result, until the permission is seen granted again.
 */
package cn.dalritia.commonlib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import static cn.dalritia.Received.CAMERA;
import static cn.dalritia.Received.CAMERA_JSON;
import static cn.dalritia.Received.DENIED;
import static cn.dalritia.Received.GRANTED_JSON;
import static cn.dalritia.Received.PERMISSIONS_RESULT;
import static cn.dalritia.Received.click;
import static cn.dalritia.Received.rationaleDue;
import static cn.dalritia.Received.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DDLQActivityTest {

	private ActivityController<DDLQActivity> controller;
	private DDLQActivity activity;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(DDLQActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void launchesAsUnitysActivity() {
		assertSame(activity, UnityPlayer.currentActivity);
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	@Test
	public void openGooglePlayOpensTheStoreWhenInstalledElseTheWebPage() {
		// Nothing resolves the Play Store's launcher by default, so the web page is opened.
		activity.OpenGooglePlay();
		assertEquals("http://play.google.com/store/apps/details?id=cn.dalritia.androidplugin",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.Main";
		// Registering a launcher activity for the store package makes the store count as
		// installed, so the market URI aimed at its handler is used instead.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"),
				store);
		activity.OpenGooglePlay();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=cn.dalritia.androidplugin", started.getDataString());
		assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity",
				started.getComponent().getClassName());
	}

	@Test
	public void openCafebazaarOpensItsPage() {
		activity.OpenCafebazaar();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The Cafe Bazaar page is opened with ACTION_EDIT and limited to the bazaar package.
		assertEquals(Intent.ACTION_EDIT, started.getAction());
		assertEquals("bazaar://details?id=com.elinkent.commander", started.getDataString());
		assertEquals("com.farsitel.bazaar", started.getPackage());
	}

	@Test
	public void availMemoryIsReportedInBytes() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 8L << 30 is 8589934592 and 3L << 30 is 3221225472; both are reported as raw bytes.
		memory.totalMem = 8L << 30;
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		activity.getAvailMemory();
		assertEquals(Collections.singletonList(
				"AndroidSysInfo.onAvailMem: {\"RamTotalSize\":8589934592,\"RamAvailableSize\":3221225472}"), unity());
	}

	@Test
	public void romInfoIsReportedInBytesPastTheIntRange() {
		// Robolectric's StatFs uses 4096-byte blocks: 2000000 blocks give 8192000000 total and
		// 1000000 available blocks give 4096000000, both above Integer.MAX_VALUE. The 1500000 free
		// blocks appear nowhere, so available space counts available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);
		activity.getRomInfo();
		assertEquals(Collections.singletonList(
				"AndroidSysInfo.onAvailRom: {\"RomTotalSize\":8192000000,\"RomAvailableSize\":4096000000}"), unity());
	}

	@Test
	public void checkPermissionsReportsAllGrantedOrEmpty() {
		// A check never asks the system; a missing permission gives an empty payload, a granted
		// one the full grant JSON.
		activity.requestCheckPermissions(CAMERA_JSON);
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		activity.requestCheckPermissions(CAMERA_JSON);
		String check = "PermissionsNode.onCheckPermissionsResult: ";
		assertEquals(Arrays.asList(check, check + GRANTED_JSON), unity());
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void requestPermissionsReportsGrantedOrAsks() {
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		assertArrayEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

		rationaleDue(activity, true);
		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Alert", shadowOf(dialog).getTitle().toString());
		assertEquals("To scan codes", shadowOf(dialog).getMessage().toString());
		// Cancel reports an empty result, the first of the two messages checked at the end.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);

		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", true);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		// Once granted, even a key request is answered at once with the grant.
		activity.requestContactsPermissions(CAMERA_JSON, "why", true);
		assertEquals(Arrays.asList(PERMISSIONS_RESULT, PERMISSIONS_RESULT + GRANTED_JSON), unity());
	}

	@Test
	public void systemAnswerIsReportedUnlessAKeyPermissionIsDenied() {
		activity.requestContactsPermissions(CAMERA_JSON, "why", false);
		// Without the key flag both the denial and the later grant are reported as they come.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { 0 });
		assertEquals(Arrays.asList(DENIED, PERMISSIONS_RESULT + GRANTED_JSON), unity());

		activity.requestContactsPermissions(CAMERA_JSON, "To scan codes", true);
		rationaleDue(activity, true);
		// With the key flag and a rationale due, the denial reopens the rationale dialog and
		// nothing new reaches Unity.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("To scan codes", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(2, unity().size());
	}

	@Test
	public void keyPermissionDeniedForGoodIsAnsweredAtOnce() {
		activity.requestContactsPermissions(CAMERA_JSON, "why", true);
		// With no rationale due the key denial is not reported but remembered.
		activity.onRequestPermissionsResult(0, CAMERA, new int[] { -1 });
		assertTrue(unity().isEmpty());

		shadowOf(activity).clearNextStartedActivities();
		// The remembered denial answers with an empty result at once and starts no activity.
		activity.requestContactsPermissions(CAMERA_JSON, "why", true);
		assertEquals(Collections.singletonList(PERMISSIONS_RESULT), unity());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once everything is granted the mark is gone.
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		activity.requestContactsPermissions(CAMERA_JSON, "why", true);
		shadowOf(activity.getApplication()).denyPermissions(CAMERA);
		activity.requestContactsPermissions(CAMERA_JSON, "why", true);
		// The granted request gives the second message; after denying again, the request goes back
		// to the system instead of answering at once.
		assertEquals(2, unity().size());
		assertArrayEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void showAppSettingOpensThisAppsPage() {
		// Unlike MainActivity's version, this one takes no text and opens the settings page
		// directly, without a dialog.
		activity.ShowAppSetting();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
		assertEquals("package:cn.dalritia.androidplugin", started.getDataString());
	}
}
