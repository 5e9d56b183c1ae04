/*
 * Static helpers for the permission flow and resource lookup. They resolve string, layout and id
 * resources by name in the caller's package, find which permissions in a JSON request are still
 * missing, and test grant results and rationale flags across several permissions at once.
 */
package cn.dalritia.commonlib;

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
     * getIdentifier returns 0 when no resource of that name and type exists in the package.
     */
    public static int getStringIDResource(Context context, String string) {
        return context.getResources()
                .getIdentifier(string, "string", context.getPackageName());
    }
    public static int getLayoutIDResource(Context context, String string) {
        return context.getResources()
                .getIdentifier(string, "layout", context.getPackageName());
    }
    public static int getLIdIDResource(Context context, String string) {
        return context.getResources()
                .getIdentifier(string, "id", context.getPackageName());
    }
    /**
     * Needs a string resource with exactly this name; with id 0, getText throws
     * Resources.NotFoundException.
     */
    public static String getStringResource(Context context, String string) {
        return context.getText(Helpers.getStringIDResource(context, string)).toString();
    }

    /**
     * Returns true only if the array is non-empty and every entry is PERMISSION_GRANTED, so an
     * empty array, which the system sends when a request is interrupted, gives false.
     */
    static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the names under the "permission" key, appends each one to mListPermissions in order,
     * and returns only those not yet granted. If parsing fails, names read before the failure are
     * kept and the rest are skipped.
     */
    static String[] checkSelfPermission(Context context, String strPermissions, ArrayList<String> mListPermissions){
        ArrayList<String> mNoPermissions = new ArrayList<String>();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(strPermissions);
            JSONArray jsonAarray =jsonObj.getJSONArray("permission");
            if (jsonAarray != null) {
                int iSize = jsonAarray.length();
                for (int i = 0; i < iSize; i++) {
                    if (ActivityCompat.checkSelfPermission(context, jsonAarray.getString(i)) != PackageManager.PERMISSION_GRANTED) {
                        // Permission has not been granted and must be requested.
                        mNoPermissions.add(jsonAarray.getString(i));
                    }
                    mListPermissions.add(jsonAarray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //ArrayList转为String[]
        return mNoPermissions.toArray(new String[mNoPermissions.size()]);
    }

    /**
     * Returns true as soon as any one permission needs a rationale; an empty array gives false.
     */
    static boolean shouldShowRequestPermissionRationale(Activity activity, String[] strPermissions) {
        for (int i=0; i<strPermissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,strPermissions[i])) {
                return true;
            }
        }
        return false;
    }
}
