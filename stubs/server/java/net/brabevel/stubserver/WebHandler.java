/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The app's own web pages under /web (my home, news, ad and shop pages, point shop, coupons,
 * apartment pages, guides): a plain page named by its path, one or two segments deep.
 */
package net.brabevel.stubserver;

public class WebHandler extends Handler {
    public WebHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("GET", "/web/{page}", this::page);
        r.open("GET", "/web/{page}/{sub}", this::page);
    }

    private Object page(Req req) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + req.path + "</title></head>"
                + "<body><h1>" + req.path + "</h1></body></html>";
        return new Router.Raw("text/html; charset=utf-8", FileHandler.utf8(html));
    }
}
