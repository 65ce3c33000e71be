/*
 * Maps emoticon tag strings such as "(smile)" or "(cat_01)" to display names, icon resources,
 * picker layouts and database entries. packTags holds the basic tags in three language rows, in
 * the order of languages, followed by one row per extension pack. Basic tags are matched by
 * position, so the same index in each language row, in tagNames and in both iconResIds rows names
 * the same emoticon; all of these have 28 entries. Extension packs are found by the prefix before
 * "_" in their first tag, and lookups that miss the static tables fall back to EmoticonDB.
 */
package net.brabevel.oitalk.emoticon;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.api.model.Emoticon;
import net.brabevel.oitalk.database.EmoticonDB;

/**
 * 表情标签管理类
 */
public class EmoticonTags {
    /**
     * Marker that getBasicTags puts in the last cell of each picker row; isDelete tests for it.
     */
    public static final String DEL_TAG = "del";

    //支持的语言编码
    private static final String[] languages = {
            "ko",
            "en",
            "ja"
    };

    //支持的标签
    private static final String[][] packTags = {
            {//ko
                    "(미소)", "(행복)", "(부끄)", "(눈물)", "(당황)", "(어색)", "(의욕)", "(짜증)", "(하트)", "(브이)",
                    "(오케이)", "(최고)", "(커피)", "(맥주)", "(소주)", "(축하)", "(선물)", "(케익)",
                    "(비)", "(눈)", "(근조)", "(입술)", "(담배)", "(꽃다발)", "(영화티켓)", "(19금)",
                    "(트리)", "(금연)"},
            {//en
                    "(smile)", "(happiness)", "(ashamed)", "(tears)", "(flustration)", "(awkward)",
                    "(morale)", "(annoyance)", "(heart)", "(v)", "(okay)", "(best)", "(coffee)", "(beer)",
                    "(soju)", "(celebration)", "(present)", "(cake)", "(rain)", "(snow)", "(condolences)",
                    "(lips)", "(cigarette)", "(bouquet)", "(movie ticket)", "(adult)", "(christmas tree)",
                    "(no smoking)"},
            {//ja
                    "(スマイル)", "(しあわせ)", "(はずかしい)", "(なみだ)", "(ろうばい)", "(きづまり)",
                    "(いよく)", "(かんのむし)", "(ハート)", "(ブイ)", "(オーケー)", "(さいこう)", "(コーヒー)",
                    "(ビール)", "(しょうしゅ)", "(しゅくが)", "(プレゼント)", "(ケーキ)", "(あめ)", "(ゆき)",
                    "(とむらう)", "(くちびる)", "(タバコ)", "(ブーケ)", "(ムービーチケット)", "(アダルト)",
                    "(ツリー)", "(きんえん)"},
            {"(oi_smile)", "(oi_smiling)", "(oi_wink)", "(oi_happiness)", "(oi_fallfor)", "(oi_pooingpooing)",
                    "(oi_tears)", "(oi_flustration)", "(oi_ashamed)", "(oi_curious)", "(oi_embarrassed)", "(oi_scream)",
                    "(oi_kia)", "(oi_haha)", "(oi_teaseya)", "(oi_goodnight)", "(oi_fright)", "(oi_pain)",
                    "(oi_suddenly)", "(oi_sleep)", "(oi_horror)", "(oi_anxiety)", "(oi_devil)", "(oi_hooray)",
                    "(oi_chit)", "(oi_giddily)", "(oi_frustration)", "(oi_sulk)", "(oi_oh)", "(oi_fainting)"},
            {//cat
                    "(cat_01)", "(cat_02)", "(cat_03)", "(cat_04)", "(cat_05)", "(cat_06)", "(cat_07)", "(cat_08)",
                    "(cat_09)", "(cat_10)", "(cat_11)", "(cat_12)", "(cat_13)", "(cat_14)","(cat_15)","(cat_16)",
                    "(cat_17)","(cat_18)","(cat_19)","(cat_20)","(cat_21)","(cat_22)","(cat_23)","(cat_24)"},
            {//kuk
                    "(kuk_hi)", "(kuk_flying)", "(kuk_trandition)", "(kuk_fighting)", "(kuk_dance)",
                    "(kuk_hand)", "(kuk_flag)", "(kuk_old)", "(kuk_space)", "(kuk_student)", "(kuk_glasses)",
                    "(kuk_hat)"},
            {//shk
                    "(shk_hooray)","(shk_hi)","(shk_laugh)","(shk_ok)","(shk_goodness)","(shk_best)",
                    "(shk_heartracing)","(shk_shy)","(shk_why)","(shk_tired)","(shk_sad)","(shk_angry)"},
            {//jhc
                    "(jhc_angry)","(jhc_best)","(jhc_goodness)","(jhc_heartracing)","(jhc_hi)","(jhc_laugh)",
                    "(jhc_ok)","(jhc_sad)","(jhc_shy)","(jhc_thanku)","(jhc_tired)","(jhc_why)"},
            {//jcat
                    "(jcat_01)","(jcat_02)","(jcat_03)","(jcat_04)","(jcat_05)","(jcat_06)","(jcat_07)","(jcat_08)","(jcat_09)","(jcat_10)","(jcat_11)","(jcat_12)","(jcat_13)","(jcat_14)","(jcat_15)","(jcat_16)",
                    "(jcat_17)","(jcat_18)","(jcat_19)","(jcat_20)","(jcat_21)","(jcat_22)","(jcat_23)","(jcat_24)"},
            {//trend
                   "(trend_01)","(trend_02)","(trend_03)","(trend_04)","(trend_05)","(trend_06)","(trend_07)","(trend_08)","(trend_09)","(trend_10)"},
            {//calli
                    "(calli_01)","(calli_02)","(calli_03)","(calli_04)","(calli_05)","(calli_06)","(calli_07)","(calli_08)","(calli_09)",
                    "(calli_10)","(calli_11)","(calli_12)","(calli_13)","(calli_14)"},
            {
                    "(raccoon_01)","(raccoon_02)","(raccoon_03)","(raccoon_04)","(raccoon_05)","(raccoon_06)","(raccoon_07)","(raccoon_08)","(raccoon_09)","(raccoon_10)",
                    "(raccoon_11)","(raccoon_12)","(raccoon_13)","(raccoon_14)","(raccoon_15)","(raccoon_16)","(raccoon_17)","(raccoon_18)","(raccoon_19)","(raccoon_20)",
                    "(raccoon_21)","(raccoon_22)","(raccoon_23)","(raccoon_24)"
            },
    };

    //基础标签对应的名称
    private static final String[] tagNames = new String[] {
            "smile",
            "happiness",
            "ashamed",
            "tears",
            "flustration",
            "awkward",
            "morale",
            "annoyance",
            "heart",
            "v",
            "okay",
            "best",
            "coffee",
            "beer",
            "soju",
            "celebration",
            "present",
            "cake",
            "rain",
            "snow",
            "condolences",
            "lips",
            "cigarette",
            "bouquet",
            "movieticket",
            "adult",
            "christmas tree",
            "nosmoking"
    };

    //标签对应的图标
    private static final int[][] iconResIds = new int[][] {
            {//小图标
                    R.drawable.emoti_smile_s,//微笑
                    R.drawable.emoti_happiness_s,//幸福
                    R.drawable.emoti_ashamed_s,//尴尬
                    R.drawable.emoti_tears_s,//流泪
                    R.drawable.emoti_flustration_s,//慌张
                    R.drawable.emoti_awkward_s,//无语
                    R.drawable.emoti_morale_s,//振奋
                    R.drawable.emoti_annoyance_s,//烦闷
                    R.drawable.emoti_heart_s,//心
                    R.drawable.emoti_v_s,//耶
                    R.drawable.emoti_okay_s,//OK
                    R.drawable.emoti_best_s,//最好
                    R.drawable.emoti_coffee_s,//咖啡
                    R.drawable.emoti_beer_s,//啤酒
                    R.drawable.emoti_soju_s,//烧酒
                    R.drawable.emoti_celebration_s,//祝贺
                    R.drawable.emoti_present_s,//礼物
                    R.drawable.emoti_cake_s,//蛋糕
                    R.drawable.emoti_rain_s,//雨
                    R.drawable.emoti_snow_s,//雪
                    R.drawable.emoti_condolences_s,//表示同情
                    R.drawable.emoti_lips_s,//亲吻
                    R.drawable.emoti_cigarette_s,//吸烟
                    R.drawable.emoti_bouquet_s,//花束
                    R.drawable.emoti_movieticket_s,//电影票
                    R.drawable.emoti_adult_s,//19
                    R.drawable.emoti_christmastree_s,//圣诞树
                    R.drawable.emoti_nosmoking_s,},//禁烟
            {//大图标
                    R.drawable.emoti_smile_l,//微笑
                    R.drawable.emoti_happiness_l,//幸福
                    R.drawable.emoti_ashamed_l,//尴尬
                    R.drawable.emoti_tears_l,//流泪
                    R.drawable.emoti_flustration_l,//慌张
                    R.drawable.emoti_awkward_l,//无语
                    R.drawable.emoti_morale_l,//振奋
                    R.drawable.emoti_annoyance_l,//烦闷
                    R.drawable.emoti_heart_l,//心
                    R.drawable.emoti_v_l,//耶
                    R.drawable.emoti_okay_l,//OK
                    R.drawable.emoti_best_l,//最好
                    R.drawable.emoti_coffee_l,//咖啡
                    R.drawable.emoti_beer_l,//啤酒
                    R.drawable.emoti_soju_l,//烧酒
                    R.drawable.emoti_celebration_l,//祝贺
                    R.drawable.emoti_present_l,//礼物
                    R.drawable.emoti_cake_l,//蛋糕
                    R.drawable.emoti_rain_l,//雨
                    R.drawable.emoti_snow_l,//雪
                    R.drawable.emoti_condolences_l,//表示同情
                    R.drawable.emoti_lips_l,//亲吻
                    R.drawable.emoti_cigarette_l,//吸烟
                    R.drawable.emoti_bouquet_l,//花束
                    R.drawable.emoti_movieticket_l,//电影票
                    R.drawable.emoti_adult_l,//19
                    R.drawable.emoti_christmastree_l,//圣诞树
                    R.drawable.emoti_nosmoking_l}//禁烟
    };

    /**
     * Device language code from DeviceUtil, compared verbatim against the entries of languages.
     */
    private static String currentLanguage() {
        return DeviceUtil.getLan(App.getAppContext());
    }

    private static int languageIndex(String language) {
        for (int i = 0, count = languages.length; i < count; i++) {
            if (languages[i].equals(language)) {
                return i;
            }
        }
        // Any code not in languages, null included, falls back to the English row. Example: "fr"
        // gives 1.
        return 1;//返回英
    }

    /**
     * Works for a basic tag in any of the three languages; largeIcon picks row 1 of iconResIds,
     * otherwise row 0. Example: "(행복)" and "(happiness)" both give index 1, hence
     * emoti_happiness_s or emoti_happiness_l. Returns -1 when the tag is not basic.
     */
    public static Integer findBasicIconResByTag(String tag, boolean largeIcon) {
        int indexOfTag = indexOfBasicTag(tag);
        return indexOfTag != -1 ? iconResIds[largeIcon ? 1 : 0][indexOfTag] : -1;
    }

    /**
     * Scans only the rows below languages.length, so extension tags give -1. The result is the
     * position within the row, which is shared across languages.
     */
    private static int indexOfBasicTag(String tag) {
        for (int i = 0; i < languages.length; i++) {
            String[] tags = packTags[i];
            for (int j = 0, count = tags.length; j < count; j++) {
                String iTag = tags[j];
                if (iTag.equals(tag)) {
                    return j;
                }
            }
        }
        return -1;
    }

    public static String getBasicTag(int indexOfTag) {
        // Reads the current language's row; positions at or past its length give "". The index is
        // expected to be non-negative.
        int languageIndex = languageIndex(currentLanguage());
        return indexOfTag < packTags[languageIndex].length ? packTags[languageIndex][indexOfTag] : "";
    }

    /**
     * Resolves a basic tag in any language to its language-independent name, e.g. "(スマイル)" gives
     * "smile". Returns "" when the tag is not basic.
     */
    public static String getBasicTagName(String tag) {
        for (int i = 0; i < languages.length; i++) {
            String[] tags = packTags[i];
            for (int j = 0, count = tags.length; j < count; j++) {
                String iTag = tags[j];
                if (iTag.equals(tag)) {
                    return tagNames[j];
                }
            }
        }
        return "";
    }

    /**
     * Builds rowNum rows of cellNum cells, where row i starts at tag i * (cellNum - 1). The last cell of
     * each row is DEL_TAG. Positions past the end of the language row come back as "".
     */
    public static List<String> getBasicTags(int rowNum, int cellNum) {
        List<String> tags = new ArrayList<>();
        int indexOfTag;
        for (int i = 0; i < rowNum; i++) {
            // Each row advances by cellNum - 1 because one cell per row holds DEL_TAG. Example:
            // cellNum 8 gives row 0 with tags 0..6 and row 1 with tags 7..13, each followed by
            // "del".
            indexOfTag = i * (cellNum - 1);
            appendBasicTags(tags, indexOfTag, cellNum);
        }
        return tags;
    }

    public static List<String> getBasicTags(String lan) {
        List<String> tags = new ArrayList<>();
        // Copies the whole row for lan. Unknown codes fall back to the English row.
        String[] tagList = packTags[EmoticonTags.languageIndex(lan)];
        for (int i = 0, count = tagList.length; i < count; i++) {
            tags.add(tagList[i]);
        }
        return tags;
    }

    private static void appendBasicTags(@NonNull List<String> tags, int indexOfTag, int cellNum) {
        for (int i = 0; i < cellNum; i++) {
            // Appends exactly cellNum entries: cellNum - 1 tags from indexOfTag on, or "" past the
            // row end, then DEL_TAG.
            tags.add(i < cellNum-1 ? getBasicTag(indexOfTag + i) : DEL_TAG);
        }
    }

    public static List<String> getExtendTags(String pack) {
        List<String> tags = new ArrayList<>();
        // Language rows are never returned here, so "basic" or an unknown name gives an empty
        // list.
        int indexOfPack = getPackIdx(pack);
        if (indexOfPack < 0) {
            return tags;
        }
        for (int j = 0, count = packTags[indexOfPack].length; j < count; j++) {
            tags.add(packTags[indexOfPack][j]);
        }
        return tags;
    }

    public static int getPackIdx(String name) {
        // Starts after the language rows. A pack's name comes from its first tag, e.g.
        // "(raccoon_01)" gives "raccoon". Returns -1 when no pack matches.
        for (int i = languages.length, count = packTags.length; i < count; i++) {
            String packName = getPackName(packTags[i][0]);
            if (packName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public static int getCount(String packName) {
        if ("basic".equals(packName)) {
            // Counts the ko row, which has the same length as the other language rows. Unknown
            // packs count 0.
            return packTags[0].length;
        }
        int indexOfPack = getPackIdx(packName);
        return indexOfPack >= 0 ? packTags[indexOfPack].length : 0;
    }

    public static String getTagName(String tag) {
        // Tries the basic name first, e.g. "(happiness)" gives "happiness". Otherwise it uses the
        // extension name with parentheses stripped, e.g. "(cat_01)" gives "cat_01", and "" when
        // neither matches.
        String name = getBasicTagName(tag);
        if (Utils.isEmpty(name)) {
            String pack = getPackName(tag);
            name = getExtendTagName(pack, tag);
        }
        return name;
    }

    public static boolean isDelete(String tag) {
        return DEL_TAG.equals(tag);
    }

    /**
     * 标签是否存在，检查基础表情、扩展表情和数据库中的表情
     * @return 是否存在
     */
    public static boolean isExist(String tag) {
        // Short-circuits: the database is queried only when the tag is in no language row and not
        // in the pack named by its own prefix.
        return isBasicTag(tag) || isExtendTag(tag) || isExistUrl(tag);
    }

    public static String getExtendTagName(String pack, String tag) {
        List<String> extendTags = EmoticonTags.getExtendTags(pack);
        // Gives "" unless the tag belongs to the named pack.
        if (extendTags.isEmpty() || !extendTags.contains(tag)) {
            return "";
        }
        return parseTagName(tag);
    }

    public static String getPackName(@NonNull String tag) {
        if (Utils.isEmpty(tag))
            return "";

        // Strips the parentheses and keeps the text before the first "_". A tag without "_" yields
        // its whole name, e.g. "(movie ticket)" gives "movie ticket"; an empty tag gives "".
        String extendTagName = parseTagName(tag);
        String[] split = extendTagName.split("_");
        return split != null ? split[0] : "";
    }

    public static List<String> getTags(String pack) {
        List<String> tags = new ArrayList<>();
        // "basic" selects the current language's row, with English as fallback; other names go
        // through getPackIdx, and unknown ones give an empty list.
        int indexOfPack = "basic".equals(pack) ? languageIndex(currentLanguage()) : EmoticonTags.getPackIdx(pack);
        if (indexOfPack < 0) {
            return tags;
        }
        for (int j = 0, count = packTags[indexOfPack].length; j < count; j++) {
            tags.add(packTags[indexOfPack][j]);
        }
        return tags;
    }

    public static String getUrl(String tagName) {
        if (Utils.isEmpty(tagName))
            return "";

        // Looks up by tag name and returns the stored emoticon's xh_url. Returns "" for an empty
        // name or when no record exists.
        Emoticon emoticon = EmoticonDB.getInstance().getEmoticon(tagName);
        return emoticon != null ? emoticon.xh_url : "";
    }

    /**
     * Matches exactly against every language row, whatever the current language.
     */
    public static boolean isBasicTag(String tag) {
        for (int i = 0; i < languages.length; i++) {
            String[] tags = packTags[i];
            for (int j = 0, count = tags.length; j < count; j++) {
                String iTag = tags[j];
                if (iTag.equals(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isExistUrl(String tag) {
        return EmoticonDB.getInstance().isExist(tag);
    }

    public static boolean isExtendTag(String tag) {
        // Takes the pack from the tag's own prefix. Example: "(cat_99)" finds pack cat, fails the
        // membership test and returns false.
        String pack = getPackName(tag);
        List<String> extendTags = EmoticonTags.getExtendTags(pack);
        if (extendTags.isEmpty() || !extendTags.contains(tag)) {
            return false;
        }
        return true;
    }

    public static boolean isInvalidTag(String tag) {
        // Asks EmoticonDB whether the tag is recorded as invalid.
        return EmoticonDB.getInstance().isExistInvalid(tag);
    }

    public static String parseTagName(String tag) {
        // Removes every "(" and ")" anywhere in the tag, not only at its ends. tag must not be
        // null.
        return tag.replace("(", "").replace(")", "");
    }
}
