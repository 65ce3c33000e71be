/*
 * Builds a borderless, undimmed popup menu anchored to the window's top-right corner; it lists
 * MenuModel rows and reports which row was tapped. The constructor sets up the window and forwards
 * the ListView's clicks. setMenu supplies the rows through a MenuListAdapter, and
 * setOnItemClickListener supplies the receiver of the tapped position.
 */
package net.brabevel.oitalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.dialog.adapter.MenuListAdapter;
import net.brabevel.oitalk.dialog.adapter.model.MenuModel;

public class CustomMenuDialog extends Dialog {
  private Context context;
  private double ratio = 0.5;
  private ListView listView;
  private OnItemClickListener itemClickListener;

  public CustomMenuDialog(final Context context)
  {
    super(context);
    this.context = context;
    // Window features must be requested before setContentView, so this call has to come first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);                        // Dialog 타이틀 제거
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Dialog 배경을 투명 처리
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    setContentView(R.layout.custom_menu_dialog);

    getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);

    listView = (ListView )findViewById(R.id.lv_contents);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        // Checked at click time, so the listener can be attached after construction; clicks before
        // then are dropped.
        if (itemClickListener != null)
          itemClickListener.onItemClick(position);
      }
    });
  }

  private float getScreenWidth(final WindowManager wm)
  {
    // 화면 너비
    float width = 0;
    // Display.getSize exists from API 13. Older devices fall back to the deprecated getWidth, and
    // both give pixels.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      wm.getDefaultDisplay().getSize(size);
      width = size.x;
    }
    else {
      Display display = wm.getDefaultDisplay();
      width = display.getWidth();
    }

    return width;
  }

  public void setMenu(ArrayList<MenuModel> results)
  {
    // Each call builds a fresh adapter, so the new rows replace the old ones instead of being
    // appended.
    MenuListAdapter adapter = new MenuListAdapter(context, results);
    listView.setAdapter(adapter);
  }

  public void setOnItemClickListener(OnItemClickListener l)
  {
    itemClickListener = l;
  }

  public interface OnItemClickListener {
    void onItemClick(int position);
  }
}
