/*
 * Declares the contract BaseModel implements: access to the base and application contexts, readers
 * for intent extras and bundle values that fill in defaults, string resource lookup, and lifecycle
 * hooks for setup, teardown and saving or restoring instance state.
 */
package net.brabevel.oitalk.activity.base.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public interface BaseModelImpl {

	@Nullable
	Context getAppContext();

	@Nullable
	Context getBaseContext();

	boolean getIntentBoolean(@NonNull Intent intent, String name);

	boolean getIntentBoolean(@NonNull Intent intent, String name, boolean defVal);

	@Nullable
	Bundle getIntentExtra(@NonNull Intent intent, String extra);

	int getIntentInt(@NonNull Intent intent, String name);

	long getIntentLong(@NonNull Intent intent, String name);

	@Nullable
	Serializable getIntentSerializableExtra(@NonNull Intent intent, String name);

	@NonNull
	String getIntentStr(@NonNull Intent intent, String name);

	@NonNull
	String getIntentStr(@NonNull Intent intent, String name, String defVal);

	@NonNull
	String getString(int resId);

	@NonNull
	List<String> getStringArrayList(@NonNull Bundle bundle, String key);

	@NonNull
	List<String> getStringArrayListExtra(@NonNull Intent intent, String name);

	/**
	 * Receives the starting intent, which may be null; uninit is the teardown counterpart.
	 */
	void init(@Nullable Intent intent);

	boolean isEmpty(String str);

	/**
	 * Both state hooks receive a bundle that may be null, matching the activity state callbacks.
	 */
	void restoreInstanceState(@Nullable Bundle saveInstanceState);

	void saveInstanceState(@Nullable Bundle outState);

	void uninit();
}
