package cn.dalritia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What reached Unity and the TG SDK, read from the log that their stand-ins write, and the camera
 * permission request that the permission tests of both activities make.
 */
public final class Received {

	public static final String PERMISSIONS_RESULT = "PermissionsNode.onRequestPermissionsResult: ";
	public static final String CAMERA_JSON = "{\"permission\":[\"android.permission.CAMERA\"]}";
	public static final String[] CAMERA = { Manifest.permission.CAMERA };
	public static final String GRANTED_JSON = "{\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[0]}";
	public static final String DENIED = PERMISSIONS_RESULT
			+ "{\"permissions\":[\"android.permission.CAMERA\"],\"grantResults\":[-1]}";

	/** Messages under the tag that start with the prefix. */
	public static List<String> logged(String tag, String prefix) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	/** Every message that was sent to Unity, in order. */
	public static List<String> unity() {
		return logged("Unity", "");
	}

	/** Whether Android is to show the camera permission's rationale. */
	public static void rationaleDue(Activity activity, boolean due) {
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], due);
	}

	/** Clicks a dialog button and runs what the click posted. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
