package jp.drasavia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;

public class SystemUtil {

	public static boolean emailValidator(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** versionName of the installed app, or "" when it cannot be read. */
	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
