/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The parking area: a member's cars behind a parking safe number (PUT parking-phone), the cars of
 * a group member as a caller sees them, and parking SMS / ARS notification entries. State is kept
 * per group user in this handler.
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ParkingHandler extends Handler {
    /** Car number in a wrong form (the app shows its wrong-car-number text for -4). */
    public static final int ERR_WRONG_CAR_NUM = ApiError.INVALID_PARAM;
    /** The same car number is registered by someone else in the group (send force to go on). */
    public static final int ERR_CAR_ON_OTHER_MAN = -4606;
    /** The same car number is already on this member. */
    public static final int ERR_CAR_ALREADY = -4600;

    /** Korean plate: 2–3 digits, one Hangul letter, 4 digits, e.g. 12가3456 or 123가4567. */
    private static final Pattern CAR_NUM = Pattern.compile("^\\d{2,3}[가-힣]\\d{4}$");

    private static class Parking {
        String groupUserId;
        String groupId;
        String accountId;
        boolean enabled;
        String safePhone;
        final List<JsonObject> cars = new ArrayList<>();
    }

    private final Map<String, Parking> parkings = new LinkedHashMap<>();
    private final Map<String, JsonObject> sms = new LinkedHashMap<>();

    public ParkingHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("PUT", "/groups/users/{id}/parking-phone", this::putParkingPhone);
        r.add("GET", "/accounts/groups/{id}/parking_phone", this::carsOfGroup);
        r.add("GET", "/groups/{id}/parking-sms", this::smsList);
        r.add("POST", "/groups/{id}/parking-sms", this::smsAdd);
        r.add("GET", "/parking-sms/{id}", this::smsGet);
        r.add("PUT", "/parking-sms/{id}", this::smsPut);
    }

    private Store.GroupUser groupUserById(String id) {
        synchronized (store) {
            Store.GroupUser gu = store.groupUsers.get(id);
            if (gu != null)
                return gu;
            for (Store.GroupUser u : store.groupUsers.values())
                if (id.equals(u._id))
                    return u;
        }
        return null;
    }

    /** The safe number is fixed per member: 0508 and 8 digits from the member id. */
    private static String safePhone(String groupUserId) {
        long n = Math.abs((long) groupUserId.hashCode()) % 100000000L;
        return String.format("+82508%08d", n);
    }

    private static String digits4(String carNum) {
        return carNum.length() >= 4 ? carNum.substring(carNum.length() - 4) : carNum;
    }

    private JsonObject parkingJson(Parking p) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", p.enabled);
        o.addProperty("state", !p.enabled ? "disabled" : p.cars.isEmpty() ? "ok" : Json.str(p.cars.get(0), "state"));
        o.addProperty("safe_phone_e164", p.safePhone);
        o.addProperty("count", p.cars.size());
        o.addProperty("extend_car_count", Math.max(0, p.cars.size() - 1));
        if (!p.cars.isEmpty()) {
            JsonObject first = p.cars.get(0);
            o.addProperty("car_num", Json.str(first, "car_num"));
            o.addProperty("car_4digit", Json.str(first, "car_4digit"));
            o.addProperty("recv_phone_e164", Json.str(first, "recv_phone_e164"));
        }
        return o;
    }

    private Object putParkingPhone(Req req) {
        String guId = req.var(0);
        Store.GroupUser gu = groupUserById(guId);
        if (gu == null)
            throw new ApiError(ApiError.NOT_FOUND, "no group user " + guId);
        if (!req.accountId.equals(gu.account_id))
            throw new ApiError(ApiError.ACCESS_DENIED, "not your membership");
        boolean enabled = Json.bool(req.body, "enabled");
        boolean force = Json.bool(req.body, "force");
        JsonElement carsEl = req.body.get("cars");
        List<JsonObject> wanted = new ArrayList<>();
        if (carsEl != null && carsEl.isJsonArray()) {
            for (JsonElement e : carsEl.getAsJsonArray()) {
                if (!e.isJsonObject())
                    continue;
                JsonObject c = e.getAsJsonObject();
                if ("deleted".equals(Json.str(c, "state")))
                    continue;
                String num = Json.str(c, "car_num", "").replace(" ", "");
                if (!CAR_NUM.matcher(num).matches())
                    throw new ApiError(ERR_WRONG_CAR_NUM, "wrong car number " + num);
                for (JsonObject w : wanted)
                    if (num.equals(Json.str(w, "car_num")))
                        throw new ApiError(ERR_CAR_ALREADY, "car twice " + num);
                JsonObject car = new JsonObject();
                car.addProperty("_id", Json.newId());
                car.addProperty("account_id", gu.account_id);
                car.addProperty("group_id", gu.group_id);
                car.addProperty("car_num", num);
                car.addProperty("car_4digit", digits4(num));
                car.addProperty("recv_phone_e164", Json.e164(Json.str(c, "recv_phone_e164", gu.mobi_e164 != null ? gu.mobi_e164 : "")));
                car.addProperty("state", Json.str(c, "state", "ok"));
                car.addProperty("reg_dt", Json.now());
                car.addProperty("update_dt", Json.now());
                wanted.add(car);
            }
        }
        if (enabled && wanted.isEmpty())
            throw new ApiError(ERR_WRONG_CAR_NUM, "no car number");

        synchronized (this) {
            if (!force) {
                for (Parking other : parkings.values()) {
                    if (other.groupUserId.equals(guId) || !other.groupId.equals(gu.group_id) || !other.enabled)
                        continue;
                    for (JsonObject oc : other.cars)
                        for (JsonObject w : wanted)
                            if (Json.str(oc, "car_num").equals(Json.str(w, "car_num")))
                                throw new ApiError(ERR_CAR_ON_OTHER_MAN, Json.str(w, "car_num"));
                }
            }
            Parking p = parkings.get(guId);
            if (p == null) {
                p = new Parking();
                p.groupUserId = guId;
                p.groupId = gu.group_id;
                p.accountId = gu.account_id;
                p.safePhone = safePhone(guId);
                parkings.put(guId, p);
            }
            p.enabled = enabled;
            p.cars.clear();
            p.cars.addAll(wanted);
            gu.parking_phone = parkingJson(p);
            gu.update_dt = Json.now();

            JsonObject guJson = server.orgs.userJson(gu);
            JsonArray extend = new JsonArray();
            for (int i = 1; i < p.cars.size(); i++) {
                JsonObject c = p.cars.get(i).deepCopy();
                c.addProperty("safe_phone_e164", p.safePhone);
                extend.add(c);
            }
            guJson.add("extend_cars", extend);
            JsonObject d = new JsonObject();
            d.add("group_user", guJson);
            d.add("extend_cars", extend);
            return d;
        }
    }

    /** The caller's own cars in the group, as {state, car_num, recv_phone_e164}. */
    private Object carsOfGroup(Req req) {
        String groupId = req.var(0);
        JsonArray cars = new JsonArray();
        synchronized (this) {
            for (Parking p : parkings.values()) {
                if (!p.groupId.equals(groupId) || !p.accountId.equals(req.accountId) || !p.enabled)
                    continue;
                for (JsonObject c : p.cars) {
                    JsonObject o = new JsonObject();
                    o.addProperty("state", Json.str(c, "state"));
                    o.addProperty("car_num", Json.str(c, "car_num"));
                    o.addProperty("recv_phone_e164", Json.str(c, "recv_phone_e164"));
                    o.add("drivers", new JsonArray());
                    cars.add(o);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("cars", cars);
        return d;
    }

    private Object smsList(Req req) {
        String groupId = req.var(0);
        JsonArray rows = new JsonArray();
        synchronized (this) {
            for (JsonObject s : sms.values())
                if (groupId.equals(Json.str(s, "group_id")) && req.accountId.equals(Json.str(s, "account_id")))
                    rows.add(s);
        }
        Store.Account a = store.account(req.accountId);
        JsonObject d = new JsonObject();
        d.add("rows", rows);
        d.addProperty("account_mobi_e164", a != null && a.mobi_e164 != null ? a.mobi_e164 : "");
        return d;
    }

    private void fill(JsonObject s, Req req) {
        String car = Json.str(req.body, "car_num", "").replace(" ", "");
        if (!CAR_NUM.matcher(car).matches())
            throw new ApiError(ERR_WRONG_CAR_NUM, "wrong car number " + car);
        String phone = Json.str(req.body, "phone_e164", "");
        if (phone.isEmpty())
            throw new ApiError(ApiError.INVALID_PARAM, "no phone");
        boolean ars = "Y".equalsIgnoreCase(Json.str(req.body, "ars_yn", "N"));
        s.addProperty("name", Json.str(req.body, "name", ""));
        s.addProperty("mobi_e164", Json.e164(phone));
        s.addProperty("car_num", car);
        s.addProperty("ars_yn", ars ? "Y" : "N");
        s.addProperty("ars", ars);
        s.addProperty("sms", true);
        s.addProperty("enabled", true);
        s.addProperty("state", "normal");
        s.addProperty("update_dt", Json.now());
    }

    private Object smsAdd(Req req) {
        String groupId = req.var(0);
        if (store.group(groupId) == null)
            throw new ApiError(ApiError.NOT_FOUND, "no group " + groupId);
        JsonObject s = new JsonObject();
        s.addProperty("_id", Json.newId());
        s.addProperty("group_id", groupId);
        s.addProperty("account_id", req.accountId);
        Store.GroupUser gu = store.groupUser(groupId, req.accountId);
        if (gu != null)
            s.addProperty("group_user_id", gu._id);
        s.addProperty("reg_dt", Json.now());
        s.addProperty("agree_dt", Json.now());
        fill(s, req);
        synchronized (this) {
            sms.put(Json.str(s, "_id"), s);
        }
        return null;
    }

    private synchronized JsonObject own(Req req) {
        JsonObject s = sms.get(req.var(0));
        if (s == null)
            throw new ApiError(ApiError.NOT_FOUND, "no parking sms " + req.var(0));
        if (!req.accountId.equals(Json.str(s, "account_id")))
            throw new ApiError(ApiError.ACCESS_DENIED, "not yours");
        return s;
    }

    private Object smsGet(Req req) {
        JsonObject d = new JsonObject();
        d.add("row", own(req));
        return d;
    }

    private Object smsPut(Req req) {
        JsonObject s = own(req);
        synchronized (this) {
            fill(s, req);
        }
        return null;
    }
}
