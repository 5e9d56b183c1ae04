package cn.dalritia.androidplugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

	/**
	 * A name with no matching string resource makes the lookup return 0, and getText(0) then
	 * throws Resources.NotFoundException.
	 */
	public static String getStringResource(Context ctx, String name) {
		int id = getStringIDResource(ctx, name);
		return ctx.getText(id).toString();
	}

	/**
	 * Looks names up only in this app's own package; 0 means no such resource.
	 */
	public static int getStringIDResource(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "string",
				ctx.getPackageName());
	}

	public static int getLayoutIDResource(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout",
				ctx.getPackageName());
	}
	
	public static int getLIdIDResource(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id",
				ctx.getPackageName());
	}

	/**
	 * 仅当所有权限都已经授权才返回true
	 * 
	 * @param grantResults
	 *            the grant results for the corresponding permissions which is
	 *            either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
	 *            or
	 *            {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
	 *            Never null.
	 */
	static boolean verifyPermissions(int[] grantResults) {
		// Verify that each required permission has been granted, otherwise
		// return false.
		if (grantResults.length < 1) {
			// An empty array counts as not granted.
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 返回需要申请的权限列表
	 * 
	 * @param permission
	 *            JSON string with a "permission" array of the requested
	 *            permissions.
	 * @param targerPermission
	 *            receives every permission listed in the JSON string.
	 */
	static String[] checkSelfPermission(Context context, String permission,ArrayList<String> targerPermission) {
		// Results holds only permissions not yet granted, in JSON order; targerPermission gets
		// every listed one. If the text is not valid JSON or has no "permission" array, the
		// exception is caught and an empty array comes back, the same answer as when all are
		// granted.
		ArrayList<String> Results = new ArrayList<String>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(permission);
			JSONArray jsonArray = jsonObject.getJSONArray("permission");
			if (jsonArray != null) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					if(ActivityCompat.checkSelfPermission(context,
							jsonArray.getString(i)) != PackageManager.PERMISSION_GRANTED){
						Results.add(jsonArray.getString(i));
					}
					targerPermission.add(jsonArray.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Results.toArray(new String[Results.size()]);
	}

	/**
	 * 是否有任何一个权限需要提示
	 */
	static boolean shouldShowRequestPermissionRationale(
			Activity activity, String[] permission) {
		// True at the first permission that needs an explanation; an empty array gives false.
		boolean flag = false;
		for (int i = 0; i < permission.length; i++) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					permission[i]) == true) {
				flag = true;
				break;
			}
		}
		return flag;
	}

}
