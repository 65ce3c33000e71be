/*
 * Entry point for version checks: with(context) returns a Builder whose chained calls return
 * Builder itself.
 */
package net.brabevel.oitalk.version;

import android.content.Context;

public class Version {

    public static class Builder extends VersionBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }
}
