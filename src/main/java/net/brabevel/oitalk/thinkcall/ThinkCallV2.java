/*
 * Entry point that creates a ThinkCallBuilder subclass. Builder passes itself as the type
 * parameter, so chained setters and request return Builder.
 */
package net.brabevel.oitalk.thinkcall;

import android.content.Context;

public class ThinkCallV2 {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Thinkcall 서비스를 제공하는 Builder
     *
     * 사용 예)
     * <pre>
     *     ThinkCallV2.with(getContext())
     *             .setOnThinkCallListener(this)
     *             .request(name, phone)
     * </pre>
     */
    public static class Builder extends ThinkCallBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public void uninit() {
            super.uninit();
        }
    }
}
