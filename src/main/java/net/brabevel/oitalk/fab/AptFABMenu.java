/*
 * with(context) returns a Builder whose self type binds AptFABMenuBuilder's generic parameter, so
 * its chained setters return Builder.
 */
package net.brabevel.oitalk.fab;

import android.content.Context;

public class AptFABMenu {

    public static Builder with(Context context) {

        return new Builder(context);
    }

    public static class Builder extends AptFABMenuBuilder<Builder> {

        public Builder(Context context) {

            super(context);
        }
    }
}
