/*
 * Shows a titled list dialog in one of three modes (plain single choice, radio choice or
 * multi-check) and reports taps and button presses through listeners. The static show methods keep
 * one shared instance: they build it only when none exists and otherwise reshow the existing one
 * as it is. onDismissDialog clears that instance, so the next show builds afresh. initContentsView
 * binds the items to the inner adapter, whose rows show each item's text, size, colour and check
 * state. A tap records the position, flips the check in multi-check mode, redraws the rows,
 * notifies the listener, and closes the dialog in plain mode.
 */
package net.brabevel.oitalk.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.base.BaseDialog;

public class ListDlg extends BaseDialog {
  /**
   * Shared instance used by the static helpers; show sets it and onDismissDialog clears it.
   */
  private static ListDlg sInstance = null;
  private Context context = null;
  private DLGListAdapter adapter = null;
  private List<Item> items = null;
  private String title = "";
  private OnItemClickListener itemClickListener = null;
  private OnClickListener clickListener = null;
  public static int LIST_ITEM_TYPE_DEFAULT = 0;
  public static int LIST_ITEM_TYPE_RADIO = 1;
  public static int LIST_ITEM_TYPE_MULTI_CHECK = 2;
  /**
   * Decides how rows show the radio button and how taps behave. Plain mode hides the button and
   * closes on a tap. Radio mode checks the row whose item index equals selectIndex. Multi-check
   * mode toggles each tapped item's checked flag.
   */
  private int listType = LIST_ITEM_TYPE_DEFAULT;
  private int fontSize;
  /**
   * Compared with Item.index when radio rows are drawn, but set from the tapped position. In radio
   * mode, item indexes must therefore equal their positions for the check mark to follow taps.
   */
  private int selectIndex = 0;
  private boolean invitationStyle = false;

  // 기본신규 생성시 값 정의
  public ListDlg(Context con, String title, List<Item> items)
  {
    this(con, title, items, -1, LIST_ITEM_TYPE_DEFAULT, 0, 0, false);
  }

  // 모든값 정의해서 신규 생성
  public ListDlg(Context con, String title, List<Item> items, int type, int listType, int fontSize, int selectedIndex, boolean invitationStyle)
  {
    super(con, -1, R.layout.dialog_list_layout, title, type, "", null, null);
    this.context = con;
    this.title = title;
    this.items = items;
    this.listType = listType;
    // A size of zero or less falls back to the medium font size resource.
    this.fontSize = (fontSize > 0 ? fontSize : con.getResources().getInteger(R.integer.font_size_medium));
    this.selectIndex = selectedIndex;
    this.invitationStyle = invitationStyle;
  }

  ///
  //  LIFE CYCLE
  ///
  public static void close()
  {
    // Calls only onDismissDialog, which drops the listeners and the shared reference; the window
    // itself is not dismissed here.
    if (sInstance != null) {
      sInstance.onDismissDialog();
    }
  }

  // HELPER
  public static ListDlg instance()
  {
    // Null before any dialog has been shown, and again after the dialog's onDismissDialog has run.
    return sInstance;
  }

  // from text-array
  public static void show(Context context, String title, int arrayId)
  {
    try {
      // Each string becomes an Item with the default colour and size and index 0. An unknown array
      // id is caught and printed, and no dialog is shown.
      String[] items = context.getResources().getStringArray(arrayId);
      List<Item> its = new ArrayList<Item>();
      for (int i = 0; i < items.length; i++)
      {
        Item it = new Item(items[i]);
        its.add(it);
      }

      show(context, title, its);
    }
    catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }

  // from list
  public static void show(Context context, String title, List<Item> items)
  {
    // An existing instance is reshown unchanged, so the title and items passed here are ignored.
    if (sInstance == null) {
      sInstance = new ListDlg(context, title, items);
    }
    sInstance.show();
  }

  public static void show(Context context, String title, List<Item> items, int type, int listType, int fontSize, int selectedIndex, boolean invitationStyle)
  {
    if (sInstance == null) {
      sInstance = new ListDlg(context, title, items, type, listType, fontSize, selectedIndex, invitationStyle);
    }
    sInstance.show();
  }

  ///
  /// 콘텐츠 뷰를 초기화 한다.  ( 타이틀 영역을 제외한 부부분 )
  ///
  @Override
  public void initContentsView(View v)
  {
    ListView listview = (ListView )findViewById(R.id.listview);
    if (listview != null)
    {
      adapter = new DLGListAdapter(context, 0, items) ;
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          selectIndex = position;

          if (listType == LIST_ITEM_TYPE_MULTI_CHECK)
          {
            Item item = adapter.getItem(position);
            if(item!=null)
              item.checked = !item.checked;
          }

          // Redraws every row so the radio and check marks reflect the new state before the
          // listener runs.
          adapter.notifyDataSetChanged();

          if (itemClickListener != null)
          {
            itemClickListener.onItemClick(position);
          }

          // default 단일선택 타입이면 창닫음
          if (listType == LIST_ITEM_TYPE_DEFAULT)
          {
            // Plain lists close on the first tap; radio and multi-check lists stay open until a
            // button is pressed.
            dismiss();
          }
        }
      });
    }
  }

  @Override
  public void onBackPressed()
  {
    dismiss();
    super.onBackPressed();
  }

  ///
  /// [취소] 버튼 클릭시
  ///
  @Override
  public void onCancelDialog() { }

  ///
  /// 버튼 클릭시 이벤트
  ///
  @Override
  public void onClick(View v)
  {
    int btnId = v.getId();
    // The negative button, or any other view, reports -2; the positive button reports -1.
    int itemIdx = -2;

    if (btnId == R.id.btn_negative) {

    } else if (btnId == R.id.btn_positive) {
      itemIdx = -1;
    }

    if (clickListener != null) {
      clickListener.onClick(itemIdx);
      // Cleared after one call, so the button listener fires at most once.
      clickListener = null;
    }

    dismiss();
  }

  ///
  /// 다이얼로그가 닫힐때
  ///
  @Override
  public void onDismissDialog()
  {
    if (itemClickListener != null)
    {
      itemClickListener = null;
    }
    if(clickListener!=null)
    {
      clickListener = null;
    }

    // Clearing the shared reference lets the next static show build a new dialog from its own
    // arguments.
    if (sInstance != null) {
      sInstance = null;
    }
  }

  public int getFontSize()
  {
    return fontSize;
  }

  public DLGListAdapter getAdapter()
  {
    return adapter;
  }

  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }

  public int getSelectIndex()
  {
    return selectIndex;
  }

  ///
  /// 클릭 이벤트 바인딩
  ///
  // 버튼 리스너
  public void setOnClickListener(OnClickListener l)
  {
    this.clickListener = l;
  }

  // 단순 리스트 아이템 클릭 리스너
  public void setOnItemClickListener(OnItemClickListener l)
  {
    this.itemClickListener = l;
  }

  ///
  ///  INNER INTERFACE
  ///
  public interface OnClickListener
  {
    public void onClick(int itemIdx);
  }

  public interface OnItemClickListener
  {
    public void onItemClick(int position);
  }

  public static class Item {
    public String text;
    /**
     * A value of -1 for colorId or fontSize keeps the row layout's default. Otherwise fontSize is
     * in sp and colorId is a colour resource id.
     */
    public int colorId;
    public int fontSize;
    /**
     * Matched against selectIndex to decide which row is checked in radio mode.
     */
    public int index;
    public boolean checked;
    /**
     * Payload carried with the item for the caller; nothing in this class reads it.
     */
    public Object obj;

    public Item(String text)
    {
      this(text, -1, -1, 0);
    }

    public Item(String text, int color, int fontSize)
    {
      this(text, color, fontSize, 0);
    }

    public Item(String text, int color, int fontSize, int index)
    {
      this(text, color, fontSize, index, false, null);
    }

    public Item(String text, int color, int fontSize, int index, boolean checked, Object o)
    {
      this.text = text;
      this.colorId = color;
      this.fontSize = fontSize;
      this.index = index;
      this.checked = checked;
      this.obj = o;
    }

    public Item(String text, Object obj)
    {
      this(text, -1, -1, 0, false, obj);
    }
  }

  /**
   * Caches the row's views plus the text colours and size the layout had when inflated, so a
   * recycled row can be reset to them.
   */
  class ViewHolder {
    public TextView textView;
    public RadioButton radioButton;
    public ColorStateList defaultColors;
    public float defaultSize;
  }

  ///
  ///
  ///
  public class DLGListAdapter extends ArrayAdapter<Item> {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<Item> items = null;

    public DLGListAdapter(Context con, int resource, List<Item> list)
    {
      super(con, resource, list);
      context = con;
      inflater = LayoutInflater.from(con);
      items = list;
    }

    /**
     * Builds a new list on each call, so editing the result does not change the adapter.
     */
    public List<Item> getUnCheckedItems()
    {
      List<Item> list = new ArrayList<Item>();
      for (int i = 0; i < getCount(); i++)
      {
        Item item = getItem(i);
        if (item != null && item.checked == false)
        {
          list.add(item);
        }
      }

      return list;
    }

    public List<Item> getCheckedItems()
    {
      List<Item> list = new ArrayList<Item>();
      for (int i = 0; i < getCount(); i++)
      {
        Item item = getItem(i);
        if (item != null && item.checked)
        {
          list.add(item);
        }
      }

      return list;
    }

    public List<Item> getItems()
    {
      List<Item> list = new ArrayList<Item>();
      for (int i = 0; i < getCount(); i++)
      {
        Item item = getItem(i);
        if (item != null)
        {
          list.add(item);
        }
      }

      return list;
    }

    @Override
    public int getCount()
    {
      // A null list yields zero rows.
      return (items != null ? items.size() : 0);
    }

    @Override
    public Item getItem(int i)
    {
      return (items != null ? items.get(i) : null);
    }

    @Override
    public View getView(int position, View v, ViewGroup vg)
    {
      View view = v;
      if (view == null)
      {
        // The row layout is chosen only when a row is inflated, and invitationStyle has no setter,
        // so the style stays fixed for the dialog.
        int row = (invitationStyle ? R.layout.dlg_invitation_list_item_row : R.layout.dlg_list_item_row);
        view = inflater.inflate(row, vg, false);
        ViewHolder holder = new ViewHolder();
        holder.textView= (TextView )view.findViewById(R.id.tv_main);
        holder.defaultColors = holder.textView.getTextColors();
        holder.defaultSize = holder.textView.getTextSize();
        holder.radioButton = (RadioButton )view.findViewById(R.id.btn_radio);

        // The multi-check icon is applied once at inflation; plain lists hide the button entirely.
        if (listType == LIST_ITEM_TYPE_MULTI_CHECK)
          holder.radioButton.setBackgroundResource(R.drawable.icon_select_selector);

        holder.radioButton.setVisibility(listType == LIST_ITEM_TYPE_DEFAULT ? View.GONE : View.VISIBLE);
        view.setTag(holder);
      }

      ViewHolder holder = (ViewHolder )view.getTag();
      Item item = getItem(position);
      // Rows for null items or empty text are returned without being rebound.
      if (holder != null && item != null && !TextUtils.isEmpty(item.text))
      {
        holder.textView.setText(item.text);
        // Item sizes are in sp, but the cached default came from getTextSize, which is in pixels,
        // so the default is restored in px.
        if (item.fontSize != -1)
          holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.fontSize);
        else
          holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultSize);
        if (item.colorId != -1)
          holder.textView.setTextColor(ContextCompat.getColor(getContext(), item.colorId));
        else
          holder.textView.setTextColor(holder.defaultColors);

        if (listType == LIST_ITEM_TYPE_RADIO)
        {
          holder.radioButton.setChecked(selectIndex == item.index ? true : false);
        }
        else if (listType == LIST_ITEM_TYPE_MULTI_CHECK)
        {
          holder.radioButton.setChecked(item.checked);
        }
      }

      return view;
    }
  }
}
