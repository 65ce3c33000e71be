/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Location search (the app's GetLocationWorker, at the oitalk.geo.url setting): the coordinate
 * search answers the address of the nearest known place and, within POI_RADIUS_M, that place as
 * the point of interest. Known places: a few public landmarks, plus what addPlace adds. The answer
 * is the search service's own {rc, rm, tn, rs} object, not the API envelope.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeoHandler extends Handler {
    /** A point of interest is named only this close (metres); farther off only the address is. */
    static final double POI_RADIUS_M = 300;

    /** Each place: a1 (province/city), a2 (district), a3 (town), poi (name), lat, lng. */
    private final List<JsonObject> places = new ArrayList<>();

    public GeoHandler(StubServer server) {
        super(server);
        addPlace("서울특별시", "중구", "태평로1가", "서울특별시청", 37.566295, 126.977945);
        addPlace("서울특별시", "종로구", "세종로", "광화문", 37.575929, 126.976849);
        addPlace("서울특별시", "용산구", "동자동", "서울역", 37.554648, 126.970702);
        addPlace("서울특별시", "강남구", "역삼동", "강남역", 37.497942, 127.027621);
        addPlace("부산광역시", "동구", "초량동", "부산역", 35.115225, 129.041340);
    }

    @Override
    public void register(Router r) {
        r.open("GET", "/external_v1/location.do", this::location);
    }

    public synchronized void addPlace(String a1, String a2, String a3, String poi, double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("a1", a1);
        p.addProperty("a2", a2);
        p.addProperty("a3", a3);
        p.addProperty("poi", poi);
        p.addProperty("lat", String.valueOf(lat));
        p.addProperty("lng", String.valueOf(lng));
        places.add(p);
    }

    /** t: {cmd, ver, tn, ts, rq: {providerId, data: {search, type, lat, lng[, qry, page]}}}. */
    private synchronized Object location(Req req) {
        JsonObject t = Json.parseObject(req.q("t"));
        if (t == null || !t.has("rq"))
            throw new ApiError(ApiError.INVALID_PARAM, "t is required");
        JsonObject data = t.getAsJsonObject("rq").getAsJsonObject("data");
        double lat = data.get("lat").getAsDouble();
        double lng = data.get("lng").getAsDouble();

        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject p : places) {
            double d = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        JsonObject rs = new JsonObject();
        if (nearest != null) {
            JsonObject addr = new JsonObject();
            for (String k : new String[]{"a1", "a2", "a3"})
                addr.add(k, nearest.get(k));
            addr.addProperty("a4", "");
            addr.addProperty("lat", String.valueOf(lat));
            addr.addProperty("lng", String.valueOf(lng));
            rs.add("addr", addr);
            if (best <= POI_RADIUS_M)
                rs.add("poi", nearest.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rc", "0");
        answer.addProperty("rm", "OK");
        answer.add("tn", t.get("tn"));
        answer.add("rs", rs);
        return new Router.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
