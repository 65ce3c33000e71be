/*
 * Gives callers a concrete builder: with(context) returns a Builder whose chained setters and
 * build keep the Builder type.
 */
package net.brabevel.oitalk.customview.point;

import android.content.Context;

/**
 * 줍기 모션 View(포인트 있는 곳에 나타나는 손)
 */
public class PointAniView {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder extends PointAniBuilder<Builder>
    {
        public Builder(Context context) {
            super(context);
        }
    }

}
