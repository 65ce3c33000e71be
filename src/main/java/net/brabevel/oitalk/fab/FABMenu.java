/*
 * with(context) returns a Builder that passes the context to FABMenuBuilder and names itself as
 * that class's type argument.
 */
package net.brabevel.oitalk.fab;

import android.content.Context;

/**
 * FAB 메뉴를 표시하기 위한 클래스
 */
public class FABMenu {

    public static Builder with(Context context) {

        return new Builder(context);
    }

    public static class Builder extends FABMenuBuilder<Builder> {

        public Builder(Context context) {

            super(context);
        }
    }
}
