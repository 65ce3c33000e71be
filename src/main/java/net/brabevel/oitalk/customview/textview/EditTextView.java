/*
 * Wraps an inflated layout holding an edit field, a clear button and a symbol view in a fluent
 * builder. Setters only record options, and build() looks up the child views and applies the
 * recorded options, so build() must run after setView and before any method that touches the edit
 * field. Once addTextChangedListener is called, the builder also acts as the field's TextWatcher.
 * As the watcher it shows or hides the clear button on focus and text changes. It passes the
 * current text either straight to the text listener or, after setDebounce, through an RxJava
 * emitter that debounces it and delivers it on the main thread.
 */
package net.brabevel.oitalk.customview.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.customview.CustomEditText;

public class EditTextView
{
	/**
	 * Entry point for chained setup, e.g. with(ctx).setView(layout).setHint(h).build().
	 */
	public static Builder with(Context context) {
		return new Builder(context);
	}

	/**
	 * T is the concrete builder type, so each chained setter returns the subclass rather than this
	 * base type.
	 */
	public static class BaseEditTextViewBuilder<T extends BaseEditTextViewBuilder> implements TextWatcher
	{
		private Context context;
		private View view;
		private CustomEditText editText;
		private Button clearButton;
		private View symbolView;

		/**
		 * A resource or color id of 0, and a gravity or inputType of -1, mean "not set", and
		 * applyViewSettings skips them; a maxLength of 0 means no length filter.
		 */
		private int symbolResId = 0;
		private int gravity = -1;
		private int inputType = -1;
		private int maxLength = 0;
		private int backgroundResId = 0;
		private int backgroundColor = 0;
		private int textColor = 0;
		private int textColorHint = 0;
		/**
		 * Besides being pushed to the keyboard, this value decides which editor action
		 * onEditorAction forwards to the listener.
		 */
		private int imeOptions = EditorInfo.IME_ACTION_DONE;
		private String hint;

		public interface OnEditTextViewListener
		{
			void onTextChanged(String text);
		}

		public interface OnEditTextViewClearListener
		{
			void onTextClear();
		}

		public interface OnEditTextViewFocusChangeListener
		{
			void onFocusChange(boolean hasFocus);
		}

		public interface OnEditorActionListener
		{
			void onEditorAction(int actionId);
		}

		private OnEditTextViewListener textChangedListener;
		private OnEditTextViewClearListener clearListener;
		private OnEditTextViewFocusChangeListener focusChangeListener;
		private OnEditorActionListener editorActionListener;

		public BaseEditTextViewBuilder(Context context)
		{
			this.context = context;
		}

		/**
		 * Does nothing until setView has supplied a layout. The layout must contain R.id.et and
		 * R.id.btn_clear, because listeners are attached to both without null checks.
		 */
		private void applyViewSettings()
		{
			if (view == null) {
				return;
			}

			if (backgroundResId > 0) {
				view.setBackgroundResource(backgroundResId);
			}

			// backgroundColor holds a color resource id that is resolved here, so it is applied
			// after the background resource and takes its place.
			if (backgroundColor > 0) {
				view.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
			}

			symbolView = view.findViewById(R.id.v_symbol);
			editText = view.findViewById(R.id.et);
			clearButton = view.findViewById(R.id.btn_clear);
			clearButton.setOnClickListener(v -> onClearClick(v));
			editText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
			editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
			editText.setHint(null == hint ? "" : hint);
			// Applies the stored imeOptions now that editText exists; calling setEditorImeOptions
			// before build has no effect.
			setEditorImeOptions(imeOptions);

			if (textColor > 0) {
				editText.setTextColor(ContextCompat.getColorStateList(context, textColor));
			}

			if (textColorHint > 0) {
				editText.setHintTextColor(ContextCompat.getColor(context, textColorHint));
			}
			if (gravity > -1) {
				editText.setGravity(gravity);
			}
			if (inputType > -1) {
				editText.setInputType(inputType);
			}
			// setFilters replaces any filters the layout declared, so maxLength 10 leaves only a
			// 10-character limit.
			if (maxLength > 0) {
				InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
				editText.setFilters(new InputFilter[]{filter});
			}
			// The symbol view is sized to the drawable's intrinsic width and height and made
			// visible; with no symbol it keeps the visibility given by its layout.
			if(symbolResId > 0) {
				Drawable drawable = context.getResources().getDrawable(symbolResId);
				symbolView.setBackgroundResource(symbolResId);
				symbolView.getLayoutParams().width = drawable.getIntrinsicWidth();
				symbolView.getLayoutParams().height = drawable.getIntrinsicHeight();
				symbolView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Filled by createObservable. The emitter stays null until the observable is subscribed,
		 * and afterTextChanged checks it to choose the debounced path.
		 */
		private Observable<String> observable = null;
		private ObservableEmitter<String> emitter = null;
		/**
		 * Called when the observable is subscribed. Because of subscribeOn(Schedulers.io()), this
		 * runs on an io thread and the emitter may be stored slightly after setDebounce returns.
		 */
		private void bindEmitter(ObservableEmitter<String> emitter) throws Exception {
			Debug.trace("*** emitter");
			this.emitter = emitter;
		}

		/**
		 * When this builder is attached as watcher, setText("") fires the TextWatcher callbacks
		 * first, so the text listener sees "" before onTextClear runs.
		 */
		private void onClearClick(View v)
		{
			if (editText != null) {
				editText.setText("");
			}
			if (clearListener == null) {
				return;
			}
			clearListener.onTextClear();
		}

		private void onFocusChanged(View v, boolean hasFocus)
		{
			if (clearButtonActived) {
				// The button is shown only when the field gains focus while holding text; losing
				// focus always hides it.
				clearButton(hasFocus && (editText != null && null != editText.getText() && editText.getText().length() > 0));
			}

			if (focusChangeListener == null) {
				return;
			}
			focusChangeListener.onFocusChange(hasFocus);
		}

		/**
		 * Consumes an action only when it equals the configured imeOptions and a listener is set.
		 * With the default Done, pressing Done calls the listener and returns true, while Next
		 * returns false so the framework handles it.
		 */
		private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == imeOptions && editorActionListener != null) {
				editorActionListener.onEditorAction(actionId);
				return true;
			}
			return false;
		}

		/**
		 * Has no effect before build, since editText is only looked up there.
		 */
		public void addTextChangedListener()
		{
			if (editText == null) {
				return;
			}

			editText.addTextChangedListener(this);
		}

		public void removeTextChangedListener()
		{
			if (editText == null) {
				return;
			}

			editText.removeTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (clearButtonActived) {
				// Typing a first character into the focused field shows the button, and deleting
				// the last one hides it.
				clearButton(editText != null && editText.isFocused() && s.length() > 0);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Without a text listener nothing is forwarded, not even to the emitter. With an
			// emitter, each change goes through debounce; otherwise the listener is called on
			// every change.
			if (textChangedListener == null) {
				return;
			}
			if(null != emitter) {
				Debug.trace("*** textchanged = " + s.toString());
				emitter.onNext(s.toString());
			} else {
				textChangedListener.onTextChanged(s.toString());
			}
		}

		public void clearButton(boolean show)
		{
			if (clearButton == null) {
				return;
			}

			clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void setVisibility(boolean show)
		{
			if (view == null) {
				return;
			}

			view.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public CustomEditText getEditText()
		{
			return editText;
		}

		public View getView()
		{
			return view;
		}

		public boolean isVisible()
		{
			return view != null && view.getVisibility() == View.VISIBLE;
		}

		public boolean isFocused()
		{
			return editText != null && editText.isFocused();
		}

		public boolean isEnabled()
		{
			return editText != null && editText.isEnabled();
		}

		public boolean isClickable()
		{
			return editText != null && editText.isClickable();
		}

		public boolean isCursorEnd()
		{
			// True when the cursor sits after the last character, e.g. text "abc" with selection
			// start 3; false when there is no field.
			return editText != null && null != editText.getText() && editText.getText().length() == editText.getSelectionStart();
		}

		public void setEnabled(boolean enable)
		{
			setEnabled(enable, true);
		}

		/**
		 * enableEditText sets the enabled and selected states of the field and the symbol view.
		 * enableClearButton controls whether the field is clickable and focusable.
		 */
		public void setEnabled(boolean enableEditText, boolean enableClearButton)
		{
			if (symbolView != null) {
				symbolView.setEnabled(enableEditText);
			}

			if (editText == null) {
				return;
			}

			editText.setEnabled(enableEditText);
			editText.setSelected(enableEditText);
			editText.setClickable(enableClearButton);
			editText.setFocusable(enableClearButton);
			editText.setFocusableInTouchMode(enableClearButton);
		}

		/**
		 * Dereferences editText directly, so it must be called after build.
		 */
		public void setClickable(boolean enable)
		{
			editText.setClickable(enable);
			editText.setFocusable(enable);
			editText.setFocusableInTouchMode(enable);
		}

		public void setClearButtonBackground(int resId)
		{
			if (clearButton == null) {
				return;
			}
			clearButton.setBackgroundResource(resId);
		}

		public void setEditorImeOptions(int editorImeOptions)
		{
			if (editText == null) {
				return;
			}
			editText.setImeOptions(editorImeOptions);
		}

		public void setSymbolVisible(boolean show)
		{
			if (symbolView == null) {
				return;
			}
			symbolView.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void setHintText(String hintText)
		{
			if (editText == null) {
				return;
			}
			editText.setHint(hintText);
		}

		private Disposable disposable;
		private long debounceMillis = 0;
		/**
		 * Each call builds a new chain and reads debounceMillis at that moment. With 300 ms,
		 * typing "a", "ab", "abc" within 300 ms emits only "abc", on the main thread.
		 */
		public Observable<String> createObservable()
		{
			observable = Observable.<String>create(emitter -> bindEmitter(emitter))
					.debounce(debounceMillis, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
			return observable;
		}

		public T setDebounce(OnEditTextViewListener l, long debounceMillis)
		{
			this.textChangedListener = l;
			// A negative delay falls back to 200 ms; 0 keeps the debounce stage with a zero-length
			// window.
			this.debounceMillis = (debounceMillis < 0) ? 200 : debounceMillis;

			Observer<String> observer = new Observer<String>()
			{
				@Override
				public void onSubscribe(@NonNull Disposable d)
				{
				}

				@Override
				public void onNext(@NonNull String text)
				{
					if (textChangedListener == null) {
						return;
					}
					textChangedListener.onTextChanged(text);
				}

				@Override
				public void onError(@NonNull Throwable e)
				{
				}

				@Override
				public void onComplete()
				{
				}
			};

			// Subscribing runs the create callback, which stores the emitter that afterTextChanged
			// then feeds; errors and completion are ignored.
			createObservable().subscribe(observer);
			return (T) this;
		}

		public void uninit()
		{
		}

		// The position is not used; the cursor always moves to the end of the text.
		public void setSelection(int position)
		{
			if (editText == null) {
				return;
			}
			// Posted, so the cursor moves on a later pass of the UI thread's queue, after the
			// current call chain has finished.
			editText.post(() -> moveCursorToEnd());
		}

		public void setSelection()
		{
			if (editText == null) {
				return;
			}
			// Same deferred move to the end as setSelection(int).
			editText.post(() -> moveCursorToEndDeferred());
		}

		public void setText(String text)
		{
			setText(text, false);
		}

		public void setText(String text, boolean cursorEnd)
		{
			if (editText == null) {
				return;
			}
			editText.setText(text);
			// Null or empty text skips the cursor move; setText("hello", true) posts a move to
			// offset 5.
			if (cursorEnd && Utils.isEmpty(text) == false) {
				setSelection(text.length());
			}
		}

		public void requestFocus()
		{
			if (editText == null) {
				return;
			}
			editText.post(this::focusEditText);
		}

		public String getText() {
			// Never returns null: a missing field or a null Editable yields "".
			return (null == editText) ? "" :
					(null == editText.getText()) ? "" : editText.getText().toString();
		}

		public T setView(View view)
		{
			this.view = view;
			return (T) this;
		}

		public T setHint(String hint)
		{
			this.hint = hint;
			return (T) this;
		}

		public T setGravity(int gravity)
		{
			this.gravity = gravity;
			return (T) this;
		}

		public T setInputType(int inputType)
		{
			this.inputType = inputType;
			return (T) this;
		}

		public T setBackground(int backgroundResId)
		{
			this.backgroundResId = backgroundResId;
			return (T) this;
		}

		public T setTextColor(int textColor)
		{
			this.textColor = textColor;
			return (T) this;
		}

		public T setTextColorHint(int textColorHint)
		{
			this.textColorHint = textColorHint;
			return (T) this;
		}

		public T setImeOptions(int options)
		{
			imeOptions = options;
			return (T) this;
		}

		/**
		 * An IndexOutOfBoundsException from Selection is caught and printed, leaving the cursor
		 * where it was.
		 */
		private void moveCursorToEndDeferred()
		{
			try {
				Editable editable = editText.getText();
				if (null == editable) {
					return;
				}
				Selection.setSelection(editable, editable.length());
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}

		public T setMaxLength(int maxLength)
		{
			this.maxLength = maxLength;
			return (T) this;
		}

		public T setBackgroundColor(int resColor)
		{
			backgroundColor = resColor;
			return (T) this;
		}

		public T setOnEditTextViewListener(OnEditTextViewListener l)
		{
			textChangedListener = l;
			return (T) this;
		}

		public T setOnEditTextViewClearListener(OnEditTextViewClearListener l)
		{
			clearListener = l;
			return (T) this;
		}

		public T setOnEditTextViewFocusChangeListener(OnEditTextViewFocusChangeListener l)
		{
			focusChangeListener = l;
			return (T) this;
		}

		public T setOnEditorActionListener(OnEditorActionListener l)
		{
			editorActionListener = l;
			return (T) this;
		}

		private void moveCursorToEnd()
		{
			try {
				Editable editable = editText.getText();
				if (null == editable) {
					return;
				}
				Selection.setSelection(editable, editable.length());
			} catch (IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			}
		}

		private void focusEditText()
		{
			editText.requestFocus();
		}

		private boolean clearButtonActived;
		public T setClearButtonActived(boolean actived) {
			clearButtonActived = actived;
			return (T) this;
		}

		public T setSymbol(int resId)
		{
			symbolResId = resId;
			return (T) this;
		}

		/**
		 * Applies the recorded options. Setters called afterwards only change fields, and take
		 * effect if build runs again.
		 */
		public T build()
		{
			applyViewSettings();
			return (T) this;
		}
	}

	/**
	 * Concrete builder that binds T to itself, so chained setters return Builder.
	 */
	public static class Builder extends BaseEditTextViewBuilder<Builder>
	{
		public Builder(Context context)
		{
			super(context);
		}
	}
}
