/*
 * Holds one link found in text: the matched text, its start and end offsets in the source, and a
 * ClickableSpan that stores the text as its url.
 */
package net.brabevel.common.util.linkify;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Helper class for holding links
 */
public class LinkSpec {
    public UrlClickableSpan span;
    public CharSequence textSpan;
    public int start;
    public int end;

    /**
     * The no-argument form leaves textSpan null and both offsets at zero.
     */
    public LinkSpec() {
        span = new UrlClickableSpan("");
    }


    public LinkSpec(CharSequence url, int start, int end) {
        textSpan = url;
        span = new UrlClickableSpan(textSpan.toString());
        this.start = start;
        this.end = end;
    }

    class UrlClickableSpan extends ClickableSpan {
        public String url;

        public UrlClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
