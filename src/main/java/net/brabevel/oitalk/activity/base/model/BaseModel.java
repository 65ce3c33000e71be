/*
 * Holds shared state for screen view models: a context, a typed listener, a progress id and four
 * busy flags. It also wraps intent and bundle reads so that missing extras come back as defaults
 * rather than null. Flag setters and getters all lock the same instance monitor, so a flag set
 * inside a task run through executeBackgroundThread is visible on the main thread. uninit drops
 * the context and listener, and after it getAppContext returns null.
 */
package net.brabevel.oitalk.activity.base.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.activity.base.BaseModelListener;

public class BaseModel<L extends BaseModelListener> extends ViewModel implements BaseModelImpl {

	private L listener = null;

	private int progressId = -1;

	private boolean syncing = false;

	/**
	 * Stored inverted: true means not initializing. beginInit clears it and isInitializing negates
	 * it, so a new model reports false until beginInit runs.
	 */
	private boolean initializing = true;
	/**
	 * Inverted like initializing: it starts true, so isLoading is false until beginLoading runs.
	 */
	private boolean loading = true;
	private boolean waiting = false;

	private Context context = null;

	public BaseModel(@NonNull Context context){
		this.context = context;
	}

	public void beginInit(){
		synchronized (this) {
			initializing = false;
		}
	}

	public void beginLoading(){
		synchronized (this) {
			loading = false;
		}
	}

	public void beginSyncing(){
		synchronized (this) {
			syncing = true;
		}
	}

	public void beginWait(){
		synchronized (this){
			waiting = true;
		}
	}

	public void endInit(){
		synchronized (this) {
			initializing = true;
		}
	}

	public void endLoading(){
		synchronized (this) {
			loading = true;
		}
	}

	public void endSyncing(){
		synchronized (this) {
			syncing = false;
		}
	}

	public void endWait(){
		synchronized (this){
			waiting = false;
		}
	}

	/**
	 * Hands the task to the shared disk I/O executor; if AppExecutors has none, the task is
	 * dropped without running and without any report.
	 */
	public void executeBackgroundThread(@NonNull final Runnable run){
		final Executor diskIO = AppExecutors.getInstance().getDiskIOExecutor();
		if(diskIO == null)
			return;
		diskIO.execute(run);
	}

	/**
	 * Same as executeBackgroundThread but on the main-thread executor; a missing executor also
	 * drops the task.
	 */
	public void executeMainThread(@NonNull final Runnable run){
		final Executor mainThC = AppExecutors.getInstance().getMainThreadExecutor();
		if(mainThC == null)
			return;
		mainThC.execute(run);
	}

	@Nullable
	@Override
	public Context getAppContext() {
		// Returns the application context of the stored context, or null once uninit has cleared
		// it.
		return context != null ? context.getApplicationContext() : null;
	}

	@Nullable
	@Override
	public Context getBaseContext() {
		return context;
	}

	@Override
	public boolean getIntentBoolean(@NonNull Intent intent, String name){
		return intent.getBooleanExtra(name, false);
	}

	@Override
	public boolean getIntentBoolean(@NonNull Intent intent, String name, boolean defVal){
		return intent.getBooleanExtra(name, defVal);
	}

	@Nullable
	@Override
	public Bundle getIntentExtra(@NonNull Intent intent, String extra) {
		return intent.getBundleExtra(extra);
	}

	@Override
	public int getIntentInt(@NonNull Intent intent, String name) {
		return intent.getIntExtra(name, 0);
	}

	@Override
	public long getIntentLong(@NonNull Intent intent, String name) {
		return intent.getLongExtra(name, 0);
	}

	@Nullable
	@Override
	public Serializable getIntentSerializableExtra(@NonNull Intent intent, String name) {
		return intent.getSerializableExtra(name);
	}

	@NonNull
	@Override
	public String getIntentStr(@NonNull Intent intent, String name){
		// A missing extra becomes an empty string, so callers never get null.
		String value = intent.getStringExtra(name);
		return value == null ? "" : value;
	}

	@NonNull
	@Override
	public String getIntentStr(@NonNull Intent intent, String name, String defVal){
		String value = intent.getStringExtra(name);
		// Falls back to defVal both when the extra is absent and when Utils.isEmpty counts it as
		// empty.
		return value == null || isEmpty(value) ? defVal : value;
	}

	public L getListener() {
		return listener;
	}

	public int getProgressId() {
		return progressId;
	}

	@NonNull
	@Override
	public String getString(int resId) {
		// Call only before uninit, since the lookup goes through getAppContext.
		return getAppContext().getString(resId);
	}

	@NonNull
	@Override
	public List<String> getStringArrayList(@NonNull Bundle bundle, String key) {
		// An absent key yields a new empty ArrayList rather than null.
		ArrayList<String> list = bundle.getStringArrayList(key);
		return list == null ? new ArrayList<>() : list;
	}

	@NonNull
	@Override
	public List<String> getStringArrayListExtra(@NonNull Intent intent, String name) {
		// Same empty-list fallback for a missing intent extra.
		ArrayList<String> list = intent.getStringArrayListExtra(name);
		return list == null ? new ArrayList<>() : list;
	}

	@Override
	public void init(@Nullable Intent intent) {

	}

	@Override
	public boolean isEmpty(String str) {
		return Utils.isEmpty(str);
	}

	/**
	 * Uses the same monitor as beginInit and endInit, and returns the negated stored flag.
	 */
	public synchronized boolean isInitializing() {
		return !initializing;
	}

	public synchronized boolean isLoading() {
		return !loading;
	}

	public synchronized boolean isSyncing() {
		return syncing;
	}

	public synchronized boolean isWaitting() {
		return waiting;
	}

	@Override
	public void restoreInstanceState(@Nullable Bundle saveInstanceState) {

	}

	@Override
	public void saveInstanceState(@Nullable Bundle outState) {

	}

	public void setListener(L listener) {
		this.listener = listener;
	}

	public void setProgressId(int progressId) {
		this.progressId = progressId;
	}

	@Override
	public void uninit() {
		// After this, getAppContext, getBaseContext and getListener all return null.
		context = null;
		listener = null;
	}

}
