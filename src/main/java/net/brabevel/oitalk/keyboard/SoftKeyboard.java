/*
 * Provides static helpers that show or hide the soft keyboard for a view by posting the work to
 * the app's main-thread executor. A reflective helper clears input-method references to views of
 * one context. with returns a Builder that watches keyboard state.
 */
package net.brabevel.oitalk.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import net.brabevel.oitalk.AppExecutors;

public class SoftKeyboard {

    public static class Builder extends SoftKeyboardBuilder<Builder> {
        public Builder(@NonNull Context context) {
            super(context);
        }
    }

    /**
     * The two states SoftKeyboardBuilder tracks when it chooses between the open and closed
     * callbacks.
     */
    enum State {
        OPENED, CLOSED
    }

    @NonNull
    public static Builder with(@NonNull Context context) {
        return new Builder(context);
    }

    private static void hideSoftInput(View v) {
        // Hides by the view's window token, so the view needs to be attached to a window.
        InputMethodManager imm = (InputMethodManager) v.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void close(@NonNull View v) {
        // Null is checked despite the annotation, and the call is dropped silently when no
        // main-thread executor exists.
        if (v == null)
            return;

        Executor executor = AppExecutors.getInstance().getMainThreadExecutor();
        if (executor == null)
            return;

        try {
            executor.execute(()->hideSoftInput(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showSoftInput(View v) {
        Context context = v.getContext().getApplicationContext();
        // Focus is requested first because the input method manager shows the keyboard for the
        // focused view; SHOW_IMPLICIT marks the request as not explicitly made by the user.
        v.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void fixInputMethod(Context context) {
        if (context == null)
            return;

        InputMethodManager inputMethodManager = null;
        try {
            inputMethodManager = (InputMethodManager)context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        if (inputMethodManager == null)
            return;

        // Walks the manager's own declared fields and nulls each View field whose context is the
        // given one. The first View field held for another context ends the walk, and an error on
        // one field is printed and skipped.
        Field[] declaredFields = inputMethodManager.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object obj = field.get(inputMethodManager);
                if (obj != null && obj instanceof View) {
                    final View view = (View) obj;
                    final Context viewContext = view.getContext();
                    if (viewContext == context) {
                        field.set(inputMethodManager, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    public static void open(@NonNull View v) {
        if (v == null)
            return;

        Executor executor = AppExecutors.getInstance().getMainThreadExecutor();
        if (executor == null)
            return;

        try {
            executor.execute(()-> showSoftInput(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
