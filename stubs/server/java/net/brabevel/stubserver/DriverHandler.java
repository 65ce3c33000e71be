/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * The driver (oidriver) area: a caller's settings (recommender code and start address), driver
 * requests and their cancel, the request history, and mileage with its cash-out. State is kept per
 * account in this handler (under the store's lock); every answer is computed from what the app
 * sent before, and the account answers carry the state (oidriverOf).
 */
package net.brabevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriverHandler extends Handler {
    /** Mileage a caller starts with, so a cash-out can be tried. */
    public static final long START_MILEAGE = 30000;
    /** The smallest amount that can be cashed out. */
    public static final long MIN_EXCHANGE = 10000;
    /** Not enough mileage for the cash-out asked. */
    public static final int ERR_NOT_ENOUGH_MILEAGE = -4701;

    /** Request states as the server words them (the app matches them against its own labels). */
    public static final String STATUS_REGISTER = "접수";
    public static final String STATUS_WAIT = "대기";
    public static final String STATUS_CANCEL = "취소";

    private static class Caller {
        String id = Json.newId();
        String accountId;
        String area;
        String employeeCode;
        String name;
        boolean enabled;
        JsonObject start;
        long mileage = START_MILEAGE;
        final List<JsonObject> calls = new ArrayList<>();
        final List<JsonObject> mileageLogs = new ArrayList<>();
        JsonObject lastExchange;
        String regDt = Json.now();
    }

    private final Map<String, Caller> callers = new LinkedHashMap<>();

    public DriverHandler(StubServer server) {
        super(server);
    }

    @Override
    public void register(Router r) {
        r.add("GET", "/accounts/oidrivers", this::getOidrivers);
        r.add("GET", "/accounts/oidrivers/info", this::getInfo);
        r.add("GET", "/oidriver_areas/by_employee_phone", this::byEmployeePhone);
        r.add("PUT", "/accounts/{id}/oidriver", this::putOidriver);
        r.add("PUT", "/accounts/{id}/oidriver-callers", this::putCallers);
        r.add("POST", "/accounts/oidriver-request", this::request);
        r.add("DELETE", "/accounts/oidriver-cancel", this::cancel);
        r.add("GET", "/oidriver-call-logs/caller", this::callLogs);
        r.add("POST", "/accounts/exchanges", this::exchange);
    }

    private Caller caller(Req req) {
        synchronized (store) {
            return callers.get(req.accountId);
        }
    }

    private static JsonObject area(String code) {
        JsonObject a = new JsonObject();
        a.addProperty("_id", "area-" + code);
        a.addProperty("code", code);
        a.addProperty("name", "대리운전 " + code);
        a.addProperty("is_b2c", false);
        a.add("driver", new JsonArray());
        a.addProperty("reg_dt", Json.now());
        a.addProperty("update_dt", Json.now());
        return a;
    }

    private static JsonObject employee(String code) {
        JsonObject e = new JsonObject();
        e.addProperty("_id", "emp-" + code);
        e.addProperty("view_code", code);
        e.addProperty("view_name", "추천인 " + code);
        e.addProperty("name", "추천인 " + code);
        e.addProperty("phone_or_code", code);
        return e;
    }

    /** The line a caller's request goes out on: the recommender's phone, the default one. */
    private static JsonArray driverPhones(Caller c) {
        JsonArray phones = new JsonArray();
        if (c.employeeCode != null && c.employeeCode.matches("\\+?\\d{9,13}")) {
            JsonObject p = new JsonObject();
            p.addProperty("e164", Json.e164(c.employeeCode));
            p.addProperty("name", "추천인 " + c.employeeCode);
            p.addProperty("is_default", true);
            phones.add(p);
        }
        return phones;
    }

    private JsonObject callerJson(Caller c) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", c.id);
        o.addProperty("account_id", c.accountId);
        o.addProperty("area", c.area);
        o.addProperty("deleted", !c.enabled);
        o.addProperty("name", c.name);
        o.addProperty("mileage", c.mileage);
        if (c.employeeCode != null)
            o.add("employee", employee(c.employeeCode));
        if (c.start != null)
            o.add("start", c.start);
        o.add("driver_phone", driverPhones(c));
        o.addProperty("reg_dt", c.regDt);
        o.addProperty("update_dt", Json.now());
        return o;
    }

    /** The driver state of an account as its account answers carry it ("oidriver"); null when it never set one. */
    public JsonObject oidriverOf(String accountId) {
        synchronized (store) {
            Caller c = callers.get(accountId);
            if (c == null)
                return null;
            JsonObject od = new JsonObject();
            od.addProperty("enabled", c.enabled);
            od.addProperty("mileage", c.mileage);
            if (c.start != null)
                od.add("start", c.start);
            od.add("driver_phone", driverPhones(c));
            return od;
        }
    }

    private JsonObject accountRow(String accountId) {
        JsonObject row = server.accounts.accountJson(store.account(accountId));
        if (!row.has("oidriver")) {
            JsonObject od = new JsonObject();
            od.addProperty("enabled", false);
            od.addProperty("mileage", 0);
            od.add("driver_phone", new JsonArray());
            row.add("oidriver", od);
        }
        JsonObject d = new JsonObject();
        d.add("row", row);
        return d;
    }

    private Object getOidrivers(Req req) {
        Caller c = caller(req);
        JsonObject d = new JsonObject();
        if (c != null && c.enabled) {
            d.add("row", callerJson(c));
            d.add("oidriver_area", area(c.area));
        }
        return d;
    }

    /** A recommender is a phone number or a code of at least 4 characters. */
    private Object byEmployeePhone(Req req) {
        String code = req.q("employee_phone_e164_or_code").trim();
        if (code.length() < 4)
            throw new ApiError(ApiError.NOT_FOUND, "no recommender " + code);
        JsonObject d = new JsonObject();
        d.addProperty("view_code", code);
        d.addProperty("view_name", "추천인 " + code);
        d.add("employee", employee(code));
        d.add("oidriver_area", area(code));
        return d;
    }

    private Object putOidriver(Req req) {
        if (!req.var(0).equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "not your account");
        String code = Json.str(req.body, "employee_phone_e164_or_code", "");
        if (code.isEmpty())
            code = Json.str(req.body, "employee_mobi_e164_or_code", "");
        boolean enabled = Json.bool(req.body, "enabled");
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (enabled) {
                if (code.trim().length() < 4)
                    throw new ApiError(ApiError.INVALID_PARAM, "recommender required");
                if (c == null) {
                    c = new Caller();
                    c.accountId = req.accountId;
                    callers.put(req.accountId, c);
                }
                c.employeeCode = code.trim();
                c.area = "area-" + c.employeeCode;
                c.name = Json.str(req.body, "name", "");
                JsonObject start = Json.obj(req.body, "start");
                if (start != null && start.size() > 0)
                    c.start = start;
            }
            if (c != null)
                c.enabled = enabled;
            return accountRow(req.accountId);
        }
    }

    private Object putCallers(Req req) {
        if (!req.var(0).equals(req.accountId))
            throw new ApiError(ApiError.ACCESS_DENIED, "not your account");
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (c == null || !c.enabled)
                throw new ApiError(ApiError.NOT_FOUND, "not a driver caller");
            if (Json.bool(req.body, "del_start")) {
                c.start = null;
            } else {
                JsonObject start = Json.obj(req.body, "start");
                if (start != null && start.size() > 0)
                    c.start = start;
            }
            return accountRow(req.accountId);
        }
    }

    /** A request needs driver settings and a start address (sent now or saved before). */
    private Object request(Req req) {
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (c == null || !c.enabled)
                throw new ApiError(ApiError.NOT_FOUND, "not a driver caller");
            JsonObject start = Json.obj(req.body, "start");
            if (start == null || start.size() == 0)
                start = c.start;
            if (start == null)
                throw new ApiError(ApiError.INVALID_PARAM, "no start address");
            JsonObject log = new JsonObject();
            log.addProperty("_id", Json.newId());
            log.addProperty("account_id", req.accountId);
            log.addProperty("conf_slip", "CS" + (System.currentTimeMillis() % 100000000L));
            log.addProperty("name", c.name);
            log.add("start", start);
            log.add("employee", employee(c.employeeCode));
            log.addProperty("status", STATUS_REGISTER);
            log.addProperty("reg_dt", Json.now());
            log.addProperty("update_dt", Json.now());
            c.calls.add(0, log);
            JsonObject d = new JsonObject();
            d.add("row", log);
            return d;
        }
    }

    /** Only a request still taken in or waiting can be cancelled. */
    private Object cancel(Req req) {
        String slip = req.s("conf_slip");
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (c != null) {
                for (JsonObject log : c.calls) {
                    if (slip.equals(Json.str(log, "conf_slip"))) {
                        String status = Json.str(log, "status");
                        if (!STATUS_REGISTER.equals(status) && !STATUS_WAIT.equals(status))
                            throw new ApiError(ApiError.INVALID_PARAM, "already " + status);
                        log.addProperty("status", STATUS_CANCEL);
                        log.addProperty("update_dt", Json.now());
                        JsonObject d = new JsonObject();
                        d.add("row", log);
                        return d;
                    }
                }
            }
            throw new ApiError(ApiError.NOT_FOUND, "no request " + slip);
        }
    }

    /** Newest first, within [start_dt, end_dt] when given, then offset/limit. */
    private Object callLogs(Req req) {
        String from = req.q("start_dt");
        String to = req.q("end_dt");
        int offset = (int) parse(req.q("offset"), 0);
        int limit = (int) parse(req.q("limit"), 20);
        JsonArray rows = new JsonArray();
        int count = 0;
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (c != null) {
                for (JsonObject log : c.calls) {
                    String dt = Json.str(log, "reg_dt");
                    if (!from.isEmpty() && dt.compareTo(from) < 0)
                        continue;
                    if (!to.isEmpty() && dt.compareTo(to) > 0)
                        continue;
                    if (count >= offset && rows.size() < limit)
                        rows.add(log);
                    count++;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("rows", rows);
        d.addProperty("count", count);
        return d;
    }

    private Object getInfo(Req req) {
        JsonObject d = new JsonObject();
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            d.addProperty("mileage", c != null ? c.mileage : 0);
            JsonArray logs = new JsonArray();
            if (c != null)
                for (JsonObject l : c.mileageLogs)
                    logs.add(l);
            d.add("logs", logs);
            if (c != null && c.lastExchange != null)
                d.add("last_exchange", c.lastExchange);
        }
        return d;
    }

    /** Cash-out: at least MIN_EXCHANGE and no more than the mileage; the mileage goes down by it. A new request is in progress. */
    private Object exchange(Req req) {
        long value = Json.num(req.body, "value", 0);
        synchronized (store) {
            Caller c = callers.get(req.accountId);
            if (c == null)
                throw new ApiError(ApiError.NOT_FOUND, "not a driver caller");
            if (value < MIN_EXCHANGE)
                throw new ApiError(ApiError.INVALID_PARAM, "too small " + value);
            if (value > c.mileage)
                throw new ApiError(ERR_NOT_ENOUGH_MILEAGE, "not enough mileage " + c.mileage);
            c.mileage -= value;

            JsonObject ex = new JsonObject();
            ex.addProperty("_id", Json.newId());
            ex.addProperty("requester_id", req.accountId);
            ex.addProperty("state", "progress");
            ex.addProperty("type", Json.str(req.body, "type", "mileage"));
            ex.addProperty("value", value);
            JsonElement bank = req.body.get("bank");
            if (bank != null && bank.isJsonObject()) {
                ex.add("bank", bank);
            } else {
                JsonObject b = new JsonObject();
                b.addProperty("name", Json.str(req.body, "name", ""));
                b.addProperty("num", Json.str(req.body, "num", ""));
                b.addProperty("account_name", Json.str(req.body, "account_name", ""));
                ex.add("bank", b);
            }
            ex.addProperty("reg_dt", Json.now());
            ex.addProperty("update_dt", Json.now());
            c.lastExchange = ex;

            JsonObject log = new JsonObject();
            log.addProperty("_id", Json.newId());
            log.addProperty("account_id", req.accountId);
            log.addProperty("type", "settlement");
            JsonObject use = new JsonObject();
            use.addProperty("value", value);
            use.addProperty("ref_id", Json.str(ex, "_id"));
            log.add("use", use);
            log.addProperty("remainder", c.mileage);
            log.addProperty("reg_dt", Json.now());
            c.mileageLogs.add(0, log);

            JsonObject d = new JsonObject();
            d.add("row", ex);
            return d;
        }
    }

    private static long parse(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
