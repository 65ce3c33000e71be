/*
 * Declares what a view offers its presenter of type T: an error box or toast by id, and starting
 * or stopping progress.
 */
package net.brabevel.oitalk.activity.base.view;

import net.brabevel.common.util.Callbacks;

public interface BaseView<T> {

	void setPresenter(T t);

	void showErrorBox(int id, String... param);

	void showErrorToast(int id);

	void startProgress();

	void stopProgress(int progressId);

	void stopProgress(int progressId, Callbacks.Callback0 callback);

}
