/*
 * Wraps one BaseDialog, created in the constructor, and forwards each setter to it. Each setter
 * returns the builder so calls can be chained. The type parameter lets subclasses get their own
 * type back from the inherited setters, so a chain ending in show() keeps the subclass type.
 * Values only take effect in the views when show() first creates the dialog. dismiss() and
 * isShowing() act on that same dialog instance.
 */
package net.brabevel.oitalk.dialog.box;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * Setters return this through an unchecked cast to T. A subclass declared as X extends
 * BaseDialogBuilder<X> therefore gets X back.
 */
public class BaseDialogBuilder<T extends BaseDialogBuilder> {

	/**
	 * Exposed to subclasses through getContext().
	 */
	private Context context		= null;
	private BaseDialog dialog	= null;
	
	/**
	 * Creates the dialog immediately, so the setters below reach a dialog even before show().
	 */
	public BaseDialogBuilder(Context context) {
		this.context = context;
		dialog = new BaseDialog(context);
	}

	private boolean hasNoDialog() {
		return this.dialog == null;
	}

	/**
	 * BaseDialog.dismiss() also resets the dialog's texts and listeners.
	 */
	public T dismiss() {
		if(getDialog() != null)	getDialog().dismiss();
		return (T)this;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Gives subclasses the inflated custom view. It is null until the dialog's views have been
	 * created.
	 */
	protected View getCustomView() {
		return getDialog() == null ? null : getDialog().getCustomView();
	}

	public BaseDialog getDialog() {
		return dialog;
	}

	/**
	 * True only when the button type is OKCANCEL.
	 */
	public boolean isConfirmType() {
		return getDialog() == null ? false : getDialog().isConfirmType();
	}

	public boolean isShowing() {
		return getDialog() == null ? false : getDialog().isShowing();
	}

	public T setBottomButtonVisible(boolean visible) {
		if(getDialog() != null)	getDialog().setBottomButtonVisible(visible);
		return (T)this;
	}

	public T setButtonType(BaseDialog.BTNType type) {
		if(getDialog() != null)		getDialog().setButtonType(type);
		return (T)this;
	}

	public T setCanceledOnTouchOutsideEnable(boolean enable) {
		if(getDialog() != null)	getDialog().setCanceledOnTouchOutsideEnable(enable);
		return (T)this;
	}

	public T setCheckBox(String text, boolean isChecked, boolean visible, BaseDialog.OnCheckedChangeListener checkedChangeListener) {
		if(getDialog() != null)	getDialog().setCheckBox(text, isChecked, visible, checkedChangeListener);
		return (T)this;
	}

	public T setChoiceMode(int choice) {
		if(getDialog() != null)	getDialog().setChoiceMode(choice);
		return (T)this;
	}

	public T setCustomView(int layoutId, BaseDialog.OnCustomViewListener listener) {
		if(getDialog() != null)	getDialog().setCustomView(layoutId, listener);
		return (T)this;
	}

	public T setDimAmount(float dimAmount) {
		if(getDialog() != null)	getDialog().setDimAmount(dimAmount);
		return (T)this;
	}

	public T setMessage(SpannableStringBuilder builder) {
		if(getDialog() != null)	getDialog().setMessage(builder);
		return (T)this;
	}

	public T setMessage(SpannableStringBuilder builder, int gravity) {
		if(getDialog() != null)	getDialog().setMessage(builder, gravity);
		return (T)this;
	}

	public T setMessage(String message) {
		if(getDialog() != null)	getDialog().setMessage(message);
		return (T)this;
	}

	public T setMessage(String message, int gravity) {
		if(getDialog() != null)	getDialog().setMessage(message, gravity);
		return (T)this;
	}

	public T setNagativeButton(String buttonText) {
		if(getDialog() != null)	getDialog().setNagativeButton(buttonText);
		return (T)this;
	}

	public T setNagativeButton(String buttonText, int textColor) {
		if(getDialog() != null)	getDialog().setNagativeButton(buttonText, textColor);
		return (T)this;
	}

	public T setOnCancelListener(BaseDialog.OnCancelListener listener) {
		if(getDialog() != null)	getDialog().setOnCancelListener(listener);
		return (T)this;
	}

	public T setOnCheckedChangeListener(BaseDialog.OnCheckedChangeListener checkedChangeListener) {
		if(getDialog() != null)	getDialog().setOnCheckedChangeListener(checkedChangeListener);
		return (T)this;
	}

	public T setOnClickListener(BaseDialog.OnClickListener listener) {
		if(getDialog() != null)	getDialog().setOnClickListener(listener);
		return (T)this;
	}

	public T setOnDismissListener(BaseDialog.OnDismissListener listener) {
		if(getDialog() != null)	getDialog().setOnDismissListener(listener);
		return (T)this;
	}

	public T setOnItemClickListener(BaseDialog.OnItemClickListener listener) {
		if(getDialog() != null)	getDialog().setOnItemClickListener(listener);
		return (T)this;
	}

	public T setPositiveButton(String buttonText) {
		if(getDialog() != null)	getDialog().setPositiveButton(buttonText);
		return (T)this;
	}

	public T setPositiveButton(String buttonText, int textColor) {
		if(getDialog() != null)	getDialog().setPositiveButton(buttonText, textColor);
		return (T)this;
	}

	public T setSingleline(boolean singleline) {
		if(getDialog() != null)	getDialog().setSingleline(singleline);
		return (T)this;
	}

	public T setTitle(String title) {
		if(getDialog() != null)	getDialog().setTitle(title);
		return (T)this;
	}

	public T setTitleVisible(boolean visible) {
		if(getDialog() != null)	getDialog().setTitleVisible(visible);
		return (T)this;
	}

	/**
	 * The first show() creates the dialog's views and applies every value set so far.
	 */
	public T show() {
		if(getDialog() != null)	getDialog().show();
		return (T)this;
	}
}
