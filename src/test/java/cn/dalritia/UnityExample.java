package cn.dalritia;

import android.os.Looper;

import cn.dalritia.androidplugin.MainActivity;
import cn.dalritia.commonlib.DDLQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part, with Robolectric as the Android host. It launches both activities,
 * makes calls that Unity's C# side makes, and prints what comes back to Unity (tag "Unity") and
 * what the TG SDK stand-in received (tag "TgSDK"). Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		System.out.println("== MainActivity");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.TgInit();
		main.TgLogin();
		main.TgChangeAccount();
		main.TgPay("{\"OrderNo\":\"A1\",\"ServerID\":\"1\",\"Money\":6,\"GoodID\":\"g1\",\"GoodName\":\"Gems\","
				+ "\"GoodDec\":\"60 gems\",\"GoodNum\":1,\"RoleLevel\":10,\"RoleName\":\"Ann\",\"RoleID\":\"r1\","
				+ "\"ServerName\":\"S1\",\"VIP\":0}");
		main.TgLoginServerBefore("1");
		main.TgLoginServer("{\"ServerID\":\"1\",\"ServerName\":\"S1\",\"RoleID\":\"r1\",\"RoleName\":\"Ann\","
				+ "\"RoleLevel\":10,\"RoleCTime\":1700000000,\"RoleMTime\":1700000500,\"VIPLevel\":0}");
		main.requestContactsPermissions("{\"permission\":[\"android.permission.CAMERA\"]}", "To scan codes", false);
		main.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"}, new int[] {0});
		main.OpenGooglePlay();
		System.out.println("started: " + shadowOf(main).getNextStartedActivity());
		main.TgLoginOut();
		main.TgExitGame();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== DDLQActivity");
		DDLQActivity ddlq = Robolectric.buildActivity(DDLQActivity.class).setup().get();
		ddlq.getAvailMemory();
		ddlq.getRomInfo();
		ddlq.requestCheckPermissions("{\"permission\":[\"android.permission.CAMERA\"]}");
		ddlq.OpenCafebazaar();
		System.out.println("started: " + shadowOf(ddlq).getNextStartedActivity());
	}
}
