/*
 * Static helpers that read device, locale, network, memory, screen and permission facts, mostly
 * from a Context's system services or from Build constants. The methods are independent calls with
 * no required order. The only shared mutable state is the pair of cached screen dimensions. A few
 * methods build on others: isDeviceSupported uses isExpired, blockedModels and getCpuAbi,
 * isSupportedForBroadcast also uses getCpuAbi, and getCpuTimes parses the line that readTopOutput
 * returns.
 */
package com.cs.glive.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cs.glive.common.CommonConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * Deprecation warnings are suppressed because the class relies on older platform APIs such as
 * NetworkInfo, Configuration.locale and Display.getMetrics.
 */
@SuppressWarnings("deprecation")
public class DeviceInfo {

    /**
     * Zero means not measured yet. getScreenWidth and getScreenHeight fill these on their first
     * call and keep that value afterwards, so a later orientation or display change is not picked
     * up.
     */
    private static int screenWidth;// 屏幕宽度
    private static int screenHeight;// 屏幕高度

    /**
     * Read once when the class loads, so every isAtLeast flag below is fixed for the life of the
     * process.
     */
    public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

    public static final boolean isAtLeastJellyBeanMr2 = sdkVersion >= 18;

    public static final boolean isAtLeastIceCreamSandwich = sdkVersion >= 14;

    public static final boolean isAtLeastHoneycomb = sdkVersion >= 11;
    public static final boolean isAtLeastKitKat = (Build.VERSION.SDK_INT >= 19);
    public static final boolean isAtLeastLollipop = (Build.VERSION.SDK_INT >= 21);
    public static final boolean isAtLeastLollipopMr1 = (Build.VERSION.SDK_INT >= 22);
    public static final boolean isAtLeastMarshmallow = (Build.VERSION.SDK_INT >= 23);

    /**
     * Prefers the JVM default locale's language and falls back to the resource configuration's
     * locale only when the default code is not exactly two letters.
     */
    public static String getLanguage2(Context context) {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if (lang.length() != 2) {
            lang = context.getResources().getConfiguration().locale
                    .getLanguage().toLowerCase();
        }
        // A three-letter code such as "fil" that survives both lookups is cut to its first two
        // letters, giving "fi", so callers always get at most two characters.
        if (lang.length() > 2) {
            lang = lang.substring(0, 2);
        }
        return lang;
    }

    /**
     * Joins language and country with a dash, e.g. "zh" and "CN" give "zh-CN". A locale with no
     * country gives a trailing dash such as "en-", and "en-US" is returned only if building the
     * tag throws.
     */
    public static String getLocaleTag() {
        try {
            String localeTag = "en-US";
            Locale locale = Locale.getDefault();
            localeTag = locale.getLanguage() + "-" + locale.getCountry();
            return localeTag;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "en-US";
    }

    /**
     * Returns "wifi", "gprs", "2g", "3g", "4g" or "unknown". Mobile connections are graded by the
     * TelephonyManager network type code.
     */
    public static String getNetworkType2(Context context) {
        String netType = "unknown";
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetInfo = connectivityManager
                .getActiveNetworkInfo();
        // A missing active network or one that is not connected counts as "unknown" before the
        // type is examined, unlike isNetworkAvailable, which only checks isAvailable.
        if ((activeNetInfo == null) || (!activeNetInfo.isConnected())) {
            return netType;
        }

        String type = activeNetInfo.getTypeName();
        if ("WIFI".equalsIgnoreCase(type)) {
            netType = "wifi";
        } else if ("MOBILE".equalsIgnoreCase(type)) {
            TelephonyManager mgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only reached for the "MOBILE" type name. Other type names, such as ethernet, leave
            // netType as "unknown". For example, LTE reports code 13, which maps to "4g".
            switch (mgr.getNetworkType()) {
                // An unknown radio type on a connected mobile network is reported as "2g", not as
                // "unknown".
                case 0: // UNKNOWN
                    netType = "2g";
                    break;
                case 1: // gprs
                    netType = "gprs";
                    break;
                case 2: // EDGE
                    netType = "2g";
                    break;
                case 3: // UMTS
                    netType = "3g";
                    break;
                case 4: // CDMA
                    netType = "2g";
                    break;
                case 5: // EVDO_0
                    netType = "3g";
                    break;
                case 6: // EVDO_A
                    netType = "3g";
                    break;
                case 7: // 1xRTT
                    netType = "2g";
                    break;
                case 8: // HSDPA
                    netType = "3g";
                    break;
                case 9: // HSUPA
                    netType = "3g";
                    break;
                case 10: // HSPA
                    netType = "3g";
                    break;
                case 11: // IDEN
                    netType = "2g";
                    break;
                case 12: // EVDO_B
                    netType = "3g";
                    break;
                case 13: // LTE
                    netType = "4g";
                    break;
                case 14: // EHRPD
                    netType = "3g";
                    break;
                case 15: // HSPAP
                    netType = "3g";
                    break;
                // Codes above 15 are not in the table and fall through to "unknown".
                default:
                    netType = "unknown";
                    break;
            }
        }

        return netType;
    }

    /**
     * Finds the entry whose pid equals this process's pid in the running-process list. Returns
     * null if the list is null, no entry matches, or the lookup throws.
     */
    public static String getCurrentProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> list = mActivityManager
                    .getRunningAppProcesses();
            if (list != null) {
                for (RunningAppProcessInfo appProcess : list) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries three sources in order: a SIM operator prefix table, then the SIM's country ISO, then
     * the default locale's country. When all of them are empty, or the context is null, it returns
     * "unknow".
     */
    public static String getCountryCode(Context context) {
        String country = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM fields are consulted only when the SIM is ready, so an absent or locked SIM
            // goes straight to the locale fallback.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String iso = null;
                String simOperator = tm.getSimOperator();
                String simCountry = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simOperator)) {
                    // The operator string begins with the mobile country code, so matching is done
                    // by prefix. For example, "40445" starts with "404" and yields "in". China is
                    // matched on the longer prefix "4600".
                    if (simOperator.startsWith("404")
                            || simOperator.startsWith("405")) {
                        // 印度
                        iso = "in";
                    } else if (simOperator.startsWith("310")) {
                        // 美国
                        iso = "us";
                    } else if (simOperator.startsWith("4600")) {
                        // 中国
                        iso = "cn";
                    } else if (simOperator.startsWith("515")) {
                        // 菲律宾
                        iso = "ph";
                    } else if (simOperator.startsWith("510")) {
                        // 印度尼西亚
                        iso = "id";
                    } else if (simOperator.startsWith("724")) {
                        // 巴西
                        iso = "br";
                    } else if (simOperator.startsWith("250")) {
                        // 俄罗斯
                        iso = "ru";
                    } else if (simOperator.startsWith("334")) {
                        // 墨西哥
                        iso = "mx";
                    } else if (simOperator.startsWith("286")) {
                        // 土耳其
                        iso = "tr";
                    } else if (simOperator.startsWith("432")) {
                        // 伊朗
                        iso = "ir";
                    } else if (simOperator.startsWith("502")) {
                        // 马来西亚
                        iso = "my";
                    } else if (simOperator.startsWith("410")) {
                        // 巴基斯坦
                        iso = "pk";
                    } else if (simOperator.startsWith("602")) {
                        // 埃及
                        iso = "eg";
                    } else if (simOperator.startsWith("470")) {
                        // 孟加拉国
                        iso = "bd";
                    } else if (simOperator.startsWith("722")) {
                        // 阿根廷
                        iso = "ar";
                    } else if (simOperator.startsWith("214")) {
                        // 西班牙
                        iso = "es";
                    } else if (simOperator.startsWith("604")) {
                        // 摩洛哥
                        iso = "ma";
                    } else if (simOperator.startsWith("520")) {
                        // 泰国
                        iso = "th";
                    } else if (simOperator.startsWith("621")) {
                        // 尼日利亚
                        iso = "ng";
                    } else if (simOperator.startsWith("234")) {
                        // 英国
                        iso = "gb";
                    }else if (simOperator.startsWith("226")) {
                        // 罗马尼亚
                        iso = "ro";
                    }
                }
                // An operator that is in no branch of the table leaves iso null, so the SIM's own
                // country ISO is used instead.
                if (TextUtils.isEmpty(iso) && !TextUtils.isEmpty(simCountry)) {
                    iso = simCountry;
                }
                if (!TextUtils.isEmpty(iso)) {
                    country = iso;
                }
            }
            // Locale.getCountry normally returns upper case, e.g. "US", so this fallback can
            // differ in case from the lower-case codes above.
            if (TextUtils.isEmpty(country)) {
                Locale aLocale = Locale.getDefault();
                String systemCountryCode = aLocale.getCountry();
                if (!TextUtils.isEmpty(systemCountryCode)) {
                    country = systemCountryCode;
                }
            }
        }
        // Callers receive this literal sentinel string, never null.
        return TextUtils.isEmpty(country) ? "unknow" : country;
    }

    /**
     * Going through the application context avoids holding on to the passed context. A network
     * that is available but not yet connected still returns true here.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's own ApplicationInfo flags and returns false if
     * reading it throws.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compared against Build.MODEL as whole strings, ignoring case, by isDeviceSupported.
     */
    private static final String[] blockedModels = {"MX5", "Letv X501", "ASUS_T00F", "ASUS_T00G"};
    /**
     * Compares the wall clock with a fixed millisecond timestamp. Once the clock reaches it, this
     * stays true, and isDeviceSupported returns false from then on.
     */
    public static boolean isExpired() {
        return System.currentTimeMillis() >= 1559750400000L;
    }

    /**
     * Whether the device has a hardware H.264 encoder (platform codecs other than the software
     * ones, whose names start with "OMX.google." or "c2.android.").
     */
    public static boolean isHardwareEncodeSupported() {
        // REGULAR_CODECS limits the list to codecs usable on the current device. This constructor
        // requires API 21 or later.
        android.media.MediaCodecList codecs = new android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS);
        for (android.media.MediaCodecInfo info : codecs.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            String name = info.getName();
            // Encoders whose names carry these prefixes are skipped as software codecs, so only
            // other vendors' H.264 encoders can make the method return true.
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the app runs in an emulator, judged from the build's fingerprint and names.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     * 是否被支持的机型
     */
    public static boolean isDeviceSupported() {
        // The checks run in this order, and the first failing one decides the result: the expiry
        // time, the blocked model names, an "x86" primary ABI, and then an SDK level of 18 or
        // below.
        if(isExpired()) return false;
        for (String bl : blockedModels) {
            if (bl.equalsIgnoreCase(Build.MODEL)) return false;
        }

        // An empty ABI from a failed property read is not "x86", so it does not block the device.
        if ("x86".equalsIgnoreCase(getCpuAbi())) return false;

        if (Build.VERSION.SDK_INT <= 18) return false;
        return true;
    }

    /**
     * 一些机型不支持直播。
     */
    public static boolean isModelAllowed() {
        String deviceModel = android.os.Build.MODEL;
        if (deviceModel == null) return true;
        // A model name found in CommonConfig.pageTitles is rejected. A null or empty list allows
        // every model, and so does a null model name.
        if (CommonConfig.pageTitles != null && !CommonConfig.pageTitles.isEmpty()) {
            if (CommonConfig.pageTitles.contains(deviceModel)) return false;
        }
        return true;
    }

    /**
     * Two cases make this false: an "x86" primary ABI, and the "MI 2" model. Only the x86 case is
     * reported.
     */
    public static boolean isSupportedForBroadcast() {
        boolean ret = true;
        String cpuAbi = getCpuAbi();
        if (!TextUtils.isEmpty(cpuAbi)) {
            if ("x86".equalsIgnoreCase(cpuAbi)) {
                ret = false;
                String msg = "用户手机不支持开播! 用户机型为:x86, Model = " + Build.MODEL;
                // Sends the rejection to FirehoseReporter with code 2 before returning, so each
                // x86 check produces one report.
                FirehoseReporter.reportLoginMsg(2, msg);
            }
        }
        if ("MI 2".equalsIgnoreCase(Build.MODEL)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Reads the ro.product.cpu.abi system property through the non-public SystemProperties.get.
     * Returns "" if reflection or the invoke fails.
     */
    public static String getCpuAbi() {
        String ret = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getDefaultProperty = clz.getDeclaredMethod("get", String.class);
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (String) getDefaultProperty.invoke(clz, "ro.product.cpu.abi");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断是不是mx5。
     */
    public static boolean isMx5Device() {
        if ("MX5".equalsIgnoreCase(Build.MODEL)) {
            return true;
        }
        return false;
    }


    /**
     * Later than Jelly Bean MR2.
     *
     * @return true if the SDK level is above 18
     */
    public static boolean isJellyBeanMr2OrLater() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }


    /**
     * Reads only the first line of /proc/meminfo and returns the number on it, in kilobytes.
     */
    public static long getTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2 = null;
        try {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8);
            try {
                str2 = localBufferedReader.readLine();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // A first line such as "MemTotal: 1883240 kB" is cut between the colon and the first 'k',
        // giving 1883240 after trimming.
        return (Integer.parseInt(str2.substring(str2.indexOf(':') + 1, str2.indexOf('k')).trim()));
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo localMemoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(localMemoryInfo);
        // availMem is in bytes. Dividing by 1024 gives kilobytes, the same unit as getTotalMemory.
        return localMemoryInfo.availMem / 1024;
    }

    public static int getStatusBarHeight(Context context) {
        Class c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        try {
            // Looks up the internal resource id for status_bar_height by reflection on
            // com.android.internal.R$dimen, then converts it to pixels with the app's resources.
            // Any failure leaves the result at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }
    public static int getScreenWidth(Context context) {
        // Measures only while the cached value is 0. A context is still needed on the first call
        // but is not used afterwards.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;

    }
    public static int getScreenHeight(Context context) {
        // Uses the same caching rule as getScreenWidth, with its own field.
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 如果获取信息错误，将为null。
     * */
    public static int[] getCpuTimes() {
        // If readTopOutput returns null, the first replaceAll throws, and the catch below turns
        // that into a null result.
        try {
            String str = readTopOutput();
            // Strips the labels, commas and percent signs from a top summary line. For example,
            // "User 5%, System 3%, IOW 0%, IRQ 0%" becomes "5 3 0 0" after spaces are collapsed,
            // and parses to {5, 3, 0, 0}.
            str = str.replaceAll(",", "");
            str = str.replaceAll("User", "");
            str = str.replaceAll("System", "");
            str = str.replaceAll("IOW", "");
            str = str.replaceAll("IRQ", "");
            str = str.replaceAll("%", "");
            // Each pass turns pairs of spaces into one, so repeated passes shrink longer gaps
            // until single spaces remain for the split.
            for (int i = 0; i < 10; i++) {
                str = str.replaceAll("  ", " ");
            }
            str = str.trim();

            // The array length follows the number of tokens, so callers should not assume four
            // values. Any token that is not an integer makes the whole call return null.
            String[] token = str.split(" ");

            int[] retVal = new int[token.length];
            for (int i = 0; i < token.length; i++) {
                token[i] = token[i].trim();
                retVal[i] = Integer.parseInt(token[i]);
            }
            return retVal;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Runs "top -n 1" once and returns its first non-blank line, or null if the output ends first
     * or starting the command fails.
     */
    private static String readTopOutput() {
        String topResult = null;
        Process process = null;
        BufferedReader br = null;
        try {
            // "-n 1" asks top for a single iteration, so the process ends by itself. The finally
            // block still destroys it after the line is read.
            process = Runtime.getRuntime().exec("top -n 1");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = null;
            // skip blank lines, stop at end of output
            while (result == null || result.contentEquals("")) {
                result = br.readLine();
                if (result == null) {
                    break;
                }
            }
            // Only the first non-blank line is kept. The rest of top's output is discarded when
            // the reader is closed.
            topResult = result;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
                if (process != null)
                    process.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return topResult;
    }


    /**
     * Below API 23, permissions are granted at install time, so the method returns true without
     * checking. It also stays true if the package lookup fails.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                final ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
                if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
                    // Apps targeting API 23 or higher use the platform runtime check directly.
                    hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    // Apps targeting below M are checked through PermissionChecker instead of
                    // checkSelfPermission.
                    hasPermission = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return hasPermission;
    }
}
