/*
 * A static registry of emoticon tags, held in three tables. The first maps built-in basic tags in
 * three languages to small and large drawable ids. The second groups extended pack tags by the
 * text before their first underscore. The third maps downloaded tags to image URLs. The static
 * block fills the basic and extended tables once, when the class loads. downloadUrls and
 * invalidTagSet start empty; they are filled from DBManager and EmoticonDB lookups and emptied by
 * the clear methods. Queries such as isExist, getUrl and isDownloadTag check memory first and fall
 * back to the database for download tags, caching any hit.
 */
package net.brabevel.oitalk.keyboard.emoticon;

import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.database.EmoticonDB;

public class EmoticonTags {
    public static final String KO = "ko";
    public static final String EN = "en";
    public static final String JA = "ja";

    /**
     * Rows 0 to 2 are the basic set in languageCodes order (ko, en, ja). loadBasicTags pairs each
     * of those rows column by column with basicTagNames and basicIconResIds, so all of them must
     * keep the same order. Every later row is an extended pack, and its pack key is taken from its
     * first tag alone.
     */
    private static final String[][] emoticonTagGroups = {
            {
                    "(미소)", "(행복)", "(부끄)", "(눈물)", "(당황)", "(어색)", "(의욕)",
                    "(짜증)", "(하트)", "(브이)", "(오케이)", "(최고)", "(커피)", "(맥주)",
                    "(소주)", "(축하)", "(선물)", "(케익)", "(비)", "(눈)", "(근조)",
                    "(입술)", "(담배)", "(꽃다발)", "(영화티켓)", "(19금)", "(트리)", "(금연)"
            }
            , {
                    "(smile)", "(happiness)", "(ashamed)", "(tears)", "(flustration)", "(awkward)", "(morale)",
                    "(annoyance)", "(heart)", "(v)", "(okay)", "(best)", "(coffee)", "(beer)",
                    "(soju)", "(celebration)", "(present)", "(cake)", "(rain)", "(snow)", "(condolences)",
                    "(lips)", "(cigarette)", "(bouquet)", "(movie ticket)", "(adult)", "(christmas tree)", "(no smoking)"
            }
            , {
                    "(スマイル)", "(しあわせ)", "(はずかしい)", "(なみだ)", "(ろうばい)",
                    "(きづまり)", "(いよく)", "(かんのむし)", "(ハート)", "(ブイ)", "(オーケー)",
                    "(さいこう)", "(コーヒー)", "(ビール)", "(しょうしゅ)", "(しゅくが)",
                    "(プレゼント)", "(ケーキ)", "(あめ)", "(ゆき)", "(とむらう)",
                    "(くちびる)", "(タバコ)", "(ブーケ)", "(ムービーチケット)", "(アダルト)",
                    "(ツリー)", "(きんえん)"
            }
            , {
                    "(oi_smile)", "(oi_smiling)", "(oi_wink)", "(oi_happiness)", "(oi_fallfor)",
                    "(oi_pooingpooing)", "(oi_tears)", "(oi_flustration)", "(oi_ashamed)", "(oi_curious)",
                    "(oi_embarrassed)", "(oi_scream)", "(oi_kia)", "(oi_haha)", "(oi_teaseya)",
                    "(oi_goodnight)", "(oi_fright)", "(oi_pain)", "(oi_suddenly)", "(oi_sleep)",
                    "(oi_horror)", "(oi_anxiety)", "(oi_devil)", "(oi_hooray)", "(oi_chit)",
                    "(oi_giddily)", "(oi_frustration)", "(oi_sulk)", "(oi_oh)", "(oi_fainting)"
            }
            , {
                    "(cat_01)", "(cat_02)", "(cat_03)", "(cat_04)", "(cat_05)", "(cat_06)",
                    "(cat_07)", "(cat_08)", "(cat_09)", "(cat_10)", "(cat_11)", "(cat_12)",
                    "(cat_13)", "(cat_14)", "(cat_15)", "(cat_16)", "(cat_17)", "(cat_18)",
                    "(cat_19)", "(cat_20)", "(cat_21)", "(cat_22)", "(cat_23)", "(cat_24)"
            }
            , {
                    "(kuk_hi)", "(kuk_flying)", "(kuk_trandition)", "(kuk_fighting)", "(kuk_dance)",
                    "(kuk_hand)", "(kuk_flag)", "(kuk_old)", "(kuk_space)", "(kuk_student)",
                    "(kuk_glasses)", "(kuk_hat)"
            }
            , {
                    "(shk_hooray)", "(shk_hi)", "(shk_laugh)", "(shk_ok)", "(shk_goodness)",
                    "(shk_best)", "(shk_heartracing)", "(shk_shy)", "(shk_why)", "(shk_tired)",
                    "(shk_sad)", "(shk_angry)"
            }
            , {
                    "(jhc_angry)", "(jhc_best)", "(jhc_goodness)", "(jhc_heartracing)", "(jhc_hi)",
                    "(jhc_laugh)", "(jhc_ok)", "(jhc_sad)", "(jhc_shy)", "(jhc_thanku)",
                    "(jhc_tired)", "(jhc_why)"
            }
            , {
                    "(jcat_01)", "(jcat_02)", "(jcat_03)", "(jcat_04)", "(jcat_05)", "(jcat_06)",
                    "(jcat_07)", "(jcat_08)", "(jcat_09)", "(jcat_10)", "(jcat_11)", "(jcat_12)",
                    "(jcat_13)", "(jcat_14)", "(jcat_15)", "(jcat_16)", "(jcat_17)", "(jcat_18)",
                    "(jcat_19)", "(jcat_20)", "(jcat_21)", "(jcat_22)", "(jcat_23)", "(jcat_24)"
            }
            , {
                    "(trend_01)", "(trend_02)", "(trend_03)", "(trend_04)",
                    "(trend_05)", "(trend_06)", "(trend_07)", "(trend_08)",
                    "(trend_09)", "(trend_10)"
            }
            , {
                    "(calli_01)", "(calli_02)", "(calli_03)", "(calli_04)",
                    "(calli_05)", "(calli_06)", "(calli_07)", "(calli_08)",
                    "(calli_09)", "(calli_10)", "(calli_11)", "(calli_12)",
                    "(calli_13)", "(calli_14)"
            }
            , {
                    "(raccoon_01)", "(raccoon_02)", "(raccoon_03)", "(raccoon_04)",
                    "(raccoon_05)", "(raccoon_06)", "(raccoon_07)", "(raccoon_08)",
                    "(raccoon_09)", "(raccoon_10)", "(raccoon_11)", "(raccoon_12)",
                    "(raccoon_13)", "(raccoon_14)", "(raccoon_15)", "(raccoon_16)",
                    "(raccoon_17)", "(raccoon_18)", "(raccoon_19)", "(raccoon_20)",
                    "(raccoon_21)", "(raccoon_22)", "(raccoon_23)", "(raccoon_24)"
            }
    };

    /**
     * Spaces are removed when these names are stored, so "movie ticket" is looked up as
     * "movieticket".
     */
    private static final String[] basicTagNames = {
            "smile", "happiness", "ashamed", "tears", "flustration", "awkward", "morale",
            "annoyance", "heart", "v", "okay", "best", "coffee", "beer",
            "soju", "celebration", "present", "cake", "rain", "snow", "condolences",
            "lips", "cigarette", "bouquet", "movie ticket", "adult", "christmas tree", "no smoking"
    };

    /**
     * 0 - small, 1 - large
     */
    private static final int[][] basicIconResIds = {
            {
                    R.drawable.emoti_smile_s, R.drawable.emoti_happiness_s, R.drawable.emoti_ashamed_s,
                    R.drawable.emoti_tears_s, R.drawable.emoti_flustration_s, R.drawable.emoti_awkward_s,
                    R.drawable.emoti_morale_s, R.drawable.emoti_annoyance_s, R.drawable.emoti_heart_s, R.drawable.emoti_v_s,
                    R.drawable.emoti_okay_s, R.drawable.emoti_best_s, R.drawable.emoti_coffee_s, R.drawable.emoti_beer_s,
                    R.drawable.emoti_soju_s, R.drawable.emoti_celebration_s, R.drawable.emoti_present_s,
                    R.drawable.emoti_cake_s, R.drawable.emoti_rain_s, R.drawable.emoti_snow_s, R.drawable.emoti_condolences_s,
                    R.drawable.emoti_lips_s, R.drawable.emoti_cigarette_s, R.drawable.emoti_bouquet_s,
                    R.drawable.emoti_movieticket_s, R.drawable.emoti_adult_s, R.drawable.emoti_christmastree_s,
                    R.drawable.emoti_nosmoking_s
            }
            , {
                    R.drawable.emoti_smile_l, R.drawable.emoti_happiness_l, R.drawable.emoti_ashamed_l,
                    R.drawable.emoti_tears_l, R.drawable.emoti_flustration_l, R.drawable.emoti_awkward_l,
                    R.drawable.emoti_morale_l, R.drawable.emoti_annoyance_l, R.drawable.emoti_heart_l, R.drawable.emoti_v_l,
                    R.drawable.emoti_okay_l, R.drawable.emoti_best_l, R.drawable.emoti_coffee_l, R.drawable.emoti_beer_l,
                    R.drawable.emoti_soju_l, R.drawable.emoti_celebration_l, R.drawable.emoti_present_l,
                    R.drawable.emoti_cake_l, R.drawable.emoti_rain_l, R.drawable.emoti_snow_l, R.drawable.emoti_condolences_l,
                    R.drawable.emoti_lips_l, R.drawable.emoti_cigarette_l, R.drawable.emoti_bouquet_l,
                    R.drawable.emoti_movieticket_l, R.drawable.emoti_adult_l, R.drawable.emoti_christmastree_l,
                    R.drawable.emoti_nosmoking_l
            }
    };
    /**
     * Index i selects row i of emoticonTagGroups. This array's length is also the first row that
     * loadExtendTags treats as a pack.
     */
    private static final String[] languageCodes = {
            KO, EN, JA
    };
    /**
     * Maps each basic tag in any language to the English name without spaces. For example, both
     * "(미소)" and "(smile)" map to "smile".
     */
    private static final Map<String, String> basicTagLookup = new LinkedHashMap<>();

    /**
     * key: emoticon tag, value: 0 - small icon, 1 - large icon
     */
    public static final Map<String, SparseIntArray> smBasicEmoticons = new HashMap<>();

    /**
     * Maps a pack name to its tags, each paired with the tag minus its parentheses. Both maps keep
     * insertion order, so getTags lists a pack's tags in table order.
     */
    private static final Map<String, Map<String, String>> extendTagGroups = new LinkedHashMap<>();
    /**
     * Maps a tag to its xh_url. Entries come from addDownloadEmoticon, directly or through
     * database lookups.
     */
    private static final Map<String, String> downloadUrls = new HashMap<>();

    /**
     * Used as a set, with each tag as both key and value. Only tags that EmoticonDB reported as
     * invalid are stored here.
     */
    private static final Map<String, String> invalidTagSet = new HashMap<>();

    static {
        // Static initializers run in textual order, so the arrays above are already filled when
        // these loaders read them.
        loadBasicTags();
        loadExtendTags();
    }

    private static int languageIndexOf(String language) {
        for (int i=0; i<languageCodes.length; ++i) {
            if (languageCodes[i].equals(language)) {
                return i;
            }
        }

        // Any code not listed, including null, falls back to index 1, the English row. Null is
        // safe here because equals is called on the array element.
        return 1;
    }

    public static void addDonwloads(List<Emoticon> emoticons) {
        // A null or empty list adds nothing and leaves the existing entries unchanged.
        if ( ( emoticons == null || emoticons.isEmpty() ) ) {
            return;
        }

        for ( Emoticon emoticon : emoticons ) {
            addDownloadEmoticon(emoticon.tag, emoticon.xh_url);
        }
    }

    public static void addDownloadEmoticon(String tag, String url) {
        // Entries with an empty tag or URL are skipped. A later call for the same tag replaces its
        // URL.
        if ( ( TextUtils.isEmpty(tag) || TextUtils.isEmpty(url) ) ) {
            return;
        }

        downloadUrls.put(tag, url);
    }

    private static void loadBasicTags() {
        for (int i=0; i<languageCodes.length; ++i) {
            for (int j=0; j<emoticonTagGroups[i].length; ++j) {
                String tag = emoticonTagGroups[i][j];
                // Column j gives the English name for row i, so "(ハート)" in row 2, column 8 maps to
                // "heart".
                String basicTagName = basicTagNames[j].replaceAll(" ", "");

                basicTagLookup.put(tag, basicTagName);

                if (!smBasicEmoticons.containsKey(tag)) {
                    smBasicEmoticons.put(tag, new SparseIntArray());
                }

                SparseIntArray icons = smBasicEmoticons.get(tag);
                // Key 0 holds the small drawable id and key 1 the large one; findBasicIconResByTag
                // reads them by these keys.
                icons.append(0, basicIconResIds[0][j]);
                icons.append(1, basicIconResIds[1][j]);
            }
        }
    }

    private static void loadExtendTags() {
        // Starts at the first row after the language rows. The pack name comes from the row's
        // first tag: "(oi_smile)" gives "oi" and "(jcat_01)" gives "jcat". Two rows with the same
        // prefix would merge into one map.
        for (int i=languageCodes.length; i<emoticonTagGroups.length; ++i) {
            String packName = packNameOf(emoticonTagGroups[i][0]);
            if (!TextUtils.isEmpty(packName)) {
                if (!extendTagGroups.containsKey(packName)) {
                    extendTagGroups.put(packName, new LinkedHashMap<String, String>());
                }

                Map<String, String> tags = extendTagGroups.get(packName);
                for (int j=0; j<emoticonTagGroups[i].length; ++j) {
                    // Each value is the tag without parentheses; for example, "(kuk_hi)" is stored
                    // with "kuk_hi". getExtendTagName returns this value.
                    tags.put(emoticonTagGroups[i][j], stripBrackets(emoticonTagGroups[i][j]));
                }
            }
        }
    }

    public static void clearDowonloadEmoticonTags() {
        downloadUrls.clear();
    }

    public static void clearInvalidTags() {
        invalidTagSet.clear();
    }

    private static String packNameOf(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }

        String filtered = stripBrackets(tag);
        // "(trend_01)" becomes "trend_01", which splits to "trend". A tag with no underscore, such
        // as "(smile)", returns its full stripped text, "smile".
        String[] splited = filtered.split("_");

        return splited != null ? splited[0] : "";
    }

    private static String stripBrackets(String tag) {
        // Removes every parenthesis in the string, not only those at the ends.
        return tag.replace("(", "").replace(")", "");
    }

    public static Integer findBasicIconResByTag(String tag, boolean large) {
        SparseIntArray iconSet = smBasicEmoticons.get(tag);
        // An unknown tag returns -1. For a known tag, large selects key 1 and otherwise key 0.
        return iconSet != null ? iconSet.get(large ? 1 : 0) : -1;
    }

    public static Emoticon findDownloadEmoticon(String tag) {
        Emoticon emoticon = DBManager.getInstance().getEmoticon(tag);
        if (emoticon == null) {
            return null;
        }

        // A database hit is cached so that later getUrl and isDownloadTag calls skip the query.
        // The hit is only cached when both the tag and the URL are non-empty.
        addDownloadEmoticon(emoticon.tag, emoticon.xh_url);

        return emoticon;
    }

    public static String getBasicTagName(String tag) {
        String name =  basicTagLookup.get(tag);
        return ( name == null ) ? "" : name;
    }

    /**
     * The pack name is given by the caller, not taken from the tag. A tag looked up under a
     * different pack yields "".
     */
    public static String getExtendTagName(String packName, String tag) {
        Map<String, String> tags = getExtendTags(packName);

        if (tags == null || tags.isEmpty()) {
            return "";
        }

        String name = tags.get(tag);
        return ( name == null ) ? "" : name;
    }

    public static Map<String, String> getExtendTags(String packName) {
        return extendTagGroups.get(packName);
    }

    public static String getPackName(String tag) {
        return packNameOf(tag);
    }

    public static List<String> getTags(String group, String language) {
        List<String> names = new ArrayList<>();

        // group must not be null, since equals is called on it. "basic" returns the row for the
        // given language, and an unknown language gets the English row.
        if (group.equals("basic")) {
            int index = languageIndexOf(language);

            for (int i=0; i<emoticonTagGroups[index].length; ++i) {
                names.add(emoticonTagGroups[index][i]);
            }

            return names;
        }

        // Any other group is treated as a pack name. An unknown pack gives an empty list rather
        // than null.
        Map<String, String> tags = getExtendTags(group);

        if (tags != null && !tags.isEmpty()) {
            for (String key : tags.keySet()) {
                names.add(key);
            }
        }

        return names;
    }

    public static String getUrl(String emoticonUrl) {
        // The argument is first used as a key into downloadUrls. On a miss, findDownloadEmoticon
        // queries the database and caches the result. If nothing is found the method returns "".
        String packUrl = downloadUrls.get(emoticonUrl);
        if (!TextUtils.isEmpty(packUrl)) {
            return packUrl;
        }

        Emoticon emoticon = findDownloadEmoticon(emoticonUrl);
        return emoticon != null ? emoticon.xh_url : "";
    }

    public static boolean isBasicTag(String tag) {
        return basicTagLookup.containsKey(tag);
    }

    public static boolean isDelete(String url) {
        // True only for the exact string "del". A null argument gives false because equals is
        // called on the literal.
        return "del".equals(url);
    }

    public static boolean isDownloadTag(String tag) {
        // The in-memory table is checked first. The database is queried only on a miss, and a hit
        // is added to the table.
        return downloadUrls.containsKey(tag) || findDownloadEmoticon(tag) != null;
    }

    public static boolean isExist(String tag) {
        // The two in-memory checks run before isDownloadTag, which is the only one that may query
        // the database.
        return isBasicTag(tag) || isExtendTag(tag) || isDownloadTag(tag);
    }

    public static boolean isExtendTag(String tag) {
        // The pack is taken from the tag's own prefix, so "(shk_hi)" is looked up in pack "shk".
        // "(smile)" gives pack "smile", which has no group, so the result is false.
        Map<String, String> tags = getExtendTags(packNameOf(tag));
        if (tags == null || tags.isEmpty()) {
            return false;
        }

        return tags.containsKey(tag);
    }

    public static boolean isInvalidTag(String tag) {
        // Only positive results are cached, so a tag that is not invalid queries EmoticonDB again
        // on every call.
        if (invalidTagSet.containsKey(tag)) {
            return true;
        }

        boolean exist = EmoticonDB.getInstance().isExistInvalid(tag);
        if (exist) {
            invalidTagSet.put(tag, tag);
        }

        return exist;
    }

    public static void loadDownloadEmoticonsFromDB() {
        // The table is cleared first so that it mirrors the database contents. Null rows are
        // skipped, and addDownloadEmoticon drops rows with an empty tag or URL.
        clearDowonloadEmoticonTags();

        List<Emoticon> emoticons = DBManager.getInstance().getEmoticons();
        if (emoticons == null || emoticons.isEmpty()) {
            return;
        }

        for (Emoticon emoticon : emoticons) {
            if (emoticon == null) {
                continue;
            }

            addDownloadEmoticon(emoticon.tag, emoticon.xh_url);
        }
    }
}
