/*
 * Static helpers that read device, app, locale, telephony and display facts from the Android
 * framework and package them for the server. Most getters catch failures and return a fixed
 * default such as "", "ko" or "error", so callers get a value rather than an exception. Language
 * and region are worked out in layers: getLan narrows the default locale to ko/en/ja, while region
 * codes come from the network or SIM country ISO, the saved user nation setting, or finally the
 * locale country. getDefaultDeviceInfo, getDeviceInfo and the getDeviceInfos variants gather these
 * values into a Device, JSONObject or HashMap under the same key names.
 */
package net.brabevel.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.api.model.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {

	/**
	 * Value reported as os_type by getOSType and by every device-info builder below.
	 */
	public static final String OS_TYPE = "an";

	public static final String LAN_KO = "ko";
	public static final String LAN_EN = "en";
	public static final String LAN_JA = "ja";
	
	/**
	 * Same value that getLan and getLanAndCountry fall back to when the locale language is outside
	 * ko/en/ja.
	 */
	public static final String DEFAULT_LAN = LAN_KO;

	public static final String DEFAULT_REGION_CODE = "KR";

	private static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, so the result rounds to
	 * the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
	 */
	public static int dipTopx(Context context, float dpValue) {

		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Divides by densityDpi/160, the density relative to the 160dpi baseline, and truncates
	 * without rounding: 100px at 420dpi gives 100 / 2.625 = 38.09, returned as 38.
	 */
	public static int pixelTodp(Context context, int pixels) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (pixels / (metrics.densityDpi / 160f));
	}

	/**
	 * Always cancels any running vibration first, so calling with vibrate=false acts as a stop. On
	 * API 26+ it uses a one-shot effect with amplitude -1, which is
	 * VibrationEffect.DEFAULT_AMPLITUDE. Older releases use the duration overload.
	 */
	@SuppressLint("MissingPermission")
	public static void vibrate(Vibrator vibrator, long duration, boolean vibrate) {
		vibrator.cancel();
		if (!vibrate) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(duration, -1));
		} else {
			vibrator.vibrate(duration);
		}
	}

	/**
	 * Returns null rather than an empty array when the account query throws SecurityException, so
	 * callers must null-check, as getGoogleEmail does.
	 */
	@SuppressLint("MissingPermission")
	public static Account[] getAccounts(Context context) {
		Account[] accounts = null;
		try {
			AccountManager accManager = AccountManager.get(context);
			accounts = accManager.getAccounts();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		return accounts;
	}

	/**
	 * app의 package명 반환 함수
	 */
	public static String getAppPackageName(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			return "";
		}
		return packageName;
	}

	/**
	 * Returns the literal "error" when getPackageInfo throws, so a failed lookup is
	 * distinguishable from a real version name.
	 */
	public static String getAppVersion(Context context) {
		String version = "error";

		try {
			PackageInfo pi = getPackageInfo(context);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Casting keeps only the low 32 bits of the long version code, which hold versionCode;
	 * versionCodeMajor sits in the high bits and is dropped. Returns 0 when the lookup throws.
	 */
	public static int getAppVersionCode(Context context) {
		int version = 0;

		try {
			PackageInfo pi = getPackageInfo(context);
			version = (int) PackageInfoCompat.getLongVersionCode(pi);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Declared to throw Exception so callers handle NameNotFoundException together with any other
	 * failure; both version getters catch it.
	 */
	public static PackageInfo getPackageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}

	public static String getOSVer() {
		return Build.VERSION.RELEASE;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Reads the first locale of the resource configuration: the top entry of the user's list on
	 * API 24+, the single locale field before that. Unlike getLocale(), it reflects the context's
	 * resources rather than the JVM default.
	 */
	public static Locale getLocale(Context context) {
		int sdk = Build.VERSION.SDK_INT;
		Configuration config = context.getResources().getConfiguration();
		if (sdk >= Build.VERSION_CODES.N) {
			return config.getLocales().get(0);
		} else {
			return config.locale;
		}
	}

	public static String getOSType() {
		return OS_TYPE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Device key를 가져오도록 함
	 */
	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String getMobiKey(Context context) {
		// Starts from a fixed default key. That key is returned unchanged when the telephony
		// service is absent or the SIM serial read throws, for example a SecurityException or a
		// null serial failing on trim.
		String mobiKey = "0000000000000000002";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				mobiKey = tm.getSimSerialNumber().trim();
			}
		} catch (Exception e) {
		}
		return mobiKey;
	}

	/**
	 * Uses isScreenOn up to KITKAT and isInteractive after it; returns false when PowerManager is
	 * unavailable.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				return powerManager.isScreenOn();
			} else {
				return powerManager.isInteractive();
			}
		}
		return false;
	}

	/**
	 * 구글 이메일 알아 오도록 하는 함수, 계정 목록을 가져올 수 없으면 빈 문자열 반환
	 */
	public static String getGoogleEmail(Context context) {
		Account[] accounts = getAccounts(context);
		String gmail = "";
		if (accounts == null) {
			return "";
		}
		// Takes the name of the first account whose type is com.google; if there is none, the
		// result stays empty.
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				gmail = account.name;
				break;
			}
		}

		return gmail;
	}

	// 현재 사용 언어를 반환한다.
	public static String getDefaultLanguage(Context context) {
		// Locale.toString gives forms like "en_US", so the part before the first underscore is the
		// language. A country-only locale such as "_KR" splits to an empty first part and keeps
		// the "ko" default.
		String lan = "ko";
		String loc = getLocale().toString();
		String[] locArray = loc.split("_");
		try {
			if (!isEmpty(locArray[0])) {
				lan = locArray[0].toLowerCase(getLocale());
			}
		} catch (Exception ex) {
		}
		return lan;
	}

	// 현재 사용 언어를 반환한다. (언어목록은 ko/en/ja로 한정)
	public static String getLan(Context context) {
		String lan = LAN_KO;
		String loc = getLocale().toString();
		String[] locArray = loc.split("_");
		try {
			if (!isEmpty(locArray[0])) {
				String tmpLan = locArray[0].toLowerCase(getLocale());
				// Lowercases only for the comparison but stores the original part; default locale
				// language codes are already lowercase. So "ja_JP" gives "ja", while "fr_FR" keeps
				// "ko".
				if (tmpLan.equals(LAN_EN) || tmpLan.equals(LAN_KO) || tmpLan.equals(LAN_JA)) {
					lan = locArray[0];
				}
			}
		} catch (Exception ex) {
		}
		return lan;
	}

    /**
     * True only when getLan resolved to Japanese; any unsupported locale resolves to ko and
     * returns false.
     */
    public static boolean isLanJa(Context context) {
        String lan = getLan(context);
        return lan.equals(LAN_JA);
    }

	/**
	 * Fills a Device with the same fields the map and JSON builders use. Here nation comes from
	 * getNation, the network country, rather than the setting- and SIM-based getSimNation.
	 */
	public static Device getDefaultDeviceInfo(Context context) {
		Device info = new Device();
		info.id = App.registrationId();
		info.mobi_key = DeviceUtil.getMobiKey(context);
		info.app_name = DeviceUtil.getAppPackageName(context);
		info.app_ver = DeviceUtil.getAppVersion(context);
		info.os_type = (DeviceUtil.getOSType());
		info.os_ver = (DeviceUtil.getOSVer());
		info.lan = (DeviceUtil.getLan(context));
		info.nation = (DeviceUtil.getNation(context));
		info.model = (DeviceUtil.getModel());
		return info;
	}
	/*
	 * Device 정보를 JSON으로 반환
	 */
	public static JSONObject getDeviceInfo(Context context) {
		// Smaller payload than getDeviceInfos: it has no mobi_key, lan or nation, and id is put
		// without the empty check the getDeviceInfos variants apply.
		JSONObject info = new JSONObject();
		try {
			info.put("id", App.registrationId());
			info.put("app_name", DeviceUtil.getAppPackageName(context));
			info.put("app_ver", DeviceUtil.getAppVersion(context));
			info.put("os_type", DeviceUtil.getOSType());
			info.put("os_ver", DeviceUtil.getOSVer());
			info.put("model", DeviceUtil.getModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Prefers the registered network's country and falls back to the default locale's country when
	 * that is empty. It upper-cases with Locale.ROOT so the result does not depend on the device
	 * locale, e.g. "kr" becomes "KR".
	 */
	public static String getRegionCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = "";
		if (tm != null) {
			iso = tm.getNetworkCountryIso();
		}
		Locale currentLocale = getLocale();
		if (isEmpty(iso)) {
			iso = currentLocale.getCountry();
		}
		return iso.toUpperCase(Locale.ROOT);
	}

    /**
     * Alias for getRegionCode; getSimNation is the setting- and SIM-based counterpart.
     */
    public static String getNation(Context context) {
        return getRegionCode(context);
    }

	@SuppressLint("HardwareIds")
	public static String getPhoneNumber(Context context) {
		// Normalises both a null getLine1Number result and a SecurityException to "", so callers
		// always get a non-null string.
		String phoneNumber = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				phoneNumber = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			Debug.trace("**** phoneNumber SecurityException = " + e.getMessage());
			e.printStackTrace();
			return "";
		}
		return phoneNumber != null ? phoneNumber : "";
	}

	/**
	 * Parses with an empty default region, so only numbers in international + form resolve. A
	 * local or empty number throws NumberParseException, and the network-based getNation is used
	 * instead.
	 */
	public static String getRegionCodeFromPhoneNumber(Context context) {
		String phoneNumber = DeviceUtil.getPhoneNumber(context);
		String iso = "";
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			iso = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(phoneNumber, ""));
		} catch (NumberParseException e) {
			e.printStackTrace();
			iso = getNation(context);
		}

		return iso;
	}

	/**
	 * countryCode is the ISO region applied only when phoneNumber has no + prefix; e.g.
	 * "010-1234-5678" with "KR" becomes "+821012345678". On a parse error the input is returned
	 * unchanged, not "".
	 */
	public static String getPhoneNumberE164(String phoneNumber, String countryCode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return "";
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			return phoneUtil.format(phoneUtil.parse(phoneNumber, countryCode), PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
			e.printStackTrace();
			return phoneNumber;
		}
	}

	/**
	 * Same parsing as getPhoneNumberE164, but formats in the region's national style, e.g.
	 * "+821012345678" with "KR" becomes "010-1234-5678".
	 */
	public static String getNationalPhoneNumber(String phoneNumber, String countryCode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return "";
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			return phoneUtil.format(phoneUtil.parse(phoneNumber, countryCode), PhoneNumberFormat.NATIONAL);
		} catch (NumberParseException e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}

	/**
	 * Formats the device's own number using the network region from getNation.
	 * IllegalStateException is caught as well, and either failure returns the raw number.
	 */
	public static String getNationalPhoneNumberSelf(Context context) {
		String phoneNumber = DeviceUtil.getPhoneNumber(context);
		String countryCode = DeviceUtil.getNation(context);
		if (TextUtils.isEmpty(phoneNumber)) {
			return "";
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			return phoneUtil.format(phoneUtil.parse(phoneNumber, countryCode), PhoneNumberFormat.NATIONAL);
		} catch (NumberParseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return phoneNumber;
	}

	/**
	 * False when there is no telephony service.
	 */
	public static boolean isNetworkRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.isNetworkRoaming();
	}

	/**
	 * Collects the non-empty number of every active subscription, so a dual-SIM device can yield
	 * two entries. Only if none carries a number does it fall back to getLine1Number. A
	 * SecurityException ends collection and returns what was gathered so far, possibly an empty
	 * list.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	public static List<String> getPhoneNumbers(Context context) {
		List<String> phoneNumbers = new ArrayList<>();
		try {
			SubscriptionManager manager = SubscriptionManager.from(context);
			List<SubscriptionInfo> subscriptionInfoList = manager.getActiveSubscriptionInfoList();
			if (subscriptionInfoList != null) {
				for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
					String number = subscriptionInfo.getNumber();
					if (number != null && !number.isEmpty()) {
						phoneNumbers.add(number);
					}
				}
			}
			if (phoneNumbers.isEmpty()) {
				String phoneNumber = DeviceUtil.getPhoneNumber(context);
				if (!phoneNumber.isEmpty()) {
					phoneNumbers.add(phoneNumber);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return phoneNumbers;
	}

	/**
	 * A saved user nation code takes priority. Only when it is empty is the SIM country ISO used,
	 * and only when that is empty too is the default locale's country used. The saved code is
	 * returned as stored, without upper-casing.
	 */
	public static String getSimRegionCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = "";
		if (tm != null) {
			iso = tm.getSimCountryIso(); 
		}
		
		String settingsRegionCode = PreferenceUtil.getInstance(context).getUserNationCode();
		if (isEmpty(settingsRegionCode)) {
			if(!isEmpty(iso)){
				settingsRegionCode = iso.toUpperCase(Locale.ROOT);	
			}else{
				Locale currentLocale = getLocale();
				settingsRegionCode = currentLocale.getCountry();
				settingsRegionCode = settingsRegionCode.toUpperCase(currentLocale);	
			}
			
		}
		return settingsRegionCode;
	}

    public static String getSimNation(Context context) {
        return getSimRegionCode(context);
    }

	public static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	public static int getDisplayWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * Index 0 is width and index 1 is height in pixels, both read from one DisplayMetrics
	 * instance.
	 */
	public static int[] getDisplaySize(Context context) {
		int[] size = new int[2];
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}

	/**
	 * Before API 23 there is no battery-optimisation whitelist, so it reports true. On 23+ it asks
	 * PowerManager, and reports false if that service is unavailable.
	 */
	public static boolean isIgnoringBatteryOptimizations(Context context) {
		boolean isIgnoring = false;
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && powerManager != null) {
			isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			isIgnoring = true;
		}
		return isIgnoring;
	}

	/**
	 * Before building the payload, it records in preferences whether a registration id exists.
	 * Here nation comes from App.getSimNation() rather than the local getSimNation, and id is
	 * omitted when empty.
	 */
	public static JSONObject getDeviceInfos(Context context) {
		JSONObject info = new JSONObject();
		PreferenceUtil.getInstance(context).setRegIdDone(!TextUtils.isEmpty(App.registrationId()));
		try {
			if (!TextUtils.isEmpty(App.registrationId())) {
				info.put("id", App.registrationId());
			}
			info.put("mobi_key", DeviceUtil.getMobiKey(context));
			info.put("app_name", DeviceUtil.getAppPackageName(context));
			info.put("app_ver", DeviceUtil.getAppVersion(context));
			info.put("os_type", DeviceUtil.getOSType());
			info.put("os_ver", DeviceUtil.getOSVer());
		    info.put("lan", DeviceUtil.getLan(context));
			info.put("nation", App.getSimNation());
			info.put("model", DeviceUtil.getModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Same keys as the JSON variant but in a HashMap, with the registration id passed in and
	 * omitted when empty. Unlike getDeviceInfos(Context), it writes no preference.
	 */
	public static HashMap<String, Object> getDeviceInfos(Context context, String registrationId) {
		
		HashMap<String, Object> info = new HashMap<>();		
		if (!Utils.isEmpty(registrationId)) {
			info.put("id", registrationId);
		}
		info.put("mobi_key", DeviceUtil.getMobiKey(context));	
		info.put("app_name", DeviceUtil.getAppPackageName(context));
		info.put("app_ver", DeviceUtil.getAppVersion(context));
		info.put("os_type", DeviceUtil.getOSType());
		info.put("os_ver", DeviceUtil.getOSVer());
	    info.put("lan", DeviceUtil.getLan(context));
		info.put("nation", DeviceUtil.getSimNation(context));
		info.put("model", DeviceUtil.getModel());

		return info;
	}

	/**
	 * JSONObject form of the HashMap variant; a JSONException from put is only printed, so the
	 * object built up to that point is returned.
	 */
	public static JSONObject getDeviceInfosToJson(Context context, String registrationId) {

		JSONObject info = new JSONObject();
		try {
			if (!Utils.isEmpty(registrationId)) {
				info.put("id", registrationId);
			}
			info.put("mobi_key", DeviceUtil.getMobiKey(context));
			info.put("app_name", DeviceUtil.getAppPackageName(context));
			info.put("app_ver", DeviceUtil.getAppVersion(context));
			info.put("os_type", DeviceUtil.getOSType());
			info.put("os_ver", DeviceUtil.getOSVer());
		    info.put("lan", DeviceUtil.getLan(context));
			info.put("nation", DeviceUtil.getSimNation(context));
			info.put("model", DeviceUtil.getModel());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	/**
	 * Combines getLan's ko/en/ja narrowing with getRegionCode, e.g. a ja_JP locale on a Korean
	 * network gives "ja_KR". A failure in the language step yields "ko_" plus the region.
	 */
	public static String getLanAndCountry(Context context) {

		String lan = LAN_KO;
		String loc = getLocale().toString();
		String[] locArray = loc.split("_");

		try {
			if (!isEmpty(locArray[0])) {
				String tmpLan = locArray[0].toLowerCase(getLocale());
				if (tmpLan.equals(LAN_EN) || tmpLan.equals(LAN_KO) || tmpLan.equals(LAN_JA)) {
					lan = locArray[0];
				}
			}
		} catch (Exception ex) {
			return "ko" + "_" + DeviceUtil.getRegionCode(context);
		}
		
		return lan + "_" + DeviceUtil.getRegionCode(context);
	}

}
