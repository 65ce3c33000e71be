/*
 * Maps string keys from group data to drawable resource ids for background patterns, small and
 * large category icons, and BI icons. The four HashMaps are filled once in the static initializer
 * when the class loads, and they are only read afterwards. Each lookup falls back to a fixed
 * default drawable when the key is absent. A null key also gets the default, because no null key
 * is ever stored.
 */
package net.brabevel.oitalk.organization;

import java.util.HashMap;
import java.util.Map;

import net.brabevel.oitalk.R;

public class GroupPatternImages {
    private static Map<String, Integer> patternResIds = new HashMap<>();
    private static Map<String, Integer> categoryResIds = new HashMap<>();
    private static Map<String, Integer> categoryLargeResIds = new HashMap<>();
    private static Map<String, Integer> iconBIResIds = new HashMap<>();
    /**
     * Parallel to iconBIResIdList: each index pairs a name with the drawable at the same index,
     * and both arrays hold 24 entries. Adding a name without a matching id makes initIconBI index
     * past the end of the id array.
     */
    private static String[] iconBINames = {"finance", "organization", "government", "government_office", "restaurant", "religion", "school",
                                                "institute", "travel", "lodgment", "manufacturer", "broadcasting", "wholesale",
                                                "construction", "agriculture", "transport", "hospital", "property", "social_welfare",
                                                "art", "sports", "advertisement", "etc", "direct_input"};
    private static int[] iconBIResIdList = {R.drawable.icon_bi_finance, R.drawable.icon_bi_organization, R.drawable.icon_bi_government,
                                    R.drawable.icon_bi_government_office, R.drawable.icon_bi_restaurant, R.drawable.icon_bi_religion, R.drawable.icon_bi_school,
                                    R.drawable.icon_bi_institute, R.drawable.icon_bi_travel, R.drawable.icon_bi_lodgment, R.drawable.icon_bi_manufacturer,
                                    R.drawable.icon_bi_broadcasting, R.drawable.icon_bi_wholesale, R.drawable.icon_bi_construction,
                                    R.drawable.icon_bi_agriculture, R.drawable.icon_bi_transport, R.drawable.icon_bi_hospital, R.drawable.icon_bi_property,
                                    R.drawable.icon_bi_social_welfare, R.drawable.icon_bi_art, R.drawable.icon_bi_sports, R.drawable.icon_bi_advertisement,
                                    R.drawable.icon_bi_etc, R.drawable.icon_bi_direct_input};

    static {
        // Pattern keys, such as "darkblue", are separate from the category keys below; each table
        // is consulted only by its own getter.
        patternResIds.put("darkblue", R.drawable.img_pattern_darkblue);
        patternResIds.put("green", R.drawable.img_pattern_green);
        patternResIds.put("sky", R.drawable.img_pattern_sky);
        patternResIds.put("gray", R.drawable.img_pattern_gray);
        patternResIds.put("orange", R.drawable.img_pattern_orange);
        patternResIds.put("blue", R.drawable.img_pattern_blue);

        // The small and large category tables use the same 13 keys, so one category name resolves
        // in both sizes.
        categoryResIds.put("goverment", R.drawable.icon_group_goverment);
        categoryResIds.put("volunteer", R.drawable.icon_group_volunteer);
        categoryResIds.put("company", R.drawable.icon_group_company);
        categoryResIds.put("religion", R.drawable.icon_group_religion);
        categoryResIds.put("factory", R.drawable.icon_group_factory);
        categoryResIds.put("school", R.drawable.icon_group_school);
        categoryResIds.put("sports", R.drawable.icon_group_sports);
        categoryResIds.put("hospital", R.drawable.icon_group_hospital);
        categoryResIds.put("shopping", R.drawable.icon_group_shopping);
        categoryResIds.put("transport", R.drawable.icon_group_transport);
        categoryResIds.put("restaurant", R.drawable.icon_group_restaurant);
        categoryResIds.put("etc", R.drawable.icon_group_etc);
        categoryResIds.put("question", R.drawable.icon_group_question);

        categoryLargeResIds.put("goverment", R.drawable.icon_group_goverment_l);
        categoryLargeResIds.put("volunteer", R.drawable.icon_group_volunteer_l);
        categoryLargeResIds.put("company", R.drawable.icon_group_company_l);
        categoryLargeResIds.put("religion", R.drawable.icon_group_religion_l);
        categoryLargeResIds.put("factory", R.drawable.icon_group_factory_l);
        categoryLargeResIds.put("school", R.drawable.icon_group_school_l);
        categoryLargeResIds.put("sports", R.drawable.icon_group_sports_l);
        categoryLargeResIds.put("hospital", R.drawable.icon_group_hospital_l);
        categoryLargeResIds.put("shopping", R.drawable.icon_group_shopping_l);
        categoryLargeResIds.put("transport", R.drawable.icon_group_transport_l);
        categoryLargeResIds.put("restaurant", R.drawable.icon_group_restaurant_l);
        categoryLargeResIds.put("etc", R.drawable.icon_group_etc_l);
        categoryLargeResIds.put("question", R.drawable.icon_group_question_l);

        // Static initializers run in textual order, so the two arrays and the iconBIResIds map are
        // already set when this runs.
        initIconBI();
    }

    private static void initIconBI() {
        // The loop is bounded by the names array, so any extra ids past its length are ignored.
        for (int i = 0; i < iconBINames.length; i++)
            iconBIResIds.put(iconBINames[i], iconBIResIdList[i]);
    }

    public static int getPatternResId(String name) {
        // An unknown name such as "purple" falls back to the darkblue pattern, the same drawable
        // the "darkblue" key maps to.
        return patternResIds.containsKey(name) ? patternResIds.get(name) : getDefPatternResId();
    }

    public static int getDefPatternResId() {
        return R.drawable.img_pattern_darkblue;
    }

    public static int getCategoryResId(String name) {
        // The default is the question icon, which "question" also maps to, so unknown names and
        // "question" look the same.
        return categoryResIds.containsKey(name) ? categoryResIds.get(name) : getDefCategoryResId();
    }

    public static int getDefCategoryResId() {
        return R.drawable.icon_group_question;
    }

    public static int getCategoryLargeResId(String name) {
        // Uses the same fallback rule as getCategoryResId, with the large question icon as the
        // default.
        return categoryLargeResIds.containsKey(name) ? categoryLargeResIds.get(name) : getDefCategoryLargeResId();
    }

    public static int getDefCategoryLargeResId() {
        return R.drawable.icon_group_question_l;
    }

    public static int getIconBI(String path) {
        // Unknown paths get the etc icon, the same drawable stored under the "etc" key.
        return iconBIResIds.containsKey(path) ? iconBIResIds.get(path) : getDefBIResId();
    }

    public static int getDefBIResId() {
        return R.drawable.icon_bi_etc;
    }
}
