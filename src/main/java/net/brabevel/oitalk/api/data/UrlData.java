package net.brabevel.oitalk.api.data;

import net.brabevel.oitalk.api.model.UrlPreview;

/**
 * Body of POST /graph: {"url"}. The preview found for the url is kept beside it and is not sent
 * (transient).
 */
public class UrlData {
    public String url;
    private transient UrlPreview preview;

    public UrlData(String url) {
        this.url = url;
    }

    public void set(UrlPreview preview) {
        this.preview = preview;
    }

    public UrlPreview get() {
        return preview;
    }
}
