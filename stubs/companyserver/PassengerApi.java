/*
 * Stands in for the passenger service of the company server
 * (Dorletro.Taxi.Mobile.Gateway/PassengerService/json/...), which can't be had: every method of
 * the app's api/DataService, answered from the request and the State. Answers are the app's
 * DataResponse (State, Code, Data as a JSON string, Compress), with the JSON names of its models.
 */
package companyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import companyserver.State.Address;
import companyserver.State.Car;
import companyserver.State.Info;
import companyserver.State.Job;
import companyserver.State.Passenger;
import companyserver.State.Promotion;
import companyserver.State.Schedule;
import companyserver.State.Trip;
import companyserver.State.VehicleType;

class PassengerApi {
    static final int PAGE = 10;
    private static final Gson GSON = new Gson();
    private final CompanyServer server;
    private final State st;
    private final Random random = new Random();

    PassengerApi(CompanyServer server) {
        this.server = server;
        this.st = server.state;
    }

    /** Answers one method; the result is a DataResponse, or for ConfirmInvited / ConfirmPickup their own bodies. */
    JsonElement handle(String method, JsonObject r) {
        switch (method) {
            case "Register":
                return register(r);
            case "ActivateCode":
                return activate(r);
            case "ConfirmInvited":
                return obj("State", st.seed.fleet.stream().anyMatch(c -> c.code.equalsIgnoreCase(s(r, "driverCode"))) ? 1 : 0);
            case "ConfirmPickup": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.status < 3 || j.status > 5 || (i(r, "pickup") != 1 && i(r, "pickup") != 2)) return new JsonPrimitive(0);
                j.pickupConfirm = i(r, "pickup");
                return new JsonPrimitive(1);
            }
        }
        Passenger p = st.byToken(s(r, "token"));
        if (p == null) return fail(8);
        switch (method) {
            case "LogOn":
                if (!empty(s(r, "tokenId"))) p.fcmToken = s(r, "tokenId");
                JsonObject logon = profile(p);
                logon.addProperty("NewNotifyCount", st.seed.notifications.stream().filter(n -> !p.read.contains(n.id) && !p.deleted.contains(n.id)).count());
                logon.addProperty("LastTimeVehicleTypeUpdate", st.typesUpdated);
                return ok(logon);
            case "UpdateTokenId":
                p.fcmToken = s(r, "tokenId");
                return ok(null);
            case "LogOut":
                p.token = null;
                return ok(null);
            case "UpdateProfile":
                return updateProfile(p, r);
            case "GetVehicleLocation": {
                Car c = st.car(i(r, "vehicleId"));
                return c == null ? fail(0) : ok(obj("X", c.x, "Y", c.y, "GpsTime", c.gpsTime, "Heading", c.heading, "Speed", c.speed));
            }
            case "GetWaypoints": {
                Car c = st.car(i(r, "vehicleId"));
                if (c == null) return fail(0);
                JsonArray a = new JsonArray();
                for (int[] pt : c.track) if (pt[0] >= i(r, "fromTime") && pt[0] <= i(r, "toTime")) a.add(obj("X", pt[1], "Y", pt[2]));
                return ok(a);
            }
            case "GetVehicleType":
                return vehicleTypes();
            case "GetAmount":
                return amounts(r);
            case "GetVehicles":
                return vehicles(r);
            case "PrepareBooking": {
                Schedule s = st.blockingSchedule(p);
                return s == null ? ok(null) : response(0, 0, schedule(s));
            }
            case "BookVehicle":
                return book(p, r);
            case "ReBookVehicle": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p || j.closed || j.status > 2) return fail(9);
                if (j.counter >= 3) return fail(23);
                j.status = 1;
                server.log("job " + j.id + " rebooked");
                return ok(obj("JobId", j.id));
            }
            case "GetCurrentJob": {
                Job j = st.openJob(p);
                return ok(j == null ? null : job(j));
            }
            case "CancelJob": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p || j.closed || j.status > 4) return fail(9);
                j.status = 7;
                j.closed = true;
                j.cancelReason = i(r, "reasonId") + ":" + s(r, "reason");
                if (j.car != null) j.car.job = null;
                server.log("job " + j.id + " cancelled by the passenger (" + j.cancelReason + ")");
                return ok(null);
            }
            case "ConfirmResetJob": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p || (j.status != 7 && j.status != 9)) return fail(9);
                j.closed = true;
                return ok(null);
            }
            case "ClientStatus": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p) return fail(9);
                j.clientStatus = i(r, "status");
                return ok(null);
            }
            case "RatingJob": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p || j.status != 6) return fail(9);
                if (i(r, "star") < 1 || i(r, "star") > 5) return fail(0);
                j.rating = i(r, "star");
                j.comment = s(r, "comment");
                j.closed = true;
                return ok(null);
            }
            case "GetJobToken": {
                Job j = st.openJob(p);
                if (j == null || j.status < 3 || j.status > 5) return fail(9);
                return ok(new JsonPrimitive(server.shareUrl(j)));
            }
            case "GetJobsHistory":
            case "GetJobFavorites": {
                boolean fav = method.equals("GetJobFavorites");
                JsonArray a = new JsonArray();
                List<Job> list = new ArrayList<>();
                for (int k = st.jobs.size() - 1; k >= 0; k--) {
                    Job j = st.jobs.get(k);
                    if (j.passenger == p && j.closed && (!fav || j.favorite)) list.add(j);
                }
                int from = Math.max(0, i(r, "page")) * PAGE;
                for (Job j : list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()))) a.add(fav ? favorite(j) : history(j));
                return ok(a);
            }
            case "MarkJobFavorite": {
                Job j = st.job(s(r, "jobId"));
                if (j == null || j.passenger != p || j.status != 6) return fail(9);
                j.favorite = b(r, "isFavorite");
                return ok(null);
            }
            case "GetAddress": {
                JsonArray a = new JsonArray();
                List<Address> list = new ArrayList<>(p.addresses);
                list.sort(Comparator.comparing(x -> !x.favorite));
                for (Address x : list)
                    a.add(obj("Id", x.id, "Name", x.name, "Address", x.address, "X", x.x, "Y", x.y, "IsFavorite", x.favorite));
                return ok(a);
            }
            case "MarkFavoriteAddress":
                for (Address x : p.addresses) {
                    if (x.id == i(r, "id")) {
                        x.favorite = b(r, "isFavorite");
                        return ok(null);
                    }
                }
                return fail(0);
            case "GetNotifications": {
                JsonArray a = new JsonArray();
                for (int k = st.seed.notifications.size() - 1; k >= 0; k--) {
                    Info n = st.seed.notifications.get(k);
                    boolean read = p.read.contains(n.id);
                    if (!p.deleted.contains(n.id) && !(read && b(r, "OnlyNew"))) a.add(info(n, read));
                }
                return ok(a);
            }
            case "ReadNotification":
            case "DeleteNotification": {
                String id = s(r, "id");
                if (st.seed.notifications.stream().noneMatch(n -> n.id.equals(id))) return fail(0);
                (method.equals("ReadNotification") ? p.read : p.deleted).add(id);
                return ok(null);
            }
            case "GetAdvertiments": {
                JsonArray a = new JsonArray();
                for (Info n : st.seed.ads) if (!p.ignoredAds.contains(n.id)) a.add(info(n, false));
                return ok(a);
            }
            case "IgnoreNotification":
                for (String id : String.valueOf(s(r, "ids")).split(",")) {
                    if (st.seed.ads.stream().anyMatch(n -> n.id.equals(id.trim()))) p.ignoredAds.add(id.trim());
                }
                return ok(null);
            case "GetPromotionCodes": {
                JsonArray a = new JsonArray();
                for (Promotion pr : st.seed.promotions) {
                    if (st.promotion(p, pr.id, null) != null)
                        a.add(obj("Id", pr.id, "Code", pr.code, "ToTime", pr.toTime, "Amount", pr.amount, "Percent", pr.percent));
                }
                return ok(a);
            }
            case "GetSchedules": {
                JsonArray a = new JsonArray();
                st.schedules.stream().filter(s -> s.passenger == p).sorted(Comparator.comparingInt(s -> s.time)).forEach(s -> a.add(schedule(s)));
                return ok(a);
            }
            case "CancelSchedule": {
                List<String> ids = Arrays.asList(String.valueOf(s(r, "scheduleId")).split(","));
                boolean removed = st.schedules.removeIf(s -> s.passenger == p && ids.contains(s.id));
                return removed ? ok(null) : fail(0);
            }
            case "BookSchedule":
            case "UpdateSchedule":
                return schedule(p, r, method.equals("BookSchedule"));
            default:
                return null;
        }
    }

    private JsonElement register(JsonObject r) {
        String phone = s(r, "Phone");
        if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) return fail(0);
        Passenger p = st.passengers.get(phone);
        if (p == null) {
            p = new Passenger();
            p.phone = phone;
            st.passengers.put(phone, p);
        }
        if (p.pendingToken == null || !String.valueOf(s(r, "DeviceId")).equals(p.deviceId)) p.pendingToken = server.newToken();
        p.deviceId = s(r, "DeviceId");
        p.code = String.format("%04d", random.nextInt(10000));
        server.log("SMS to " + phone + ": activation code " + p.code);
        return ok(obj("Token", p.pendingToken));
    }

    private JsonElement activate(JsonObject r) {
        String token = s(r, "Token");
        Passenger p = null;
        for (Passenger x : st.passengers.values()) if (token != null && token.equalsIgnoreCase(x.pendingToken)) p = x;
        if (p == null) return fail(8);
        if (p.code == null || !p.code.equals(s(r, "ActivateCode"))) return ok(null);
        p.token = p.pendingToken;
        p.pendingToken = null;
        p.code = null;
        if (!empty(s(r, "TokenId"))) p.fcmToken = s(r, "TokenId");
        if (empty(p.name) && !empty(s(r, "Name"))) {
            p.name = s(r, "Name");
            p.email = empty(s(r, "Email")) ? "" : s(r, "Email");
        }
        return ok(profile(p));
    }

    private JsonElement updateProfile(Passenger p, JsonObject r) {
        String name = s(r, "Name"), email = s(r, "Email"), phone = s(r, "Phone");
        if (empty(name) || (!empty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return fail(0);
        if (!empty(phone) && !phone.equals(p.phone)) {
            if (!phone.matches("\\+?[0-9]{6,15}") || st.passengers.containsKey(phone)) return fail(0);
            st.passengers.remove(p.phone);
            p.phone = phone;
            st.passengers.put(phone, p);
        }
        p.name = name;
        p.email = email == null ? "" : email;
        return ok(null);
    }

    private JsonElement amounts(JsonObject r) {
        JsonArray a = new JsonArray();
        int fx = i(r, "FromX"), fy = i(r, "FromY"), tx = i(r, "ToX"), ty = i(r, "ToY");
        if (fx > 0 && fy > 0 && tx > 0 && ty > 0) {
            double km = State.km(fx, fy, tx, ty);
            for (VehicleType t : st.seed.vehicleTypes) {
                if (i(r, "VehicleTypeId") > 0 && t.id != i(r, "VehicleTypeId")) continue;
                a.add(obj("Amount", State.price(t, km), "Distance", Math.round(km * 10) / 10.0, "VehicleTypeId", t.id,
                        "Is7Seats", t.seats == 2, "Type", 1));
            }
        }
        return ok(a);
    }

    private JsonElement vehicles(JsonObject r) {
        JsonArray a = new JsonArray();
        int x = i(r, "x"), y = i(r, "y"), type = i(r, "vehicleTypeId");
        List<Car> cars = new ArrayList<>();
        for (Car c : st.seed.fleet) {
            if (c.job == null && (type <= 0 || c.typeId == type) && State.km(x, y, c.x, c.y) <= 3) cars.add(c);
        }
        cars.sort(Comparator.comparingDouble(c -> State.km(x, y, c.x, c.y)));
        for (Car c : cars) {
            double km = State.km(x, y, c.x, c.y);
            JsonObject v = obj("Id", c.id, "X", c.x, "Y", c.y, "Heading", c.heading, "Plate", c.plate, "TaxiNo", c.taxiNo,
                    "DriverId", c.driverId, "Distance", Math.round(km * 100) / 100.0, "Seats", st.type(c.typeId).seats,
                    "GpsTime", c.gpsTime, "Minute", (int) Math.ceil(km * 2), "DriverName", c.driver, "Url", server.driverUrl(c),
                    "VType", st.type(c.typeId).vname, "EType", st.type(c.typeId).ename, "VehicleTypeId", c.typeId);
            a.add(v);
        }
        return ok(a);
    }

    private JsonElement book(Passenger p, JsonObject r) {
        Job open = st.openJob(p);
        if (open != null && open.status <= 5) return fail(9);
        if (open != null) open.closed = true;
        Job j = new Job();
        int refused = trip(j, p, r);
        if (refused >= 0) return fail(refused);
        Car car = null;
        if (i(r, "vehicleId") > 0) {
            car = st.car(i(r, "vehicleId"));
            if (car == null || car.job != null) return fail(18);
        }
        if (b(r, "removeSchedule")) st.schedules.remove(st.blockingSchedule(p));
        j.id = String.valueOf(st.nextJob++);
        j.passenger = p;
        j.status = 1;
        j.vehicleId = i(r, "vehicleId");
        j.callTime = State.now();
        st.jobs.add(j);
        st.remember(p, j.fromAddress, j.fromX, j.fromY);
        st.remember(p, j.toAddress, j.toX, j.toY);
        server.log("job " + j.id + " booked by " + p.phone + " from " + j.fromAddress + (car != null ? " asking for car " + car.id : ""));
        return ok(obj("JobId", j.id));
    }

    private JsonElement schedule(Passenger p, JsonObject r, boolean book) {
        Schedule s;
        if (book) {
            s = new Schedule();
            s.id = String.valueOf(st.nextSchedule++);
            s.passenger = p;
        } else {
            s = st.schedules.stream().filter(x -> x.passenger == p && x.id.equals(s(r, "scheduleId"))).findFirst().orElse(null);
            if (s == null) return fail(0);
        }
        int time = State.from(l(r, "schedule"));
        if (time < State.now() + 600) return fail(20);
        int refused = trip(s, p, r);
        if (refused >= 0) return fail(refused);
        if (book && b(r, "removeSchedule")) st.schedules.remove(st.blockingSchedule(p));
        s.time = time;
        if (book) st.schedules.add(s);
        return ok(schedule(s));
    }

    /**
     * Fills the trip of a booking or schedule request and prices it; answers the code of a refusal
     * (0: no known type or pickup, 16: an unknown promotion), or -1. A refused request changes nothing.
     */
    private int trip(Trip t, Passenger p, JsonObject r) {
        VehicleType type = st.type(i(r, "vehicleTypeId"));
        if (type == null || i(r, "fromX") <= 0 || i(r, "fromY") <= 0 || empty(s(r, "fromAddress"))) return 0;
        Promotion pr = null;
        if (i(r, "promotionId") > 0 || !empty(s(r, "promotionCode"))) {
            pr = st.promotion(p, i(r, "promotionId"), s(r, "promotionCode"));
            if (pr == null) return 16;
        }
        t.typeId = type.id;
        t.fromAddress = s(r, "fromAddress");
        t.fromX = i(r, "fromX");
        t.fromY = i(r, "fromY");
        t.toAddress = s(r, "toAddress");
        t.toX = i(r, "toX");
        t.toY = i(r, "toY");
        t.remark = s(r, "remark");
        t.amount = t.toX > 0 && t.toY > 0 ? State.price(type, State.km(t.fromX, t.fromY, t.toX, t.toY)) : 0;
        t.discount = State.discount(pr, t.amount);
        t.promotionId = pr == null ? 0 : pr.id;
        t.promotionCode = pr == null ? "" : pr.code;
        return -1;
    }

    private JsonElement vehicleTypes() {
        JsonArray a = new JsonArray();
        for (VehicleType t : st.seed.vehicleTypes) {
            a.add(obj("VehicleTypeId", t.id, "VName", t.vname, "EName", t.ename, "Seats", t.seats,
                    "UrlUnSelectIcon", server.imageUrl("d_" + t.id), "UrlSelectIcon", server.imageUrl("s_" + t.id),
                    "UrlTopIcon", server.imageUrl("m_" + t.id)));
        }
        return ok(a);
    }

    private JsonObject profile(Passenger p) {
        Job j = st.openJob(p);
        return obj("Token", p.token, "Name", p.name, "Email", p.email, "Points", p.points, "JobId", j == null ? "" : j.id, "HideInfo", p.hideInfo);
    }

    /** A job in the names of the app's models/Job. */
    JsonObject job(Job j) {
        VehicleType t = st.type(j.typeId);
        JsonObject o = obj("JobId", j.id, "Status", j.status, "FromAddress", j.fromAddress, "FromX", j.fromX, "FromY", j.fromY,
                "ToAddress", j.toAddress, "ToX", j.toX, "ToY", j.toY, "Remark", j.remark, "VehicleId", j.car != null ? j.car.id : j.vehicleId,
                "PromotionCode", j.promotionCode, "PromotionId", j.promotionId, "VehicleTypeId", j.typeId, "Amount", j.amount,
                "Discount", j.discount, "Counter", j.counter, "Type", 0, "VehicleType", t.vname, "EVehicleType", t.ename);
        if (j.fromTime > 0) add(o, "PickupAddress", j.fromAddress, "PickupX", j.pickupX, "PickupY", j.pickupY);
        if (j.status == 6) add(o, "CompleteAddress", j.toAddress);
        if (j.car != null) add(o, "Plate", j.car.plate, "TaxiNo", j.car.taxiNo, "Url", server.driverUrl(j.car), "DriverName", j.car.driver,
                "DriverPhone", j.car.phone, "VehicleX", j.car.x, "VehicleY", j.car.y);
        return o;
    }

    private JsonObject history(Job j) {
        VehicleType t = st.type(j.typeId);
        JsonObject o = obj("JobId", j.id, "Status", j.status, "FromAddress", j.fromAddress, "ToAddress", j.toAddress, "FromX", j.fromX,
                "FromY", j.fromY, "ToX", j.toX, "ToY", j.toY, "CallTime", j.callTime, "FromTime", j.fromTime, "ToTime", j.toTime,
                "IsFavorite", j.favorite, "Amount", j.amount, "PromotionAmount", j.discount, "PromotionCode", j.promotionCode,
                "Remark", j.remark, "Rating", j.rating, "Comment", j.comment, "VType", t.vname, "EType", t.ename);
        if (j.car != null) add(o, "DriverName", j.car.driver, "Url", server.driverUrl(j.car), "Plate", j.car.plate, "VehicleId", j.car.id);
        return o;
    }

    private JsonObject favorite(Job j) {
        VehicleType t = st.type(j.typeId);
        return obj("Id", j.id, "FromX", j.fromX, "FromY", j.fromY, "ToX", j.toX, "ToY", j.toY, "FromAddress", j.fromAddress,
                "ToAddress", j.toAddress, "VehicleTypeId", j.typeId, "VType", t.vname, "EType", t.ename);
    }

    private JsonObject schedule(Schedule s) {
        VehicleType t = st.type(s.typeId);
        return obj("Id", s.id, "Time", s.time, "FromAddress", s.fromAddress, "FromX", s.fromX, "FromY", s.fromY, "ToAddress", s.toAddress,
                "ToX", s.toX, "ToY", s.toY, "VehicleTypeId", s.typeId, "VType", t.vname, "EType", t.ename, "Amount", s.amount,
                "Remark", s.remark, "PromotionCode", s.promotionCode, "PromotionId", s.promotionId);
    }

    private static JsonObject info(Info n, boolean read) {
        return obj("Id", n.id, "Title", n.title, "Content", n.content, "Url", n.url, "IsRead", read);
    }

    // ---- envelope and JSON helpers

    static JsonObject ok(JsonElement data) {
        return response(1, 1, data);
    }

    static JsonObject fail(int code) {
        return response(0, code, null);
    }

    static JsonObject response(int state, int code, JsonElement data) {
        JsonObject o = obj("State", state, "Code", code, "Key", 0, "Compress", false);
        if (data != null) o.addProperty("Data", data.isJsonPrimitive() ? data.getAsString() : data.toString());
        return o;
    }

    static JsonObject obj(Object... kv) {
        return add(new JsonObject(), kv);
    }

    static JsonObject add(JsonObject o, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) if (kv[k + 1] != null) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    /** A request value by its key, whatever its case (the app's requests mix "token" and "Token"). */
    private static JsonElement v(JsonObject r, String key) {
        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue();
        }
        return null;
    }

    static String s(JsonObject r, String key) {
        JsonElement e = v(r, key);
        return e == null ? null : e.getAsString();
    }

    static int i(JsonObject r, String key) {
        JsonElement e = v(r, key);
        return e == null ? 0 : e.getAsInt();
    }

    static long l(JsonObject r, String key) {
        JsonElement e = v(r, key);
        return e == null ? 0 : e.getAsLong();
    }

    static boolean b(JsonObject r, String key) {
        JsonElement e = v(r, key);
        return e != null && e.getAsBoolean();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
