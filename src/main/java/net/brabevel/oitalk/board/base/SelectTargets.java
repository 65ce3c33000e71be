/*
 * Keeps one shared, static selection of targets, keyed by each target's _id. Every caller in the
 * process sees and changes the same map. The map is a LinkedHashMap, so the id lists come back in
 * the order the targets were first added. Each target is flagged as a department or not, and
 * getDepartmentIds and getGroupUserIds split the selection on that flag. The empty-selection cases
 * return null rather than an empty list.
 */
package net.brabevel.oitalk.board.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectTargets {
    /**
     * Because this is a LinkedHashMap, putting an id that is already present replaces its value
     * but keeps its original position.
     */
    private static LinkedHashMap<String, SelectTarget> targets = new LinkedHashMap<String, SelectTarget>();

    /**
     * Null items are ignored, and an item whose _id is already selected replaces the stored one in
     * place.
     */
    public static void add(SelectTarget item) {
        if (item == null) {
            return;
        }

        targets.put(item._id, item);
    }

    public static void clear() {
        targets.clear();
    }

    public static int getCount() {
        try {
            return targets.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Walks the targets in insertion order and keeps those flagged isDepartment, so targets
     * A(dept), B(user), C(dept) give [A, C]. Returns null instead of an empty list when there is
     * no match, so callers must null-check.
     */
    public static List<String> getDepartmentIds() {
        List<String> depIds = new ArrayList<String>();

        if (targets != null && !targets.isEmpty()) {
            for (String key : targets.keySet()) {
                SelectTarget target = targets.get(key);

                if ((target != null) && target.isDepartment) {
                    depIds.add(target._id);
                }
            }
        }

        if (depIds.isEmpty()) {
            return null;
        }

        return depIds;
    }

    /**
     * Takes every target that is not a department, in insertion order, so A(dept), B(user),
     * C(dept) give [B]. Returns null when there is none.
     */
    public static List<String> getGroupUserIds() {
        List<String> accIds = new ArrayList<String>();

        if (targets != null && !targets.isEmpty()) {
            for (String key : targets.keySet()) {
                SelectTarget target = targets.get(key);

                if ((target != null) && !target.isDepartment) {
                    accIds.add(target._id);
                }
            }
        }

        if (accIds.isEmpty()) {
            return null;
        }

        return accIds;
    }

    /**
     * Copies the keys into a new list, so reversing it leaves the map untouched. With keys A, B, C
     * and reverseOrder true the result is [C, B, A]. An empty selection gives null.
     */
    public static List<String> getIds(boolean reverseOrder) {
        if (targets.isEmpty()) {
            return null;
        }

        List<String> list = new ArrayList<>(targets.keySet());

        if (reverseOrder) {
            Collections.reverse(list);
        }

        return list;
    }

    public static SelectTarget getItem(String id) {
        return targets.get(id);
    }

    /**
     * Hands out the live shared map, not a copy, so puts or removes through it change the
     * selection for every caller.
     */
    public static Map<String, SelectTarget> getSelectTargets() {
        return targets;
    }

    /**
     * Same as clear, except that any exception is printed and swallowed.
     */
    public static void init() {
        try {
            clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmpty() {
        return ((targets == null) || targets.isEmpty());
    }

    public static boolean isExist(String id) {
        return targets.containsKey(id);
    }

    public static void remove(String id) {
        // A blank id or an empty selection returns at once, and an id that is not selected is
        // ignored.
        if (targets.isEmpty() || TextUtils.isEmpty(id)) {
            return;
        }

        if (targets.containsKey(id)) {
            targets.remove(id);
        }
    }

    /**
     * Clears the shared map first and then copies the argument's values, keyed by each value's _id
     * rather than by the source key. Passing the map that getSelectTargets returns therefore
     * leaves the selection empty, and a null or empty argument just clears it.
     */
    public static void setSelectTargets(Map<String, SelectTarget> targets) {
        SelectTargets.targets.clear();

        if (targets != null && !targets.isEmpty()) {
            for (String key : targets.keySet()) {
                SelectTarget target = targets.get(key);
                SelectTargets.targets.put(target._id, target);
            }
        }
    }
}
