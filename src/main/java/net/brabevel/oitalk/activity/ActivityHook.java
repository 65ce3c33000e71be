/*
 * Tracks the progress indicators shown for one activity and keeps a single progress dialog in step
 * with them. Each showProgress pushes an entry onto a stack and an id map, and the dialog always
 * reflects the topmost entry. hideProgress pops an entry and either refreshes the dialog from the
 * new top or dismisses it once the stack is empty. Dialog work runs on the UI thread, with
 * off-thread calls posted to the main-thread executor, and the stack is guarded by its own
 * monitor. A dialog is shown only while this hook's activity is the current one, and onResumed
 * catches up later otherwise.
 */
package net.brabevel.oitalk.activity;

import android.app.Activity;
import android.app.Dialog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppExecutors;

public class ActivityHook {
  /**
   * Held weakly, so getActivity returns null once the activity has been collected.
   */
  private final WeakReference<Activity> activityRef;
  private Dialog dialog = null;
  /**
   * Kept in step with progressStack: every add and remove touches both collections under the
   * progressStack lock.
   */
  private final Map<Integer, ProgressInfo> progressById = new LinkedHashMap<>();
  /**
   * Order of showProgress calls; the last element is the entry whose message and cancel setting
   * the dialog shows.
   */
  private final List<ProgressInfo> progressStack = new LinkedList<>();

  public ActivityHook(Activity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  /**
   * For example, after showing ids 0 and 1, hiding 1 leaves [0], so the dialog stays and switches
   * to entry 0's message; hiding 0 then empties the stack and dismisses it.
   */
  private void dismissDialogIfIdle() {
    synchronized (progressStack) {
      if (dialog != null && progressStack.size() == 0) {
        dialog.dismiss();
        dialog = null;
      } else if (dialog != null) {
        showDialog();
      }
    }
  }

  /**
   * Creates the dialog only when none exists, so the transparent flag takes effect only for the
   * entry that first opens it; later entries change only the message and the cancel setting.
   */
  private void showDialog() {
    try {
      ProgressInfo info;
      synchronized (progressStack) {
        if (progressStack.size() < 1) return;
        info = progressStack.get(progressStack.size() - 1);
      }
      if (info == null) return;
      if (dialog == null) {
        dialog = CustomProgressDialog.show(getActivity(), info.getMessage(), info.isTransparent(), info.isCancelable());
      }
      ((CustomProgressDialog) dialog).setMessage(info.getMessage());
      dialog.setCancelable(info.isCancelable());
    } catch (Exception e) {
      Debug.exception(e);
    }
  }

  /**
   * Runs on the main thread so the callback fires only after the dialog state has been updated.
   */
  private void dismissAndCallback(Callbacks.Callback0 callback) {
    dismissDialogIfIdle();
    if (callback != null) callback.onDone();
  }

  private void setMessageAsync(ProgressInfo info, String message) {
    applyMessage(info, message);
  }

  /**
   * The stored message is always updated, so a later showDialog or onResumed picks it up; the
   * visible dialog text changes only while this activity is the current one.
   */
  private void applyMessage(ProgressInfo info, String message) {
    if (info == null) return;
    info.setMessage(message);
    if (ActivityManager.getInstance().getCurrentActivity() == getActivity()) {
      if (dialog != null) {
        ((CustomProgressDialog) dialog).setMessage(message);
      }
    }
  }

  /**
   * One progress request; only the message can change after construction. The two-argument
   * constructor defaults to not transparent and cancelable.
   */
  static class ProgressInfo {
    private final Integer id;
    private String message;
    private final boolean transparent;
    private final boolean cancelable;

    public ProgressInfo(Integer id, String message) {
      this(id, message, false, true);
    }

    public ProgressInfo(Integer id, String message, boolean cancelable) {
      this(id, message, false, cancelable);
    }

    public ProgressInfo(Integer id, String message, boolean transparent, boolean cancelable) {
      this.id = id;
      this.message = message;
      this.transparent = transparent;
      this.cancelable = cancelable;
    }

    public boolean isCancelable() {
      return cancelable;
    }

    public Integer getId() {
      return id;
    }

    public boolean isTransparent() {
      return transparent;
    }

    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      this.message = message;
    }
  }

  public Activity getActivity() {
    return activityRef.get();
  }

  /**
   * An id of -1 selects the topmost entry instead of a lookup. An unknown id only logs a warning,
   * but the dialog refresh and the callback still run.
   */
  public void hideProgress(Integer progressId, Callbacks.Callback0 callback) {
    ProgressInfo progressInfo = null;
    synchronized (progressStack) {
      if (progressId != -1) {
        progressInfo = progressById.get(progressId);
      } else {
        if (progressStack.size() > 0) {
          progressInfo = progressStack.get(progressStack.size() - 1);
        }
      }
      if (progressInfo != null) {
        progressById.remove(progressInfo.getId());
        progressStack.remove(progressInfo);
      }
    }
    if (progressInfo == null) {
      Debug.warning("hide progress(" + progressId + ")");
    }
    // On the UI thread the dialog is updated and the callback runs immediately; otherwise both are
    // posted together so their order is kept.
    if (Utils.isUiThread()) {
      dismissDialogIfIdle();
      if (callback != null) callback.onDone();
    } else {
      Executor mainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
      try {
        mainThreadExecutor.execute(() -> dismissAndCallback(callback));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Shows a dialog for entries pushed while the activity was not current, since showProgress
   * skipped the dialog then.
   */
  public void onResumed() {
    if (progressStack.size() > 0 && dialog == null) showDialog();
  }

  /**
   * As in hideProgress, -1 targets the topmost entry; an unknown id yields null, which
   * applyMessage ignores.
   */
  public void setProgressMessage(Integer progressId, String message) {
    ProgressInfo current = null;
    if (progressId != -1) {
      current = progressById.get(progressId);
    } else if (progressStack.size() > 0) {
      current = progressStack.get(progressStack.size() - 1);
    }
    ProgressInfo info = current;
    if (Utils.isUiThread()) {
      applyMessage(info, message);
    } else {
      Executor mainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
      try {
        mainThreadExecutor.execute(() -> setMessageAsync(info, message));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Defaults to a non-cancelable dialog, unlike the two-argument ProgressInfo constructor.
   */
  public int showProgress(String message) {
    return showProgress(message, false, false);
  }

  public int showProgress(String message, boolean cancelable) {
    return showProgress(message, false, cancelable);
  }

  public int showProgress(String message, boolean transparent, boolean cancelable) {
    // Ids come from the manager's global counter, so they are unique across all hooks.
    int id = ActivityManager.getInstance().getNextProgressId();
    ProgressInfo progressInfo = new ProgressInfo(id, message, transparent, cancelable);
    synchronized (progressStack) {
      progressStack.add(progressInfo);
      progressById.put(progressInfo.getId(), progressInfo);
    }
    Activity currentActivity = ActivityManager.getInstance().getCurrentActivity();
    // The entry is recorded even when the activity is not current, so onResumed can show it later.
    if (currentActivity != null && currentActivity == getActivity()) {
      if (Utils.isUiThread()) {
        showDialog();
      } else {
        Executor mainThreadExecutor = AppExecutors.getInstance().getMainThreadExecutor();
        try {
          mainThreadExecutor.execute(() -> showDialog());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // The caller keeps this id to update or hide this specific entry.
    return progressInfo.getId();
  }
}
