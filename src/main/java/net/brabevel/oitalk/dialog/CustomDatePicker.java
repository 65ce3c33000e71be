/*
 * Dialog for choosing a year, month and day, with a lunar checkbox. The constructor parses the
 * initial strings into fields, holding the month zero-based as Calendar uses it. initContentsView
 * builds the three NumberPickers from those fields, showing months as 1 to 12. Changing the year
 * or month recomputes how many days the day picker allows. The positive button reports the lunar
 * flag and the picker values as strings to the event listener, then notifies the dialog click
 * listener and dismisses.
 */
package net.brabevel.oitalk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class CustomDatePicker extends BaseDialog {

	private CheckBox lunarCheckBox = null;
	private NumberPicker yearPicker = null;
	private NumberPicker monthPicker = null;
	private NumberPicker dayPicker = null;
	
    private BaseDialog.OnDialogDismissListener dismissListener = null;
    private OnCustomDatePickerEventListener mEventListener = null;
    
    private boolean lunar = false;
    private int year;
    private int month;
    private int day;

    public CustomDatePicker(Context context, String title, boolean lunar, String year, String month, String day) {
    	
        super(context, LinearLayout.LayoutParams.MATCH_PARENT, R.layout.layout_custom_datepicker, title
        , 2, "", null, null);
        
        this.lunar = lunar;
        Calendar current = Calendar.getInstance();
        this.year = TextUtils.isEmpty(year) ? current.get(Calendar.YEAR) : Integer.parseInt(year);
        
        // Converts a 1-based month string to Calendar's zero-based month: "3" becomes 2, while "0"
        // stays 0. Non-numeric strings make Integer.parseInt throw NumberFormatException.
        if(TextUtils.isEmpty(month)) this.month = current.get(Calendar.MONTH);
        else {
        		this.month = Integer.parseInt(month);
        		if(this.month > 0) this.month --;
        }
        this.day = TextUtils.isEmpty(day) ? current.get(Calendar.DAY_OF_MONTH) : Integer.parseInt(day);
        
    }
    
    public CustomDatePicker(Context context, String title, boolean lunar, String year, String month, String day, OnCustomDatePickerEventListener listener) {
    		this(context, title, lunar, year, month, day);
    		this.mEventListener = listener;
    }

    /**
     * These getters return "" before initContentsView runs or after onDismissDialog clears the
     * pickers. getMonth returns the 1-based picker value.
     */
    private String getDay() {
        return dayPicker != null ? String.valueOf(dayPicker.getValue()) : "";
    }
    
    private String getMonth() {
        return monthPicker != null ? String.valueOf(monthPicker.getValue()) : "";
    }
    
    private String getYear() {
        return yearPicker != null ? String.valueOf(yearPicker.getValue()) : "";
    }
    
    private void setupPicker(NumberPicker picker, int min, int max, int value) {
    	picker.setMinValue(min);
    	picker.setMaxValue(max);
    	picker.setValue(value);
    }
    
    /**
     * Converts the 1-based month back to zero-based. Callers pass day 1 so the lenient Calendar
     * cannot roll over into the next month. For example, month 2 of a leap year gives a maximum of
     * 29, and lowering the day picker's max clamps a selected day that is too high.
     */
    private void setDate(Calendar calendar, int year, int month, int day) {
        calendar.set(year, month -1, day);
        if(dayPicker != null) dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void initContentsView(View contentsView) {
    
    	if(contentsView == null) return;
    	
    	lunarCheckBox = (CheckBox) contentsView.findViewById(R.id.ckb_lunar);
    	
    	lunarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                		lunar = isChecked;
                }
            });
    	
    	setPositiveButtonText(R.string.label_setting);
    	// The listener is attached first, so this initial setChecked also runs it and simply
    	// writes the same value back into lunar.
    	lunarCheckBox.setChecked(lunar);
    	
    	yearPicker = (NumberPicker) contentsView.findViewById(R.id.np_year);
    	monthPicker = (NumberPicker) contentsView.findViewById(R.id.np_month);
    	dayPicker = (NumberPicker) contentsView.findViewById(R.id.np_day);
    	
    	final Calendar calendar = Calendar.getInstance();
    	// Years run from 1918 to the current year, and NumberPicker clamps an initial year outside
    	// that range.
    	setupPicker(yearPicker, 1918, calendar.get(Calendar.YEAR), year);
    	setupPicker(monthPicker, 1, 12, month+1);
    	
    	// Here month is already zero-based and day 1 avoids rollover, so the maximum is that of
    	// the initial month. An initial day beyond it is clamped by the picker.
    	calendar.set(year, month, 1);
    	setupPicker(dayPicker, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), day);
    	
    	yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Both listeners share the one captured Calendar and always read the other
                    // picker's current value.
                    setDate(calendar, newVal, monthPicker.getValue(), 1);
            }
        });
    	
    	monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	setDate(calendar, yearPicker.getValue(), newVal, 1);
            }
        });
    	
    	dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
    }

    @Override
    public void onCancelDialog() {

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Buttons other than positive report -2. The positive button reports -1 after the event
        // listener has received the chosen date.
        int result = -2;

        switch (id) {

            case R.id.btn_positive:
                result = -1;
                if(mEventListener != null) {
                		mEventListener.onDateSetting(lunar, getYear(), getMonth(), getDay());
                }
                break;

            case R.id.btn_negative:
                result = -2;
                break;
                
            case R.id.ckb_lunar:
                // Clicking the checkbox returns early, so the dialog stays open and no click
                // result is sent.
                return;

            default:
                break;

        }

        // The click listener is cleared after its first call, so it fires only once even if
        // onClick runs again before dismissal finishes.
        if (m_onDialogClickListener != null) {
            m_onDialogClickListener.onClick(m_id, result);
            m_onDialogClickListener = null;
        }

        dismiss();

    }

    @Override
    public void onDismissDialog() {

        if (dismissListener != null) {
            dismissListener.onDialogDismiss();
            dismissListener = null;
        }
        
        // Dropping the event listener and the view references means a later button press or getter
        // cannot reach a dismissed dialog's views.
        mEventListener = null;
        
        lunarCheckBox = null;
        yearPicker = null;
        monthPicker = null;
        dayPicker = null;
    }
    
    public interface OnCustomDatePickerEventListener {

        void onDateSetting(boolean lunar, String year, String month, String day);
        
    }

}
