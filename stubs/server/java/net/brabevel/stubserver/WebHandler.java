/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The app's own web pages under /web (my home, news, ad and shop pages, point shop, coupons,
 * apartment pages, guides): a plain page named by its path, one or two segments deep. And the
 * points those pages hand out (/events/point): each event (tag + ref_id) earns EVENT_POINT once
 * per account.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

public class WebHandler extends Handler {
    /** Points one event earns. */
    static final int EVENT_POINT = 10;

    public WebHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.open("GET", "/web/{page}", this::page);
        r.open("GET", "/web/{page}/{sub}", this::page);
        r.add("GET", "/events/point", req -> point(req, req.q("tag"), req.q("ref_id"), false));
        r.add("POST", "/events/point", req -> point(req, req.s("tag"), req.s("ref_id"), true));
    }

    /**
     * What the event earns (point, can_save_point), or once saved (post) the account's total; asked
     * with no event (a page's getMyPoint), the account's total.
     */
    private Object point(Req req, String tag, String refId, boolean save) {
        synchronized (store) {
            Store.Account a = store.account(req.accountId);
            String event = tag + "/" + refId;
            boolean can = !a.pointEvents.contains(event);
            if (save && can) {
                a.pointEvents.add(event);
                a.point += EVENT_POINT;
            }
            JsonObject d = new JsonObject();
            d.addProperty("point", save || tag.isEmpty() ? a.point : EVENT_POINT);
            d.addProperty("can_save_point", can && !save);
            d.addProperty("err_code", 0);
            d.addProperty("result_code", 0);
            return d;
        }
    }

    private Object page(Req req) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + req.path + "</title></head>"
                + "<body><h1>" + req.path + "</h1></body></html>";
        return new Router.Raw("text/html; charset=utf-8", FileHandler.utf8(html));
    }
}
