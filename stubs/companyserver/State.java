/*
 * Stands in for the data store of the company server (Dorletro.Taxi.Mobile.Gateway), which can't
 * be had: the in-memory state of its replacement, seeded from seed.json beside this file.
 * Coordinates are kept as the app sends them: x = longitude, y = latitude, times 1,000,000.
 * Times are seconds since the app's 2010 base (DateUtils.getDateFromInt2010).
 */
package companyserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {
    static final long BASE_2010 = 1262278800000L;

    static class VehicleType {
        int id, seats, openPrice, perKm;
        String vname, ename;
    }

    static class Promotion {
        int id, amount, percent, days, toTime;
        String code;
    }

    static class Info {
        String id, title, content, url;
    }

    static class Car {
        int id, typeId, driverId, x, y, heading, speed, gpsTime;
        double lat, lng;
        String plate, taxiNo, driver, phone, code;
        Job job;
        final List<int[]> track = new ArrayList<>(); // {time, x, y}
    }

    static class Address {
        int id, x, y;
        String name, address;
        boolean favorite;
    }

    static class Passenger {
        String phone, deviceId, code, pendingToken, token, fcmToken, name = "", email = "";
        int points;
        boolean hideInfo;
        final Set<String> read = new HashSet<>(), deleted = new HashSet<>(), ignoredAds = new HashSet<>();
        final Set<Integer> usedPromotions = new HashSet<>();
        final List<Address> addresses = new ArrayList<>();
        final List<String> outbox = new ArrayList<>(); // push lines waiting for a connection
    }

    /** What a booking and a schedule both hold: the trip, its vehicle type, price and promotion. */
    static class Trip {
        String id, fromAddress, toAddress, remark, promotionCode;
        Passenger passenger;
        int fromX, fromY, toX, toY, typeId, amount, discount, promotionId;
    }

    static class Job extends Trip {
        String shareToken, cancelReason, comment;
        Car car;
        int status, vehicleId, counter, callTime, fromTime, toTime, pickupX, pickupY, rating, clientStatus, pickupConfirm;
        boolean favorite, closed;
    }

    static class Schedule extends Trip {
        int time;
    }

    static class Seed {
        List<VehicleType> vehicleTypes;
        List<Promotion> promotions;
        List<Info> notifications, ads;
        List<Car> fleet;
    }

    final Seed seed;
    final int typesUpdated = now();
    final Map<String, Passenger> passengers = new LinkedHashMap<>(); // by phone
    final List<Job> jobs = new ArrayList<>();
    final List<Schedule> schedules = new ArrayList<>();
    int nextJob = 1000, nextAddress = 1, nextSchedule = 1, nextShare = 1;

    State() {
        seed = new Gson().fromJson(new InputStreamReader(State.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        for (Promotion p : seed.promotions) p.toTime = now() + p.days * 86400;
        for (Car c : seed.fleet) {
            c.x = (int) (c.lng * 1E6);
            c.y = (int) (c.lat * 1E6);
            c.gpsTime = now();
            c.track.add(new int[]{c.gpsTime, c.x, c.y});
        }
    }

    static int now() {
        return (int) ((System.currentTimeMillis() - BASE_2010) / 1000);
    }

    static int from(long epochMillis) {
        return (int) ((epochMillis - BASE_2010) / 1000);
    }

    /** Great-circle distance in km between two points in micro-degrees. */
    static double km(int x1, int y1, int x2, int y2) {
        double la1 = Math.toRadians(y1 / 1E6), la2 = Math.toRadians(y2 / 1E6);
        double dLa = la2 - la1, dLo = Math.toRadians((x2 - x1) / 1E6);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Opening price for the first km, then the per-km price, rounded to 1,000. */
    static int price(VehicleType t, double km) {
        double p = t.openPrice + t.perKm * Math.max(0, km - 1);
        return (int) (Math.round(p / 1000) * 1000);
    }

    VehicleType type(int id) {
        for (VehicleType t : seed.vehicleTypes) if (t.id == id) return t;
        return null;
    }

    Car car(int id) {
        for (Car c : seed.fleet) if (c.id == id) return c;
        return null;
    }

    Job job(String id) {
        for (Job j : jobs) if (j.id.equals(id)) return j;
        return null;
    }

    Passenger byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Passenger p : passengers.values()) if (token.equalsIgnoreCase(p.token)) return p;
        return null;
    }

    /** The passenger's job in progress: not closed (a finished job closes with its rating, a cancelled one when confirmed). */
    Job openJob(Passenger p) {
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (j.passenger == p && !j.closed) return j;
        }
        return null;
    }

    /** A valid promotion by id or code that the passenger has not used, or null. */
    Promotion promotion(Passenger p, int id, String code) {
        for (Promotion pr : seed.promotions) {
            if ((id > 0 && pr.id == id) || (id <= 0 && pr.code.equalsIgnoreCase(code))) {
                return pr.toTime > now() && !p.usedPromotions.contains(pr.id) ? pr : null;
            }
        }
        return null;
    }

    static int discount(Promotion pr, int amount) {
        if (pr == null) return 0;
        int d = pr.percent > 0 ? Math.min(amount * pr.percent / 100, pr.amount) : pr.amount;
        return Math.min(d, amount);
    }

    /** Keeps each address the passenger used; "name;address" (a named history entry) is split. */
    void remember(Passenger p, String text, int x, int y) {
        if (text == null || text.isEmpty() || x <= 0 || y <= 0) return;
        int semi = text.indexOf(';');
        String name = semi > 0 ? text.substring(0, semi) : "", address = text.substring(semi + 1);
        for (Address a : p.addresses) if (a.address.equals(address)) return;
        Address a = new Address();
        a.id = nextAddress++;
        a.name = name;
        a.address = address;
        a.x = x;
        a.y = y;
        p.addresses.add(0, a);
    }

    /** A schedule of the passenger within an hour of now, which blocks booking now. */
    Schedule blockingSchedule(Passenger p) {
        for (Schedule s : schedules) if (s.passenger == p && Math.abs(s.time - now()) <= 3600) return s;
        return null;
    }

    /** Moves a car and records the point on its track, with heading and speed from the last point. */
    void moveCar(Car c, int x, int y) {
        int t = now();
        if (x != c.x || y != c.y) {
            double dx = (x - c.x) * Math.cos(Math.toRadians(c.y / 1E6)), dy = y - c.y;
            c.heading = (int) ((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
            c.speed = (int) Math.min(80, km(c.x, c.y, x, y) * 3600 / Math.max(1, t - c.gpsTime));
        }
        c.x = x;
        c.y = y;
        c.gpsTime = Math.max(t, c.gpsTime + 1);
        c.track.add(new int[]{c.gpsTime, x, y});
    }
}
