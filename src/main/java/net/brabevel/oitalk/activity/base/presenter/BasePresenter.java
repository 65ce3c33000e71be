/*
 * Declares the lifecycle calls a presenter receives from its screen, plus a finished check and a
 * progress id setter.
 */
package net.brabevel.oitalk.activity.base.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface BasePresenter {

	boolean isFinished();

	void onDestroy();

	void onRestoreInstanceState(@Nullable Bundle saveInstanceState);

	void onResume();

	void onSaveInstanceState(@Nullable Bundle outState);

	void onStart(@Nullable Intent intent);
	
	void setProgressId(int progressId);
}
