/*
 * Builds two maps keyed by uppercase region code from Locale.getISOCountries and libphonenumber:
 * one maps to the calling code and one to the display name. Lookups can go in either direction. A
 * lazily created static instance backs the static getters, which return 0, an empty string or an
 * empty list until init or instance() creates it. Region lookups that find nothing fall back to
 * DEFAULT_REGION_CODE. The getRegionCode and getSimRegionCode overloads that take a Context read
 * the TelephonyManager directly and do not need the instance.
 */
package net.brabevel.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.brabevel.oitalk.App;

public class CountryCodeUtil {
    public static final String DEFAULT_REGION_CODE = "KR";
    public static final String DEFAULT_COUNTRY_LANGUAGE_CODE = "kr";

    /**
     * Filled with the names, by loadCountries or loadFallback.
     */
    private HashMap<String, Integer> countryCodes = null;
    /**
     * Maps region code to display name. Its key set also decides which codes findRegionCode(int)
     * may return.
     */
    private HashMap<String, String> countryNames = null;
    private static CountryCodeUtil instance = null;

    public CountryCodeUtil() {
        // Both maps must exist before loadCountries runs, since the put helpers write into them.
        countryCodes = new HashMap<String, Integer>();
        countryNames = new HashMap<String, String>();
        loadCountries();
    }

    private void clearMaps() {
        if (countryCodes != null) {
            countryCodes.clear();
        }

        if (countryNames != null) {
            countryNames.clear();
        }
    }

    private void loadFallback() {
        Context context = App.context();
        String regionCode = getRegionCode(context);
        // libphonenumber returns 0 for a region it does not know, and that includes an empty code
        // from getRegionCode.
        int code = lookupCountryCode(regionCode);

        try {
            // For an unknown region, DEFAULT_REGION_CODE is stored instead, with its looked-up
            // code or, if that is also 0, a hard-coded 82.
            if (code == 0) {
                code = lookupCountryCode(DEFAULT_REGION_CODE);

                Locale locale = new Locale(getDeviceLanguage(), DEFAULT_REGION_CODE);
                putCountryCode(DEFAULT_REGION_CODE, code == 0 ? 82 : code);
                putCountryName(DEFAULT_REGION_CODE, locale.getDisplayCountry());
                return;
            }

            Locale locale = new Locale(getDeviceLanguage(), regionCode);
            putCountryCode(regionCode, code);
            putCountryName(regionCode, locale.getDisplayCountry());
        } catch (Exception e) {
            Locale locale = new Locale(getDeviceLanguage(), DEFAULT_REGION_CODE);
            putCountryCode(DEFAULT_REGION_CODE, 82);
            putCountryName(DEFAULT_REGION_CODE, locale.getDisplayCountry());
        }
    }

    private int lookupCountryCode(String regionCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.getCountryCodeForRegion(regionCode);
    }

    private String lookupCountryName(String regionCode) {
        // Input of any case is accepted, so "jp" is looked up as "JP". An unknown code gives an
        // empty string.
        String key = regionCode.toUpperCase(Locale.ROOT);
        return countryNames != null && countryNames.containsKey(key) ? countryNames.get(key) : "";
    }

    private ArrayList<String> getSortedCountryNames() {
        ArrayList<String> countryList = new ArrayList<>();
        if (countryNames != null) {
            for (String key : countryNames.keySet()) {
                if (!key.equals(DEFAULT_REGION_CODE) &&
                        !key.equals("JP")) {
                    countryList.add(countryNames.get(key));
                }
            }
        }

        // Sorting happens before the pinned entries are added, so they stay outside the order. For
        // names {KR, JP, A, B} the result is [JP name, KR name, A, B], with JP first because it is
        // inserted at index 0 last.
        sortCountryNames(countryList);

        if (countryNames != null) {
            if (countryNames.containsKey(DEFAULT_REGION_CODE)) {
                countryList.add(0, countryNames.get(DEFAULT_REGION_CODE));
            }
            if (countryNames.containsKey("JP")) {
                countryList.add(0, countryNames.get("JP"));
            }
        }

        return countryList;
    }

    private String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    private void putCountryCode(String regionCode, int countryCode) {
        try {
            // Any exception from put is swallowed, and the region is then left without a calling
            // code.
            countryCodes.put(regionCode, countryCode);
        } catch (Exception e) {
        }
    }

    public static int getCountryCode(String country) {
        CountryCodeUtil instance = CountryCodeUtil.instance;
        if (instance == null) {
            return 0;
        }

        String regionCode = instance.findRegionCode(country);
        // An unknown country name resolves to DEFAULT_REGION_CODE, so that region's calling code
        // is returned rather than 0.
        return instance.lookupCountryCode(regionCode);
    }

    public static int getCountryCodeFromRegionCode(String regionCode) {
        CountryCodeUtil instance = CountryCodeUtil.instance;
        if (instance == null) {
            return 0;
        }

        return instance.lookupCountryCode(regionCode);
    }

    public static String getCountryName(String regionCode) {
        CountryCodeUtil instance = CountryCodeUtil.instance;
        if (instance == null) {
            return "";
        }

        return instance.lookupCountryName(regionCode);
    }

    public static List<String> getCountryNames() {
        CountryCodeUtil instance = CountryCodeUtil.instance;
        if (instance == null) {
            return new ArrayList<>();
        }

        return instance.getSortedCountryNames();
    }

    public static String getRegionCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country ISO is tried first, then the default locale's country. The result is
        // empty when both are empty.
        String regionCode = tm.getNetworkCountryIso();
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = locale.getCountry();
        }

        return regionCode.toUpperCase(Locale.ROOT);
    }

    public static String getRegionCode(String countryName) {
        CountryCodeUtil instance = CountryCodeUtil.instance;
        if (instance == null) {
            return "";
        }

        return instance.findRegionCode(countryName);
    }

    public static String getSimRegionCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Works like getRegionCode(Context) but reads the SIM, so the result can differ from the
        // network region when roaming.
        String regionCode = tm.getSimCountryIso();
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = locale.getCountry();
        }

        return regionCode.toUpperCase(Locale.ROOT);
    }

    private void putCountryName(String regionCode, String countryName) {
        try {
            countryNames.put(regionCode, countryName);
        } catch (Exception e) {
        }
    }

    private void sortCountryNames(List<String> countryList) {
        Collections.sort(countryList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // String.compareTo orders by UTF-16 code unit, not by locale collation. Uppercase
                // therefore sorts before lowercase, and "Åland Islands" comes after "Zimbabwe".
                return o1.compareTo(o2);
            }
        });
    }

    public static void init() {
        if (instance == null) {
            // The constructor loads every country, so the first call does the full load.
            instance = new CountryCodeUtil();
        }
    }

    public static CountryCodeUtil instance() {
        if (instance == null) {
            instance = new CountryCodeUtil();
        }

        return instance;
    }

    public static void uninit() {
        if (instance != null) {
            // The maps are cleared before the reference is dropped; the next init or instance()
            // reloads everything.
            instance.clearMaps();
            instance = null;
        }
    }

    public String findRegionCode(int countryCode) {
        if (countryCodes == null) {
            return DEFAULT_REGION_CODE;
        }

        // HashMap order is unspecified. When several regions share a calling code such as 1, which
        // one is returned is not fixed. Keys that have no name are skipped.
        for (String key : countryCodes.keySet()) {
            if (countryNames.containsKey(key)) {
                // The stored Integer is unboxed, so this compares values rather than references.
                if (countryCodes.get(key) == countryCode) {
                    return key;
                }
            }
        }

        return DEFAULT_REGION_CODE;
    }

    public String findRegionCode(String countryName) {
        String result = DEFAULT_REGION_CODE;
        if (countryNames == null) {
            return DEFAULT_REGION_CODE;
        }

        for (String key : countryNames.keySet()) {
            if (countryNames.containsKey(key)) {
                String name = countryNames.get(key);
                try {
                    // This is an exact, case-sensitive match against the display name. A null
                    // stored name throws, the exception is caught, and the scan goes on.
                    if (name.equals(countryName)) {
                        return key;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public String getCombineKey(String countryName, int countryCode) {
        // For example, ("Canada", 1) gives "Canada (+1)".
        return countryName + " (+" + countryCode + ")";
    }

    public void loadCountries() {
        clearMaps();
        String[] regionCodes = Locale.getISOCountries();
        if (regionCodes == null || regionCodes.length == 0) {
            loadFallback();
            return;
        }

        for (int i = 0; i < regionCodes.length; i++) {
            // getDisplayCountry() renders the name in the default display locale, so the language
            // passed here does not change it.
            Locale locale = new Locale(getDeviceLanguage(), regionCodes[i]);

            putCountryName(regionCodes[i], locale.getDisplayCountry());
            // Regions that libphonenumber does not know are stored with code 0.
            putCountryCode(regionCodes[i], lookupCountryCode(regionCodes[i]));
        }
    }
}
