/*
 * Holds one matched link: its text, its start and end offsets in the source text, and a clickable
 * span that stores the matched string and does nothing when clicked.
 */
package net.brabevel.oitalk.customview.textview;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpec {

  public CharSequence textSpan;
  public TextLinkSpan span;
  public int start;
  public int end;

  /**
   * Leaves textSpan null and both offsets at 0, with a span whose clicked text is empty.
   */
  public LinkSpec() {
    span = new TextLinkSpan("");
  }

  public LinkSpec(CharSequence matched, int start, int end) {
    textSpan = matched;
    span = new TextLinkSpan(matched.toString());
    this.start = start;
    this.end = end;
  }

  public class TextLinkSpan extends ClickableSpan {

    public String clickedSpan;

    public TextLinkSpan(String clicked) {
      this.clickedSpan = clicked;
    }

    @Override
    public void onClick(View widget) {
    }
  }
}
