/*
 * Extends the Unity player activity with methods the Unity side calls by name, each answering
 * through UnitySendMessage. They cover store-page launchers, RAM and data-partition size reports
 * to the AndroidSysInfo object, an app-settings shortcut, and a runtime permission flow that
 * reports to the PermissionsNode object. A permission request is a JSON string
 * {"permission":[...]}, which Helpers.checkSelfPermission splits into all names and missing names.
 * requestContactsPermissions stores the missing names, the explanation and the key flag in fields,
 * and onRequestPermissionsResult reads those same fields when the system answers. Each permission
 * result is either a JSON object with parallel permissions and grantResults arrays or an empty
 * string for a refusal.
 */
package cn.dalritia.commonlib;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDLQActivity extends UnityPlayerActivity {
    /**
     * Permissions still to ask for, overwritten by each requestContactsPermissions call and reused
     * by the dialogs and by onRequestPermissionsResult; until the first request it holds only
     * READ_PHONE_STATE.
     */
    private String[] PERMISSIONS_CONTACT = {android.Manifest.permission.READ_PHONE_STATE};

    /**
     * Request code that routes system answers into the branch of onRequestPermissionsResult that
     * handles this flow; answers with other codes go to the base class.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    private static final String TAG = "ANDROID_M_PERMISSION";

    /**
     * Explanation text from the last requestContactsPermissions call, shown again if a key
     * permission is refused.
     */
    private String strPermissionExplain="";
    private String strRequestPermission="";
    private AlertDialog GetPermissionDlg = null;

    /**
     * Set from the last request; a refused key permission is asked for again instead of being
     * reported as refused.
     */
    private Boolean isKeyPersmissin = false;
    /**
     * Set once a key permission is refused with no rationale to show. While it is set,
     * requestContactsPermissions reports refusal at once instead of calling the system, and an
     * all-granted outcome clears it.
     */
    private Boolean hasDontAskPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens this app's own store page in the Play Store app, falling back to the web page through
     * ACTION_VIEW when that app has no launch intent or its handler activity cannot be started.
     */
    public void OpenGooglePlay() {
        String packageName = getApplicationContext().getPackageName();  // 获取当前包名
        try {
            Intent intent = this.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            // No Play Store installed: use the web fallback below
            if (intent == null) {
                // Throwing here reuses the catch block below, so a missing store app and a failed
                // start share one fallback.
                throw new ActivityNotFoundException();
            }
            ComponentName cn = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(cn);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            this.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            this.startActivity(intent);
        }
    }

    /**
     * Opens the details page of a fixed package id, not this app's, inside one fixed store app
     * through its bazaar scheme; with no fallback, startActivity throws ActivityNotFoundException
     * when that store app is absent.
     */
    public void OpenCafebazaar() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(Uri.parse("bazaar://details?id=" + "com.elinkent.commander"));
        intent.setPackage("com.farsitel.bazaar");
        startActivity(intent);
    }

    /**
     * Reports total and available RAM in bytes to AndroidSysInfo.onAvailMem as JSON with
     * RamTotalSize and RamAvailableSize.
     */
    public void getAvailMemory() {// 获取android当前可用内存大小

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        JSONObject jsonObj  = new JSONObject();
        try {
            jsonObj.put("RamTotalSize", mi.totalMem);
            jsonObj.put("RamAvailableSize", mi.availMem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("UnityPlugin", "RamTotalSize" + mi.totalMem);
        Log.v("UnityPlugin", "RamAvailableSize" + mi.availMem);
        UnityPlayer.UnitySendMessage("AndroidSysInfo", "onAvailMem", jsonObj.toString());
    }

    /**
     * Sends the data partition's total and free bytes to AndroidSysInfo.onAvailRom as JSON with
     * RomTotalSize and RomAvailableSize.
     */
    public void getRomInfo() {
        JSONObject jsonObj  = new JSONObject();
        try {
            jsonObj.put("RomTotalSize", this.getRomTotalSize() );
            jsonObj.put("RomAvailableSize", this.getRomAvailableSize() );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("AndroidSysInfo", "onAvailRom", jsonObj.toString());
    }

    /* 获得可用的内存 */
    private long getRomAvailableSize() {

        // Free bytes are the blocks free to apps, reserved blocks excluded, times the block size;
        // for example, 1,000,000 blocks of 4096 bytes give 4,096,000,000. The long product avoids
        // int overflow on large partitions.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (availableBlocks * blockSize);
    }

    /* 获得总内存 */
    private long getRomTotalSize() {

        // Uses the same product with the total block count, so this figure includes used and
        // reserved space.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return (totalBlocks * blockSize);
    }

    /**
     * Only checks and never prompts. If every listed permission is granted, it sends the full list
     * with PERMISSION_GRANTED for each to PermissionsNode.onCheckPermissionsResult and clears
     * hasDontAskPermission; otherwise it sends an empty string. PERMISSIONS_CONTACT is left
     * untouched.
     */
    public void requestCheckPermissions(String strPermissions) {
        Log.v("UnityPlugin", "checkContactsPermissions");
        ArrayList<String> mListPermissions = new ArrayList<String>();
        // mListPermissions receives every requested name, while the returned array holds only the
        // missing ones. A JSON argument that cannot be parsed leaves both empty, which counts as
        // all granted.
        if (Helpers.checkSelfPermission(this, strPermissions, mListPermissions).length == 0) {
            JSONObject jsonObj  = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonIntArray = new JSONArray();
                Iterator<String> it = mListPermissions.iterator();
                while (it.hasNext()){
                    jsonArray.put(it.next());
                    jsonIntArray.put(PackageManager.PERMISSION_GRANTED);
                }
                jsonObj.put("permissions", jsonArray);
                jsonObj.put("grantResults", jsonIntArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.v("UnityPlugin", "checkContactsPermissions:All Permission pass! json:" + jsonObj.toString());
            UnityPlayer.UnitySendMessage("PermissionsNode", "onCheckPermissionsResult", jsonObj.toString());
            hasDontAskPermission = false;
        }
        else{
            UnityPlayer.UnitySendMessage("PermissionsNode", "onCheckPermissionsResult", "");
        }
    }

    /**
     * Starts the prompting flow. For example, with {"permission":["A","B"]} and A already granted,
     * PERMISSIONS_CONTACT becomes ["B"] and only B is requested, so the later system answer lists
     * only B.
     */
    public void requestContactsPermissions(String strPermissions, String strExplain, boolean isKeyPermission) {
        Log.v("UnityPlugin", "requestContactsPermissions");
        strPermissionExplain = strExplain;
        strRequestPermission = strPermissions;
        isKeyPersmissin = isKeyPermission;

        ArrayList<String> mListPermissions = new ArrayList<String>();
        PERMISSIONS_CONTACT = Helpers.checkSelfPermission(this, strPermissions, mListPermissions);
        if (PERMISSIONS_CONTACT.length == 0) {
            JSONObject jsonObj  = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonIntArray = new JSONArray();
                Iterator<String> it = mListPermissions.iterator();
                while (it.hasNext()){
                    jsonArray.put(it.next());
                    jsonIntArray.put(PackageManager.PERMISSION_GRANTED);
                }
                jsonObj.put("permissions", jsonArray);
                jsonObj.put("grantResults", jsonIntArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            hasDontAskPermission = false;
            Log.v("UnityPlugin", "requestContactsPermissions:All Permission pass! json:" + jsonObj.toString());
            UnityPlayer.UnitySendMessage("PermissionsNode", "onRequestPermissionsResult", jsonObj.toString());
        }
        else {
            // When the system says a rationale is due, the explanation dialog comes first and its
            // Ok button fires the real request; the answer arrives in onRequestPermissionsResult.
            if (Helpers.shouldShowRequestPermissionRationale(this,
                    PERMISSIONS_CONTACT)) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                GetPermissionDlg = dialog;
                dialog.setTitle(Helpers.getStringResource(this, "Alert"));
                dialog.setMessage(strExplain);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Helpers.getStringResource(this, "Ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(DDLQActivity.this, PERMISSIONS_CONTACT, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    }
                });
                // Only non-key permissions get a Cancel button, which reports refusal as an empty
                // string; with setCancelable(false), a key permission leaves the user only Ok.
                if (!isKeyPermission) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Helpers.getStringResource(this, "Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            UnityPlayer.UnitySendMessage("PermissionsNode", "onRequestPermissionsResult", "");
                        }
                    });
                }
                dialog.setCancelable(false);
                dialog.show();
            }else {
                // Permissions have not been granted yet. Request them directly.
                Log.v("UnityPlugin", "requestContactsPermissions:requestPermissions");
                // After a refusal with no rationale due, the system would answer at once without
                // showing a prompt, so the refusal is reported directly.
                if (hasDontAskPermission){
                    UnityPlayer.UnitySendMessage("PermissionsNode", "onRequestPermissionsResult", "");
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            }
        }
    }
    /**
     * Opens the system details screen for this package, where the user can grant permissions that
     * the dialogs no longer request.
     */
    public void ShowAppSetting()
    {
        // 跳转到应用程序设置界面
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        this.startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            Log.v("UnityPlugin", "onRequestPermissionsResult");
            // Only a refused key permission takes this branch; a refused non-key permission falls
            // through and is reported with its denial codes. An empty grantResults counts as
            // refused.
            if (!Helpers.verifyPermissions(grantResults) && isKeyPersmissin) {
                // With a rationale due, the explanation is shown again with only an Ok button, so
                // the user is asked until they grant or the system stops asking; nothing is sent
                // to Unity on this path.
                if (Helpers.shouldShowRequestPermissionRationale(this, PERMISSIONS_CONTACT)){
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    GetPermissionDlg = dialog;
                    dialog.setTitle(Helpers.getStringResource(this, "Alert"));
                    dialog.setMessage(strPermissionExplain);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, Helpers.getStringResource(this, "Ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(DDLQActivity.this, PERMISSIONS_CONTACT, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                }else {
                    // A refusal with no rationale due is taken as the user's choice not to be
                    // asked again; the flag makes later requests report refusal, but Unity is not
                    // told here.
                    hasDontAskPermission = true;
                }

                return;
            }
            // Reached when everything was granted or the permission is not key. The arrays mirror
            // the system's, so a refused ["B"] gives ["B"] and [-1].
            hasDontAskPermission = false;
            JSONObject jsonObj  = new JSONObject();
            try {
                JSONArray jsonArray = new JSONArray();
                for (String value : permissions) {
                    jsonArray.put(value);
                }
                jsonObj.put("permissions", jsonArray);
                JSONArray jsonIntArray = new JSONArray();
                for (int value : grantResults) {
                    jsonIntArray.put(value);
                }
                jsonObj.put("grantResults", jsonIntArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("PermissionsNode", "onRequestPermissionsResult", jsonObj.toString());

        } else {
            // Other request codes belong to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * These lifecycle and system callbacks only forward to UnityPlayerActivity; dropping a super
     * call would keep the base activity from seeing that event.
     */
    public void onStart() {
        super.onStart();
    }
    public void onRestart() {
        super.onRestart();
    }

    public void onResume() {
        super.onResume();

    }

    public void onPause() {
        super.onPause();

    }

    public void onStop() {
        super.onStop();

    }

    public void onDestroy() {
        super.onDestroy();

    }
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent);

    }
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
