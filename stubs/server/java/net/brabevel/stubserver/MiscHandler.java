/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Helpers around chat: link previews (/graph, read from the page itself: <title> and og: tags),
 * map pictures (/maps/static-url hands out a picture this server draws, a stand-in for map tiles),
 * and emoticon lookups (no emoticon packs here: unknown tags come back absent, as the app expects).
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MiscHandler extends Handler {
    public MiscHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("POST", "/graph", this::graph);
        r.add("POST", "/maps/static-url", this::staticUrl);
        r.open("GET", "/maps/static", this::staticMap);
        r.add("POST", "/emoticons/info/multi", req -> new JsonArray());
    }

    /** Link preview: fetches the page (3 s) and reads its title, description, site name and image. */
    private Object graph(Req req) {
        String url = req.s("url");
        JsonObject d = new JsonObject();
        d.addProperty("id", url);
        d.addProperty("url", url);
        d.addProperty("reg_dt", Json.now());
        d.add("image", new JsonArray());
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            c.setInstanceFollowRedirects(true);
            String html;
            try (InputStream in = c.getInputStream()) {
                byte[] b = in.readNBytes(512 * 1024);
                html = new String(b, StandardCharsets.UTF_8);
            }
            String title = meta(html, "og:title");
            if (title == null)
                title = find(html, "<title[^>]*>([^<]*)</title>");
            d.addProperty("type", nvl(meta(html, "og:type"), "website"));
            d.addProperty("title", nvl(title, url));
            d.addProperty("description", nvl(meta(html, "og:description"), nvl(meta(html, "description"), "")));
            d.addProperty("site_name", nvl(meta(html, "og:site_name"), new URL(url).getHost()));
            String image = meta(html, "og:image");
            if (image != null) {
                JsonObject img = new JsonObject();
                img.addProperty("url", new URL(new URL(url), image).toString());
                d.getAsJsonArray("image").add(img);
                d.addProperty("img_url", img.get("url").getAsString());
            }
            d.addProperty("updated_time", Json.now());
        } catch (Exception e) {
            // The app's preview error (UrlPreview._Error, Api.UrlPreviewInfo): a numeric code, the
            // page's HTTP status when it answered with one (0 when it could not be reached).
            int status;
            try {
                status = c == null ? 0 : Math.max(0, c.getResponseCode());
            } catch (Exception unreachable) {
                status = 0;
            }
            JsonObject err = new JsonObject();
            err.addProperty("url", url);
            err.addProperty("code", status);
            err.addProperty("type", "fetch_failed");
            err.addProperty("message", String.valueOf(e.getMessage()));
            err.addProperty("status", status);
            err.addProperty("temporary", true);
            err.addProperty("is_transient", true);
            d.add("error", err);
        }
        return d;
    }

    private static String nvl(String s, String def) {
        return s == null || s.trim().isEmpty() ? def : s.trim();
    }

    private static String meta(String html, String name) {
        String q = Pattern.quote(name);
        String v = find(html, "<meta[^>]+(?:property|name)=[\"']" + q + "[\"'][^>]*content=[\"']([^\"']*)[\"']");
        return v != null ? v : find(html, "<meta[^>]+content=[\"']([^\"']*)[\"'][^>]*(?:property|name)=[\"']" + q + "[\"']");
    }

    private static String find(String html, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /** {center:"lat,lng", zoom, lan} → the URL of a picture of that place on this server. */
    private Object staticUrl(Req req) throws Exception {
        JsonObject d = new JsonObject();
        d.addProperty("url", server.url() + "/maps/static?center=" + URLEncoder.encode(req.s("center"), "UTF-8")
                + "&zoom=" + Json.num(req.body, "zoom", 15));
        return d;
    }

    /** A plain map stand-in: a grid with a marker in the middle and the coordinates written under it. */
    private Object staticMap(Req req) throws Exception {
        int w = 400, h = 300;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8, 0xEC, 0xE0));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xC8, 0xCC, 0xC0));
        for (int x = 0; x < w; x += 40)
            g.drawLine(x, 0, x, h);
        for (int y = 0; y < h; y += 40)
            g.drawLine(0, y, w, y);
        g.setColor(new Color(0xD0, 0x30, 0x30));
        g.setStroke(new BasicStroke(3));
        g.fillOval(w / 2 - 8, h / 2 - 8, 16, 16);
        g.setColor(Color.DARK_GRAY);
        g.drawString(req.q("center") + "  z" + req.q("zoom"), 10, h - 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Router.Raw("image/png", out.toByteArray());
    }
}
