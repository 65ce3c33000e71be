/*
 * Parses, normalises and formats phone numbers with libphonenumber, taking a default region from
 * the device. getRegionCode supplies that region from the network country ISO, falling back to the
 * default locale's country, upper-cased. Most formatters pass it, or a caller-given country, to
 * PhoneNumberUtil.parse and then format as NATIONAL, INTERNATIONAL or E164. Parse failures are
 * printed and the input is returned unchanged, while region lookups fall back to "KR".
 * getCallingPhoneNumber and getFormatPhoneNumber chain these helpers, comparing the number's
 * region with the device's to choose a national or international form.
 */
package net.brabevel.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import net.brabevel.oitalk.App;

public class PhoneNumberUtils {

    /**
     * Compares the device region with the region of the number parsed without a default region.
     * getRegionCodeForNumber returns "KR" when that parse fails, so a national number without '+'
     * matches only a KR device.
     */
    private static boolean isSameRegion(Context context, String e164PhoneNumber) {
        String simNational = getRegionCode(context);
        String phoneNumberNational = getRegionCodeForNumber(e164PhoneNumber, "");

        return simNational.equals(phoneNumberNational);
    }

    /**
     * Unlike isSameRegion, parses with the device region as the default, so national numbers
     * resolve to the device's own region. Any exception counts as a match (true), which sends
     * getCallingPhoneNumber down the national path.
     */
    private static boolean isSameRegionSafely(Context context, String e164PhoneNumber) {
        try {
            final String phoneNumberNation = getRegionCodeForNumber(e164PhoneNumber, getRegionCode(context));
            final String simNation = getRegionCode(context);

            return simNation.toUpperCase(getLocale()).equals(phoneNumberNation.toUpperCase(getLocale()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Upper-cases the region with the default locale and returns its country calling code; for
     * example "kr" gives 82, and libphonenumber returns 0 for an unknown region.
     */
    public static int findCountryCode(@NonNull String country) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        int countryCode = phoneNumberUtil.getCountryCodeForRegion(country.toUpperCase(getLocale()));
        return countryCode;
    }

    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number))
            return "";

        // On API 21 and up the platform formatter gets the device region from getRegionCode; older
        // levels use the single-argument overload with no region.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? formatNumberAfterLollipop(number) : formatNumberBeforeLollipop(number);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private static String formatNumberAfterLollipop(String number) {
        Context mContext = App.context();
        String simCountryIsoCode = getRegionCode(mContext);
        return android.telephony.PhoneNumberUtils.formatNumber(number, simCountryIsoCode);
    }

    private static String formatNumberBeforeLollipop(String number) {

        return android.telephony.PhoneNumberUtils.formatNumber(number);
    }

    public static String formattedNationalPhoneNumber(Context mContext, @NonNull String phoneNumber) {
        if (Utils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // The number's own region wins when it carries a country code; otherwise it resolves to
        // the device region, which then also serves as the parse default.
        String nation = getRegionCodeForNumber(phoneNumber, getRegionCode(mContext));

        try {
            Phonenumber.PhoneNumber instance = phoneNumberUtil.parse(phoneNumber, nation);
            String res = phoneNumberUtil.format(instance, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return res;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String formattedNationalPhoneNumber(@NonNull String phoneNumber) {

        if (Utils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try {
            // Normalises to E164 first using the SIM nation, so the region is read from an
            // explicit country code; if that conversion fails, the raw number is passed on and may
            // resolve to "KR".
            String nation = getRegionCodeForNumber(formattedNumberE164(App.context(), phoneNumber));
            Phonenumber.PhoneNumber instance = phoneNumberUtil.parse(phoneNumber, nation);
            String res = phoneNumberUtil.format(instance, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return res;
        } catch (NumberParseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // region code가 Unknown이어서 구문분석할 수가 없는 경우 예외가 발생한다.
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String formattedNationalPhoneNumber(@NonNull String phoneNumber, @NonNull String country) {
        if (Utils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try {
            // An empty country falls back to the default locale's country as the parse default
            // before the region is derived from the number.
            String nation = getRegionCodeForNumber(phoneNumber, Utils.isEmpty(country) ? getLocale().getCountry() : country);
            Phonenumber.PhoneNumber instance = phoneNumberUtil.parse(phoneNumber, nation);
            String res = phoneNumberUtil.format(instance, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            return res;
        } catch (NumberParseException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // region code가 Unknown이어서 구문분석할 수가 없는 경우 예외가 발생한다.
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String formattedNumberE164(@NonNull Context mContext, @NonNull String phoneNumber) {
        return formattedNumberE164(mContext, phoneNumber, "");
    }

    public static String formattedNumberE164(@NonNull Context mContext, @NonNull String phoneNumber, @NonNull String country) {
        if (Utils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // A caller-given country overrides the SIM nation from DeviceUtil, and it only acts as the
        // default for numbers without a leading '+'. Example: "010-1234-5678" with "KR" gives
        // "+821012345678".
        String simCountryIso = Utils.isEmpty(country) ? DeviceUtil.getSimNation(mContext.getApplicationContext()) : country;


        try {
            Phonenumber.PhoneNumber instance = phoneNumberUtil.parse(phoneNumber, simCountryIso);

            String res = phoneNumberUtil.format(instance, PhoneNumberUtil.PhoneNumberFormat.E164);

            return res;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getCallingPhoneNumber(Context context, String phoneNumber) {
        // Chooses the dialable form: the same region gives national digits, otherwise
        // international digits. For example, "+821012345678" becomes "01012345678" on a KR device
        // and "821012345678" on a US device.
        boolean isSameRegion = isSameRegionSafely(context, phoneNumber);

        String simCountryIso = getRegionCode(context);

        return isSameRegion ? toNationalNumber(phoneNumber, simCountryIso) : toInterNationalNumber(phoneNumber, simCountryIso);
    }

    /**
     * Unlike findCountryCode, passes the region as given without upper-casing, and maps an
     * IllegalStateException to 0.
     */
    public static int getCountryCodeForRegion(@NonNull String country) {
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            return phoneNumberUtil.getCountryCodeForRegion(country);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public static String getCountryCodeFromPhoneNumber(String phoneNumber) {
        // Parses without a default region, so only '+'-prefixed numbers resolve; others fall back
        // to "KR" inside getRegionCodeForNumber. A non-positive code from CountryCodeUtil yields
        // an empty string.
        int countryCode = CountryCodeUtil.getCountryCodeFromRegionCode(getRegionCodeForNumber(phoneNumber, ""));

        return countryCode > 0 ? "+" + countryCode : "";
    }

    public static String getDisplayPhoneNumber(String phoneNumber) {
        String phoneNumber_e164 = "";
        Context context = App.context();

        // Passes an empty profile number, so the three-argument overload skips parsing and returns
        // phoneNumber unchanged; null becomes an empty string.
        String format = getDisplayPhoneNumber(phoneNumber, phoneNumber_e164, getRegionCode(context));
        return TextUtils.isEmpty(format) ? "" : format;
    }

    public static String getDisplayPhoneNumber(String phoneNumber,String profilePhoneNumber,String myCountry) {
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        int myCode = util.getCountryCodeForRegion(myCountry.toUpperCase(getLocale()));

        try {
            // Formatting applies only when phoneNumber holds no ASCII letter and a profile number
            // exists. The profile number is parsed with the fixed region "001" and, if valid,
            // shown NATIONAL when its country code equals myCountry's, otherwise INTERNATIONAL.
            // Every other case returns phoneNumber as given.
            if(!isAlphabat(phoneNumber)&&!TextUtils.isEmpty(profilePhoneNumber)) {
                final Phonenumber.PhoneNumber proto = util.parse(profilePhoneNumber,"001");
                if(util.isValidNumber(proto)){
                    if(proto.getCountryCode() == myCode){
                        return util.format(proto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                    }else {
                        return util.format(proto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    }

                }
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getDisplayPhoneNumberFormatNational(String phoneNumber,String profilePhoneNumber,String myCountry) {
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

        try {

             // Parses profilePhoneNumber, not phoneNumber, using myCountry or the device region as
             // the default; phoneNumber is returned only when formatting yields empty text or
             // parsing fails.
             String res = util.format(util.parse(profilePhoneNumber, TextUtils.isEmpty(myCountry) ? getRegionCode(App.context()) : myCountry), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
             return !TextUtils.isEmpty(res) ? res : phoneNumber;

        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getFormatPhoneNumber(Context context, String myCountry, String phoneNumber) {
        if (TextUtils.isEmpty(myCountry)) {
            return "";
        }

        String phoneNumberNational = getRegionCode(context);
        // myCountry is passed in the number position here and to getDisplayPhoneNumber;
        // phoneNumber fills the profile slot and the device region is the home country.
        phoneNumber = TextUtils.isEmpty(phoneNumber) ? getPhoneNumberE164(myCountry, phoneNumberNational) : phoneNumber;
        String formatPhoneNumber = PhoneNumberUtils.getDisplayPhoneNumber(myCountry, phoneNumber, phoneNumberNational);

        // When the result still contains an ASCII letter and the number's region equals the device
        // region, the country-code prefix text is removed from it.
        if (isAlphabat(formatPhoneNumber) && isSameRegion(context, phoneNumber))
            return stripCountryCode(formatPhoneNumber, phoneNumber);

        return formatPhoneNumber;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }


    /**
     * Parses with currentRegion as the default and returns E164, such as "+821012345678". An empty
     * input gives "" and an unparseable one is returned unchanged.
     */
    public static String getPhoneNumberE164(String phoneNumber, String currentRegion) {

        if (TextUtils.isEmpty(phoneNumber))
            return "";

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumberUtil.PhoneNumberFormat format = PhoneNumberUtil.PhoneNumberFormat.E164;
        try {
            Phonenumber.PhoneNumber countryNumberProto = phoneNumberUtil.parse(phoneNumber, currentRegion);
            String number = phoneNumberUtil.format(countryNumberProto, format);

            return number;

        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return phoneNumber;
    }

    public static String getRegionCode(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country ISO is used, or the default locale's country when it is empty; the
        // result is upper-cased, so "kr" becomes "KR".
        String simCountryIso = tm.getNetworkCountryIso();

        simCountryIso = TextUtils.isEmpty(simCountryIso) ? getLocale().getCountry() : simCountryIso;

        return simCountryIso.toUpperCase(getLocale());
    }

    /**
     * Parses with an empty default region, so numbers lacking '+' and a country code fail and give
     * "KR". A parsed code with no known region falls back to the default locale's country.
     */
    public static String getRegionCodeForNumber(String phoneNumber) {
        final PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
        if (!Utils.isEmpty(phoneNumber)) {
            try {

                Phonenumber.PhoneNumber instance = mPhoneNumberUtil.parse(phoneNumber, "");
                String nation = mPhoneNumberUtil.getRegionCodeForCountryCode(instance.getCountryCode());

                //전화번호의 국가코드가 혹시 존재하지 않는다면 단말기에 설정되어있는 locale값을 리용한다.
                return Utils.isEmpty(nation)? getLocale().getCountry() : nation;
            } catch (NumberParseException e) {
                e.printStackTrace();
                return "KR";
            } catch (IllegalStateException e) {
                // region code가 Unknown이어서 구문분석할 수가 없는 경우 예외가 발생한다.
                e.printStackTrace();
                return "KR";
            }
        } else {
            return "KR";
        }
    }

    public static String getRegionCodeForNumber(String phoneNumber, String regionCode) {

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        // Same rules as the one-argument overload, but regionCode lets national numbers resolve;
        // an empty number or a parse failure gives "KR".
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                Phonenumber.PhoneNumber phoneNumProto = phoneNumberUtil.parse(phoneNumber, regionCode);
                int mCountryCode = phoneNumProto.getCountryCode();
                String nation = phoneNumberUtil.getRegionCodeForCountryCode(mCountryCode);

                return TextUtils.isEmpty(nation)? getLocale().getCountry() : nation;

            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        } else {
            return "KR";
        }
        return "KR";
    }

    /**
     * True when any character is an ASCII letter a-z or A-Z; digits, symbols and non-ASCII letters
     * are skipped, and empty or null input gives false.
     */
    public static boolean isAlphabat(String msg) {
        if (TextUtils.isEmpty(msg))
            return false;

        char[] arr = msg.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            try {
                if (arr[i] < 97 || arr[i] > 122)
                    if (arr[i] < 65 || arr[i] > 90)
                        continue;

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String phoneNumber,String pattern) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // Converts to E164 with pattern as the default region, then reparses and validates. An
            // unparseable input is returned raw by getPhoneNumberE164, fails again here and gives
            // false.
            Phonenumber.PhoneNumber phoneNumProto = phoneNumberUtil.parse(getPhoneNumberE164(phoneNumber,pattern), pattern);
            return PhoneNumberUtil.getInstance().isValidNumber(phoneNumProto);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String stripCountryCode(String phoneNumber, String e164PhoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return "";

        String countryCode = getCountryCodeFromPhoneNumber(e164PhoneNumber);
        // Removes every occurrence of the "+code" text, so "+82 10-1234-5678" becomes
        // "10-1234-5678". When the code is empty, contains is true and replacing "" changes
        // nothing except the trim.
        if (phoneNumber.contains(countryCode)) {
            phoneNumber = phoneNumber.replace(countryCode, "").trim();
        }

        return phoneNumber;
    }

    public static String toInterNationalNumber(String phoneNumber, String currentRegion) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try {
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber, currentRegion);
            // Formats as INTERNATIONAL, then strips every non-digit, giving the country code plus
            // the subscriber digits without '+'.
            return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replaceAll("\\D+", "");

        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String toNationalNumber(String phoneNumber, String currentRegion) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String revalPhone = phoneNumber;
        try {
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(revalPhone, currentRegion);
            // Formats as NATIONAL, then keeps only digits, so the trunk prefix stays, as in
            // "01012345678" for KR; on parse failure the input is returned unchanged.
            return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL).replaceAll("\\D+", "");

        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }
}
