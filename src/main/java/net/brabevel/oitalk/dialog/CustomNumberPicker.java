/*
 * Shows a NumberPicker dialog whose choices run from a start value to an end value in fixed steps,
 * and returns the picked number through a listener. The constructor only stores the range.
 * initContentsView builds the value array, formats it for display and preselects the current
 * value. A positive-button click turns the picker index back into its number before passing the
 * click on to BaseDialog, and dismissal drops the picker and the listener.
 */
package net.brabevel.oitalk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import net.brabevel.common.util.SysUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class CustomNumberPicker extends BaseDialog {
  private int rangeStart;
  private int rangeEnd;
  private int step;
  private int selectedValue;
  private NumberPicker picker = null;
  private OnNumberPickerListener listener;
  private int[] values;

  public CustomNumberPicker(Context con, String title, int start, int end, int step, int selectedValue, OnNumberPickerListener l) {
    super(con, -1, R.layout.layout_custom_numberpicker, title, 2, "", null, null);
    this.rangeStart = start;
    this.rangeEnd = end;
    this.selectedValue = selectedValue;
    this.step = step;
    this.listener = l;
  }

  private int[] buildValues(int from, int to, int gap)
  {
    // Integer division drops a partial last step: 10 to 55 by 10 gives size 5, with values 10
    // through 50. A step of 0 throws ArithmeticException, and an end one step below the start
    // gives an empty array.
    int size = (((to - from) / gap) + 1);
    int[] values = new int[size];
    for (int i = 0; i < size; i++) {
      values[i] = from + i * gap;
    }
    return values;
  }

  private String[] formatValues(@NonNull int[] values)
  {
    int len = values.length;
    String[] formattedValues = new String[len];
    for (int i = 0; i < len; i++) {
      formattedValues[i] = SysUtil.getDecimalFormat(values[i]);
    }

    return formattedValues;
  }

  private int indexOfValue(final int value)
  {
    // Falls back to index 0, the first value, when the value is not in the range.
    int offset = 0;
    for (int i = 0; i < values.length; i++) {
      if (value == values[i]) {
        offset = i;
        break;
      }
    }

    return offset;
  }

  private int valueAt(int index)
  {
    // An index past the end, or a missing array, yields 0.
    return (index >= (values != null ? values.length : 0) ? 0 : values[index]);
  }

  private void setupPicker(NumberPicker np, int offset, int selectedIndex, int[] values)
  {
    String[] items = formatValues(values);
    // Bounds are set before the labels, so the displayed array's length matches the max - min + 1
    // range the picker expects.
    np.setMinValue(offset);
    np.setMaxValue(values.length > 0 ? values.length - 1 : 0);
    np.setDisplayedValues(items);
    np.setValue(selectedIndex);
  }

  // 콘텐츠 뷰를 초기화 한다.  ( 타이틀 영역을 제외한 부부분 )
  @Override
  public void initContentsView(View v)
  {
    picker = (NumberPicker )findViewById(R.id.np);
    values = buildValues(rangeStart, rangeEnd, step);
    setupPicker(picker, 0, indexOfValue(selectedValue), values);
  }

  // [취소] 버튼 클릭시
  @Override
  public void onCancelDialog() {

  }

  // 버튼 클릭시 이벤트
  @Override
  public void onClick(View v) {
    int btnId = v.getId();

    if (btnId == R.id.btn_positive) {
      if (listener != null) {
        // The picker holds an index, so it is translated back into the actual number before being
        // reported.
        listener.setValue(valueAt(picker.getValue()));
      }
    }

    super.onClick(v);
  }

  // 다이얼로그가 닫힐때
  @Override
  public void onDismissDialog()
  {
    picker = null;
    listener = null;
  }

  /// INNER INTERFACE
  public interface OnNumberPickerListener {
    void setValue(int value);
  }
}
