/*
 * Keeps a process-wide registry of attach buttons in two static structures: smTags, the ordered
 * list of tags to show, and smIcons, the tag-to-FileAttachIcon map built once in the static block.
 * Pages read tags by position through getTag and getTags and turn them into icons with getIcons,
 * so the order in smTags decides where each button appears. The init methods rebuild smTags, and
 * initTagsAndIcons also rewrites drawables on the shared FileAttachIcon objects, so a change is
 * seen by every later caller.
 */
package net.brabevel.oitalk.keyboard.attach;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brabevel.oitalk.R;

/**
 * 첨부 icon list
 */
public class FileAttachIcons {
    /**
     * Button indexes stored in each FileAttachIcon; FileAttachPopupWindow switches on them to pick
     * the action, independent of where the button sits in smTags.
     */
    public static final int IDX_GALLERY = 0;
    public static final int IDX_VIDEO = 1;
    public static final int IDX_CAMERA = 2;
    public static final int IDX_FILE_EXP = 3;

    public static final int IDX_CONTACT = 4;
    public static final int IDX_MAP = 5;

    public static final int IDX_TEMP1 = 15;
    public static final int IDX_TEMP2 = 6;
    public static final int IDX_TEMP3 = 7;
    public static final int IDX_TEMP4 = 8;
    public static final int IDX_TEMP5 = 9;
    public static final int IDX_TEMP6 = 10;
    public static final int IDX_TEMP7 = 11;
    public static final int IDX_TEMP8 = 12;
    public static final int IDX_TEMP9 = 13;
    public static final int IDX_TEMP10 = 14;

    public static final String TAG_GALLERY = "gallery";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_CAMERA = "camera";
    public static final String TAG_FILE_EXP = "file_exp";

    public static final String TAG_CONTACT = "contact";
    public static final String TAG_MAP = "map";

    public static final String TAG_TEMP1 = "temp1";
    public static final String TAG_TEMP2 = "temp2";
    public static final String TAG_TEMP3 = "temp3";
    public static final String TAG_TEMP4 = "temp4";
    public static final String TAG_TEMP5 = "temp5";
    public static final String TAG_TEMP6 = "temp6";
    public static final String TAG_TEMP7 = "temp7";
    public static final String TAG_TEMP8 = "temp8";
    public static final String TAG_TEMP9 = "temp9";
    public static final String TAG_TEMP10 = "temp10";

    /**
     * Both collections are mutable static state shared by every caller; smIcons only ever holds
     * the six entries put in the static block, so the TEMP tags have no icon.
     */
    public static final List<String> smTags = new ArrayList<>();
    public static final Map<String, FileAttachIcon> smIcons = new HashMap<>();
    static {
        // Default order is gallery, video, camera, file, contact, map, and each icon starts with
        // its keyboard_icon_* drawable.
        initTags(TAG_GALLERY, TAG_VIDEO, TAG_CAMERA, TAG_FILE_EXP, TAG_CONTACT, TAG_MAP);
        smIcons.put(TAG_GALLERY, new FileAttachIcon(IDX_GALLERY, R.string.label_picture, R.drawable.keyboard_icon_photo_selector));
        smIcons.put(TAG_VIDEO, new FileAttachIcon(IDX_VIDEO, R.string.label_movie, R.drawable.keyboard_icon_movie_selector));
        smIcons.put(TAG_CAMERA, new FileAttachIcon(IDX_CAMERA, R.string.label_camera, R.drawable.keyboard_icon_camera_selector));
        smIcons.put(TAG_FILE_EXP, new FileAttachIcon(IDX_FILE_EXP, R.string.label_file, R.drawable.keyboard_icon_file_selector));
        smIcons.put(TAG_CONTACT, new FileAttachIcon(IDX_CONTACT, R.string.label_contact, R.drawable.keyboard_icon_contact_selector));
        smIcons.put(TAG_MAP, new FileAttachIcon(IDX_MAP, R.string.label_map, R.drawable.keyboard_icon_map_selector));
    }

    /**
     * Appends without a duplicate check, so a repeated tag shows the same icon twice.
     */
    public static void addTag(String tag) {
        smTags.add(tag);
    }

    public static FileAttachIcon getIcon(String tag) {
        return smIcons.get(tag);
    }

    /**
     * Input order is kept, and tags without an entry in smIcons are skipped, so the result can be
     * shorter than the input.
     */
    public static List<FileAttachIcon> getIcons(String... tags) {
        List<FileAttachIcon> icons = new ArrayList<>();
        for(String tag : tags) {
            if(smIcons.containsKey(tag))
                icons.add(smIcons.get(tag));
        }
        return icons;
    }

    /**
     * Picks the keyboard_icon_* drawable when isDef is true and the blue_keyboard_icon_* one
     * otherwise; the LinkedHashMap keeps argument order, which initTagsAndIcons uses as the new
     * tag order.
     */
    public static Map<String, Integer> getResIds(boolean isDef, String... tags ){
        Map<String, Integer> resIds = new LinkedHashMap<>();
        // 알 수 없는 tag에는 직전 값이 그대로 들어간다.
        int resId = 0;
        for(String tag : tags) {
            if(TAG_GALLERY.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_photo_selector : R.drawable.blue_keyboard_icon_photo_selector;
            else if(TAG_VIDEO.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_movie_selector : R.drawable.blue_keyboard_icon_movie_selector;
            else if(TAG_CAMERA.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_camera_selector : R.drawable.blue_keyboard_icon_camera_selector;
            else if(TAG_FILE_EXP.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_file_selector : R.drawable.blue_keyboard_icon_file_selector;
            else if(TAG_CONTACT.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_contact_selector : R.drawable.blue_keyboard_icon_contact_selector;
            else if(TAG_MAP.equals(tag))
                resId = isDef ? R.drawable.keyboard_icon_map_selector : R.drawable.blue_keyboard_icon_map_selector;
            // A repeated tag overwrites its value but keeps the position of its first occurrence.
            resIds.put(tag, resId);
        }
        return resIds;
    }

    /**
     * Any index outside smTags, negatives included, yields an empty string instead of an
     * exception.
     */
    public static String getTag(int index) {
        String tag = "";
        try {
            tag = smTags.get(index);
        }catch (IndexOutOfBoundsException ioobe) {}
        return tag;
    }

    /**
     * Covers the half-open range [sIdx, eIdx) clipped to the current tag count and drops empty
     * tags; e.g. with 6 tags, getTags(4, 8) returns only the tags at 4 and 5.
     */
    public static List<String> getTags(int sIdx, int eIdx) {
        List<String> tags = new ArrayList<>();
        int totalCount = getTotalCount();
        for(; sIdx < eIdx && sIdx < totalCount; sIdx++) {
            String tag = getTag(sIdx);
            if(!TextUtils.isEmpty(tag))
                tags.add(tag);
        }
        return tags;
    }

    public static int getTotalCount() {
        return smTags.size();
    }

    /**
     * Replaces the whole order but leaves the icons in smIcons untouched.
     */
    public static void initTags(String... tags) {
        smTags.clear();
        for(String tag : tags) {
            smTags.add(tag);
        }
    }
    /**
     * The new order is the map's iteration order. A tag with no FileAttachIcon still goes into
     * smTags, but getIcons later drops it, so the page it falls on shows one icon fewer.
     */
    public static void initTagsAndIcons(Map<String, Integer> resIds) {
        smTags.clear();
        Set<String> tags = resIds.keySet();
        for(String tag : tags) {
            smTags.add(tag);
            FileAttachIcon item = smIcons.get(tag);
            if(item == null)
                continue;
            // Mutates the shared instance in smIcons, so every later getIcon or getIcons caller
            // sees the new drawable.
            item.setIconResId(resIds.get(tag));
        }
    }

    public static void initTagsToUseForChat() {
        // Gives the same six-tag order as the static block, built as five tags plus an appended
        // map tag.
        FileAttachIcons.initTags(TAG_GALLERY, TAG_VIDEO, TAG_CAMERA, TAG_FILE_EXP, TAG_CONTACT);
        FileAttachIcons.addTag(FileAttachIcons.TAG_MAP);
    }

    public static void initTagsWithIconsToUseForChat(boolean isDef) {
        // Same order as initTagsToUseForChat, but also switches every icon to the default or blue
        // drawable set.
        FileAttachIcons.initTagsAndIcons(FileAttachIcons.getResIds(isDef,
                FileAttachIcons.TAG_GALLERY, FileAttachIcons.TAG_VIDEO, FileAttachIcons.TAG_CAMERA, FileAttachIcons.TAG_FILE_EXP
                , FileAttachIcons.TAG_CONTACT, FileAttachIcons.TAG_MAP));
    }

}
