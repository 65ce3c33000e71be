/*
 * Wraps AddContactBuilder in a concrete Builder that fixes the self type, plus a with factory to
 * start a chain.
 */
package net.brabevel.common.vcard;

import android.content.Context;

public class AddContactIntent {
    public static class Builder extends AddContactBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
