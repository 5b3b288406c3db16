/*
 * Checks whether an app package is installed by asking PackageManager for its info. Helpers supply
 * the package names of five sharing apps.
 */
package com.cs.glive.share.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInstallChecker {

	public static boolean isPackageInstalled(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			// PackageManager throws when the package is absent; the catch turns that, and any
			// other error, into false.
			PackageInfo info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			if (info != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isFacebookInstalled(Context context) {
		return isPackageInstalled(context, "com.facebook.katana");
	}

	public static boolean isTwitterInstalled(Context context) {
		return isPackageInstalled(context, "com.twitter.android");
	}

	public static boolean isInstagramInstalled(Context context) {
		return isPackageInstalled(context, "com.instagram.android");
	}

	public static boolean isLineInstalled(Context context) {
		return isPackageInstalled(context, "jp.naver.line.android");
	}

	public static boolean isWhatsAppInstalled(Context context) {
		return isPackageInstalled(context, "com.whatsapp");
	}

}
