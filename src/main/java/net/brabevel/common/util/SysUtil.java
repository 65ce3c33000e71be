/*
 * Static Android helpers kept in one class with no fields. They cover running-process and task
 * queries through ActivityManager, a reflective file-permission call, version comparison,
 * clipboard copy, dp-to-pixel and byte-size formatting, price formatting by language, and input
 * validation. Each method reads what it needs from the Context passed in, or from App.context()
 * for price formatting. compareVersions feeds mustVersionUpdate, getTopActivityClassNames feeds
 * isTopActivityActived, and getActivityManager and getMyPid serve the process and task queries.
 */
package net.brabevel.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;

public class SysUtil {

    /**
     * Shared by getForegroundPackages and getTopActivityClassNames so both cast the
     * ACTIVITY_SERVICE lookup the same way.
     */
    private static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }


    /**
     * Returns the package list of the first running process that meets three tests: importance at
     * or above foreground, importanceReasonCode 0, and a processState field, read by reflection,
     * equal to 2. If that field cannot be found or read, the checked exception is rethrown wrapped
     * in a RuntimeException. If no process qualifies, an empty array is returned rather than null.
     */
    @SuppressLint("NewApi")
    private static String[] getForegroundPackages(Context context) {
        try {
            // Looked up once before the loop so every process is read through the same Field
            // handle.
            Field field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : getActivityManager(context).getRunningAppProcesses()) {
                // Lower importance values rank higher, so <= keeps foreground processes and
                // anything ranked above them.
                if (runningAppProcessInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (runningAppProcessInfo.importanceReasonCode == 0) {
                        int state = field.getInt(runningAppProcessInfo);
                        if (state == 2) {
                            return runningAppProcessInfo.pkgList;
                        }
                    }
                }
            }
        } catch (NoSuchFieldException | IllegalAccessException e1) {
            throw new RuntimeException(e1);
        }

        return new String[0];
    }

    
    private static int getMyPid() {
        return android.os.Process.myPid();
    }

    /**
     * Sets permission bits on an existing path by invoking android.os.FileUtils.setPermissions
     * through reflection, with -1 for the last two int arguments. Failures are only logged through
     * Debug.error, never thrown: a missing path, any of the four reflection exceptions, and a
     * non-zero return code each get their own message.
     */
    public static void chmod(int mode, String path) {
        String error = null;
        File fileFolder = new File(path);

        try {
            // A missing path is routed to the IOException branch so it is reported separately from
            // reflection errors.
            if (fileFolder.exists() == false) throw new IOException();
            Class<?> fileUtils = Class.forName("android.os.FileUtils");
            Method m = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
            Object result = m.invoke(null, fileFolder.getAbsolutePath(), mode, -1, -1);
            if (((Integer) result) != 0) {
                Debug.error("ERROR: android.os.FileUtils.setPermissions() returned " + result + " for '" + fileFolder + "'");
            }
            // Returning here keeps the success path away from the final Debug.error call, where
            // error would still be null.
            return;

        } catch (ClassNotFoundException e) {
            error = "android.os.FileUtils.setPermissions() failed - ClassNotFoundException.";
        } catch (IllegalAccessException e) {
            error = "android.os.FileUtils.setPermissions() failed - IllegalAccessException.";
        } catch (InvocationTargetException e) {
            error = "android.os.FileUtils.setPermissions() failed - InvocationTargetException.";
        } catch (NoSuchMethodException e) {
            error = "android.os.FileUtils.setPermissions() failed - NoSuchMethodException.";
        } catch (IOException e) {
            Debug.error(fileFolder + " does not exist!");
            e.printStackTrace();
            return;
        }

        // Reached only after one of the four reflection catch blocks has set error.
        Debug.error(error);
    }

    /**
     * Compares dot-separated numeric versions segment by segment and returns -1, 0 or 1. Parsing
     * stops at the first segment in either string that is not an int. When all shared segments
     * match, the result is 1 only if version1 still has a numeric segment left: "1.2.3" vs "1.2"
     * gives 1, while "1.2" vs "1.2.3" gives 0.
     */
    public static int compareVersions(String version1, String version2) {
        Scanner s1 = new Scanner(version1);
        Scanner s2 = new Scanner(version2);

        s1.useDelimiter("\\.");
        s2.useDelimiter("\\.");

        try {
            while (s1.hasNextInt() && s2.hasNextInt()) {
                int v1 = s1.nextInt();
                int v2 = s2.nextInt();
                if (v1 < v2) {
                    return -1;
                } else if (v1 > v2) {
                    return 1;
                }
            }
            return s1.hasNextInt() ? 1 : 0;
        } finally {
            s1.close();
            s2.close();
        }
    }

    /**
     * Puts text on the system clipboard: Honeycomb and later get a ClipData labelled "text", while
     * older releases use the deprecated setText on the same ClipboardManager.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        int sdk = Build.VERSION.SDK_INT;
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText("text", text);
            clipBoard.setPrimaryClip(clip);
        } else {
            clipBoard.setText(text);
        }
    }

   /**
    * Returns a one-element array holding the class name of the top activity in the most recent
    * task, or an empty string when getRunningTasks yields null or an empty list.
    */
   private static String[] getTopActivityClassNames(Context context) {
        ActivityManager manager = getActivityManager(context);
        List<RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        
        if (taskInfo == null || taskInfo.isEmpty()) {
            return new String[] {""};
        }
        
        RunningTaskInfo task = (RunningTaskInfo)taskInfo.get(0);
        
        return new String[] { task.topActivity.getClassName() };
    }

    /**
     * Multiplies by the display density and rounds to the nearest whole pixel: with density 2.0,
     * 10.5 dp gives 21.
     */
    public static int dpToPx(Context context, float f) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = f * metrics.density;
        return Math.round(px);
    }
    
    /**
     * When DeviceUtil.getLan returns "ko" or "ja", the price gets grouping separators and no
     * decimals, so 1234567 becomes "1,234,567". Every other language gets two decimals with the
     * default locale's separators, for example "1,234,567.00" under an English locale.
     */
    public static String getDecimalFormat(float price) {
        String strLan = DeviceUtil.getLan(App.context());
        if (strLan.equals("ko") || strLan.equals("ja"))
            return new DecimalFormat("###,###,###,###").format(price);
        else
            return String.format(getLocale(), "%,.2f", price);
    }
    
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static int[] getScreenSize(final Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    /**
     * Formats a byte count with one decimal and a 1024-based unit, using Locale.US so the decimal
     * mark is always a dot. For example, 1536 gives "1.5KB", 5242880 gives "5.0MB", and
     * 2199023255552 (2048 GB) gives "2.0TB".
     */
    public static String getStrByteSize(long num) {
        String strSize = "";
        String tmpFormat = "%.1f";
        Locale locale = Locale.US;
        long oneGb = 1024 * 1024 * 1024;
        long oneMb = 1024 * 1024;
        long oneKb = 1024;

        if (num >= oneGb) {
            double gb = num / ((double) oneGb);
            if (gb >= 1024) {
                // whole gigabytes are converted to terabytes
                double tb = ((long) gb) / ((double) 1024);
                strSize = String.format(locale, tmpFormat + "TB", tb);
            } else {
                strSize = String.format(locale, tmpFormat + "GB", gb);
            }
        } else if (num >= oneMb) {
            double mb = num / ((double) oneMb);
            strSize = String.format(locale, tmpFormat + "MB", mb);
        } else if (num >= oneKb) {
            double kb = num / ((double) oneKb);
            strSize = String.format(locale, tmpFormat + "KB", kb);
        } else {
            tmpFormat = "%dByte";
            // Values under 1024, negatives included, reach this branch and print as whole numbers,
            // e.g. "500Byte".
            strSize = String.format(locale, tmpFormat, (int) num);
        }

        return strSize;
    }

    /**
     * Appends the current time in milliseconds to the prefix, so two calls within the same
     * millisecond yield the same string.
     */
    public static String getUniqueValue(String strPrefix) {
        return strPrefix + Long.toString(System.currentTimeMillis());
    }

    /**
     * Returns true as soon as any character is an ASCII letter: "12a" gives true, while "123", an
     * empty string or null gives false. Letters outside A-Z and a-z do not count.
     */
    public static boolean isAlphabat(String s) {
        if (TextUtils.isEmpty(s) == true) {
            return false;
        }
        
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            try {
                if ((chars[i] >= 'a' && chars[i] <= 'z') || (chars[i] >= 'A' && chars[i] <= 'Z')) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    /**
     * Reports whether this app's process has exactly foreground importance. A process is matched
     * only when both its pid and its process name (equal to the package name) agree, so a call
     * from a separately named process finds no match and returns false.
     */
    public static boolean isAppOnForeground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        final int myPid = getMyPid();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.pid == myPid && appProcess.processName.equals(packageName)) {
                return (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            }
        }

        return false;
    }

    // task를 클리어 했는지
    public static boolean isClearTask(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // 상위 10개 task만을 리턴해줌.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

        // A task qualifies when its base activity is in this package, its top activity class
        // differs from its base, and its base is none of the three listed classes under the
        // package name. The first qualifying task returns true.
        for (ActivityManager.RunningTaskInfo iter : taskList) {
            if (iter != null) {
                if (packageName.equals(iter.baseActivity.getPackageName())) {
                    if (!iter.baseActivity.getClassName().equals(iter.topActivity.getClassName())) {
                        if (!iter.baseActivity.getClassName().equals(packageName + ".group.main.GroupMainActivity") &&
                                !iter.baseActivity.getClassName().equals(packageName + ".MainActivity") &&
                                !iter.baseActivity.getClassName().equals(packageName + ".party.PartyInfoSlideActivity")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses isScreenOn through KitKat and isInteractive on later releases; "power" is the value of
     * Context.POWER_SERVICE.
     */
    public static boolean isDeviceScreenOn(Context context) {
    	PowerManager localPowerManager = (PowerManager) context.getSystemService("power");
        
    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
		return localPowerManager.isScreenOn();
	else
		return localPowerManager.isInteractive();
    }

    /**
     * True only when the single top-activity class name equals className exactly. A null className
     * compares false, and any exception raised during the comparison is swallowed into false.
     */
    public static boolean isTopActivityActived(Context context, String className) {
        String[] rets = getTopActivityClassNames(context);
        boolean ret = false;
        try {
            if (rets[0].equals(className)) {
                ret = true;
            }
        } catch(Exception e) {

        }
        return ret;
    }

    /**
     * Passes the server version first, so the result is true only when serverVer is strictly
     * newer. Current "1.2" with server "1.2.1" gives 1 and true; current "1.2.1" with server "1.2"
     * gives 0 and false.
     */
    public static boolean mustVersionUpdate(String strcurrentVer, String serverVer) {
        boolean valid = false;

        int result = compareVersions(serverVer, strcurrentVer);
        if (result > 0) {
            valid = true;
        }

        return valid;
    }

    /**
     * Delegates to the platform's Patterns.EMAIL_ADDRESS and requires the whole string to match.
     */
    public static boolean validateEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts digits only: "01", then 0, 1 or 6 to 9, then seven or eight more digits, for 10 or
     * 11 in total. "01012345678" matches, but hyphens or a leading "+" do not.
     */
    public static boolean validateMobileNumber(String number) {
        String telNumReg = "^01(?:0|1|[6-9])\\d{7,8}$";
        return Pattern.compile(telNumReg).matcher(number).matches();
    }
}
