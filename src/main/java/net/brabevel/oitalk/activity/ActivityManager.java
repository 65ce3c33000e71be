/*
 * Registers one ActivityHook per activity class, records which activity is currently resumed, and
 * issues progress ids. Lifecycle callbacks must call notifyOnActivityCreated before resume or
 * destroy, because the other methods look hooks up by the activity's class name. The progress
 * methods delegate to the matching hook, returning -1 or doing nothing when none is registered.
 * Broadcast methods walk every registered hook in insertion order.
 */
package net.brabevel.oitalk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.chat.ChatActivityV2;

public class ActivityManager {

  /**
   * Holder idiom: the instance is built when getInstance is first called, and class initialisation
   * makes that thread-safe.
   */
  private static class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    private static final ActivityManager INSTANCE = new ActivityManager();
  }

  /**
   * Forces early creation of the singleton.
   */
  public static void init() {
    getInstance();
  }

  public static ActivityManager getInstance() {
    return ActivityManager.InstanceHolder.INSTANCE;
  }

  /**
   * Keyed by class name, so a second instance of the same activity class replaces the first hook.
   * A LinkedHashMap keeps the slot of the first insertion for that name.
   */
  private final Map<String, ActivityHook> hooksByName = new LinkedHashMap<>();
  private Activity currentActivity = null;
  private int nextProgressId = 0;

  public Activity findChatActivity() {
    if (hooksByName.size() == 0) return null;
    for (String k : hooksByName.keySet()) {
      ActivityHook hook = hooksByName.get(k);
      if (hook.getActivity() instanceof ChatActivityV2) {
        return hook.getActivity();
      }
    }
    return null;
  }

  /**
   * Indexes entries in map order; an out-of-range index such as 3 with size 3 returns null. The
   * entries are copied to an array on every call.
   */
  public Activity get(int index) {
    Activity ret = null;
    if (index >= 0 && index <= size() - 1) {
      Map.Entry<String, ActivityHook> entry = (Map.Entry<String, ActivityHook>) hooksByName.entrySet().toArray()[index];
      ActivityHook value = entry.getValue();
      if (value != null) {
        ret = value.getActivity();
      }
    }
    return ret;
  }

  public ActivityHook getActivityHook(Activity activity) {
    return hooksByName.get(activity.getClass().getName());
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Post-increment: the first id is 0 and ids only grow, so -1 is never issued by the counter.
   */
  public int getNextProgressId() {
    return nextProgressId++;
  }

  public synchronized void hideProgress(Activity activity, int progressId, Callbacks.Callback0 onDone) {
    try {
      ActivityHook activityHook = getActivityHook(activity);
      if (activityHook == null) return;
      activityHook.hideProgress(progressId, onDone);
    } catch (Exception e) {
      Debug.exception(e);
    }
  }

  public boolean isExistMainActivity() {
    if (hooksByName.size() == 0) return false;
    for (String k : hooksByName.keySet()) {
      ActivityHook hook = hooksByName.get(k);
      if (hook.getActivity() instanceof MainActivity) {
        return true;
      }
    }
    return false;
  }

  public void notifyOnActivityCreated(Activity activity) {
    hooksByName.put(activity.getClass().getName(), new ActivityHook(activity));
  }

  /**
   * Removes the hook only if it belongs to this exact instance, so destroying an older instance
   * keeps the hook of a newer one with the same class name.
   */
  public void notifyOnActivityDestroyed(Activity activity) {
    ActivityHook hook = getActivityHook(activity);
    if (hook != null) {
      if (hook.getActivity() == activity) {
        hooksByName.remove(activity.getClass().getName());
      }
    }
  }

  /**
   * Current activity is set first, because the hooks compare against it when deciding whether to
   * show or update a dialog.
   */
  public void notifyOnActivityResumed(Activity activity) {
    this.currentActivity = activity;
    ActivityHook hook = getActivityHook(activity);
    if (hook == null) return;
    hook.onResumed();
  }

  public void onAppBackground() {
    if (hooksByName.size() == 0) return;
    for (String k : hooksByName.keySet()) {
      ActivityHook hook = hooksByName.get(k);
      if (hook != null) {
        if (hook.getActivity() instanceof BaseActivityV2) {
          ((BaseActivityV2) hook.getActivity()).onAppBackground();
        }
      }
    }
  }

  /**
   * Collected activities are skipped; the rest receive onClosePopup only if they extend
   * BaseActivityV2.
   */
  public void onClosePopup() {
    if (hooksByName.size() == 0) return;
    for (String k : hooksByName.keySet()) {
      ActivityHook hook = hooksByName.get(k);
      if (hook.getActivity() == null) continue;
      if (hook.getActivity() instanceof BaseActivityV2) {
        ((BaseActivityV2) hook.getActivity()).onClosePopup();
      }
    }
  }

  public synchronized void setProgressMessage(Activity activity, int progressId, String message) {
    if(activity != null){
      try {
        ActivityHook activityHook = getActivityHook(activity);
        if (activityHook == null) return;
        activityHook.setProgressMessage(progressId, message);
      } catch (Exception e) {
        Debug.exception(e);
      }
    }
  }

  /**
   * Returns -1 when the activity has no registered hook or the hook throws.
   */
  public synchronized int showProgress(Activity activity, String message, boolean transparent, boolean cancelable) {
    try {
      ActivityHook activityHook = getActivityHook(activity);
      if (activityHook == null) return -1;
      return activityHook.showProgress(message, transparent, cancelable);
    } catch (Exception e) {
      Debug.exception(e);
      return -1;
    }
  }

  public int size() {
    return hooksByName.size();
  }
}
