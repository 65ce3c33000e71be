/*
 * Maps each ISO region's display name to its uppercase region code inside a lazily created
 * singleton. From that map it serves an ordered list of names and lookups by name. The map stays
 * empty until init or refresh runs, so earlier lookups return null and getDisplayCountries returns
 * an empty list.
 */
package net.brabevel.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.brabevel.common.Debug;

public class CountryCodes {
    public static final String REGION_CODE_KR = "KR";
    public static final String REGION_CODE_JP = "JP";
    public static final String REGION_CODE_DEF = REGION_CODE_KR;

    /**
     * Maps display name to region code. If two regions share a display name, the one later in the
     * ISO list wins.
     */
    private Map<String, String> regionByName = new ConcurrentHashMap<>();

    private static int compareStrings(String str1, String str2) {
        return str1.compareTo(str2);
    }

    private void loadRegionCodes() {
        Debug.beginTimeTracking("@@@@@@ Country Codes");

        String[] regionCodes = Locale.getISOCountries();
        if (regionCodes != null) {
            for (String regionCode : regionCodes) {
                String name = getDisplayCountry(regionCode);
                if (Utils.isEmpty(name)) {
                    continue;
                }

                regionByName.put(name, regionCode.toUpperCase());
            }
        }

        Debug.endTimeTracking("@@@@@@ Country Codes");
    }

    private void sortNames(List<String> names) {
        Collections.sort(names, (o1, o2) -> compareStrings(o1, o2));
    }

    private static class InstanceHolder {
        /**
         * The instance is created on the first getInstance call, and class initialization makes
         * that creation happen once.
         */
        private static final CountryCodes instance = new CountryCodes();
    }

    public static CountryCodes getInstance() {
        return InstanceHolder.instance;
    }

    public void clear() {
        regionByName.clear();
    }

    public int getCountryCode(String countryName) {
        // An unknown name makes getRegionCode return null, and that null is passed on unchanged.
        return PhoneNumberUtils.getCountryCodeForRegion(getRegionCode(countryName));
    }

    public List<String> getDisplayCountries() {
        List<String> list = new ArrayList<>();
        if (regionByName.isEmpty()) {
            return list;
        }

        Debug.beginTimeTracking("#### getDisplayCountries");

        String koreaName = "";
        String japanName = "";

        // Unlike CountryCodeUtil, Korea ends up first and Japan second here, because Japan is
        // inserted at index 0 before Korea.
        for (String country : regionByName.keySet()) {
            String regionCode = getRegionCode(country);
            if (REGION_CODE_KR.equals(regionCode)) {
                koreaName = country;
            } else if (REGION_CODE_JP.equals(regionCode)) {
                japanName = country;
            } else {
                list.add(country);
            }
        }

        sortNames(list);

        if (!Utils.isEmpty(japanName)) {
            list.add(0, japanName);
        }

        if (!Utils.isEmpty(koreaName)) {
            list.add(0, koreaName);
        }

        Debug.endTimeTracking("#### getDisplayCountries");
        return list;
    }

    public String getDisplayCountry(String alpha2) {
        if (alpha2 == null) {
            alpha2 = "";
        }

        // An empty language makes the name follow the default display locale. A null code is
        // turned into an empty one first, because Locale rejects null.
        Locale locale = new Locale("", alpha2);
        return locale.getDisplayCountry();
    }

    // display country name
    public String getRegionCode(String name) {
        // Returns null for unknown names, and a null name makes ConcurrentHashMap throw
        // NullPointerException.
        return regionByName.get(name);
    }

    public void init() {
        refresh();
    }

    public void refresh() {
        // Clearing first means names that are no longer produced, for example after a locale
        // change, do not linger.
        clear();
        loadRegionCodes();
    }
}
