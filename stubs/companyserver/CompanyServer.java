/*
 * Stands in for the company server (Dorletro.Taxi.Mobile.Gateway) with its TCP push channel, for
 * the activation SMS (each code is printed on the console) and for dispatch and the drivers'
 * phones (console commands), none of which can be had: a small working replacement on the JDK
 * HttpServer and Gson that keeps its state in memory (State, seeded from seed.json).
 * In-process: start(host, httpPort, tcpPort), command(line), codeFor(phone), stop().
 * As its own process: main [host [httpPort [tcpPort]]] (default 127.0.0.1 60001 60006) reads
 * commands from its console.
 */
package companyserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import companyserver.State.Car;
import companyserver.State.Job;
import companyserver.State.Passenger;

import static companyserver.PassengerApi.obj;

public class CompanyServer {
    static final String BASE = "/Dorletro.Taxi.Mobile.Gateway/PassengerService/json/";
    static final String HELP = "Driver side (on the newest open job, or on the job id given):\n"
            + "  pending [jobId]            no driver took the booking (push 202)\n"
            + "  accept [jobId]             a free car of the job's type accepts (push 203)\n"
            + "  arrive [jobId]             the car reaches the pickup point\n"
            + "  pickup [jobId]             the passenger is picked up (push 205)\n"
            + "  move <lat> <lng> [jobId]   the job's car moves\n"
            + "  finish [jobId]             the trip ends (push 206)\n"
            + "  cancel [jobId]             the driver cancels (push 207)\n"
            + "  operator-cancel [jobId]    the operator cancels (push 208)\n"
            + "  jobs                       list the open jobs\n"
            + "  logout <phone>             the session ends (push 104)\n"
            + "  block <phone>              the account is blocked (push 200)\n"
            + "  help, quit";

    final State state = new State();
    private final PassengerApi api = new PassengerApi(this);
    private final Map<String, Socket> channels = new HashMap<>(); // by lowercased session token
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ServerSocket tcp;
    private String host;
    private int httpPort;

    public static void main(String[] args) throws Exception {
        CompanyServer server = new CompanyServer();
        server.start(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 60001,
                args.length > 2 ? Integer.parseInt(args[2]) : 60006);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equalsIgnoreCase("quit")) {
                server.stop();
                return;
            }
            String out = server.command(line);
            if (!out.isEmpty()) System.out.println(out);
        }
        Thread.currentThread().join(); // no console: keep serving until killed
    }

    public synchronized void start(String host, int httpPort, int tcpPort) throws IOException {
        this.host = host;
        this.httpPort = httpPort;
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext(BASE, this::serve);
        http.start();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, tcpPort));
        Thread t = new Thread(this::acceptChannels, "companyserver-tcp");
        t.setDaemon(true);
        t.start();
        log("listening on http://" + host + ":" + httpPort + BASE + " and tcp " + host + ":" + tcpPort);
    }

    public void stop() {
        if (http != null) http.stop(0);
        close(tcp);
        synchronized (channels) {
            for (Socket s : channels.values()) close(s);
            channels.clear();
        }
    }

    /** The Firebase token the passenger's app last sent, or null. */
    public synchronized String pushTokenFor(String phone) {
        Passenger p = state.passengers.get(phone);
        return p == null ? null : p.fcmToken;
    }

    /** The activation code last sent to the phone (the SMS), or null. */
    public synchronized String codeFor(String phone) {
        Passenger p = state.passengers.get(phone);
        return p == null ? null : p.code;
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(BASE.length());
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (ex.getRequestMethod().equals("GET")) {
                String file = image(name);
                if (file != null) {
                    body = read(CompanyServer.class.getResourceAsStream(file));
                    type = "image/png";
                }
            } else {
                JsonObject r = new JsonParser().parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement inner = r.get("request"); // RequestMode / TokenRequestModel: {"request": "<json>"}
                if (inner != null && inner.isJsonPrimitive()) r = new JsonParser().parse(inner.getAsString()).getAsJsonObject();
                JsonElement answer;
                synchronized (this) {
                    answer = api.handle(name, r);
                }
                if (answer != null) body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            log(name + ": bad request (" + e + ")");
            send(ex, 400, type, PassengerApi.fail(0).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, body == null ? 404 : 200, type, body == null ? new byte[0] : body);
    }

    /** The placeholder file for a vehicle type icon (Index/d_1.png, s_1, m_1) or a driver photo (Driver/501.png). */
    private String image(String name) {
        for (State.VehicleType t : state.seed.vehicleTypes) {
            for (String prefix : new String[]{"d_", "s_", "m_"}) if (name.equals("Index/" + prefix + t.id + ".png")) return "vehicle.png";
        }
        for (Car c : state.seed.fleet) if (name.equals("Driver/" + c.driverId + ".png")) return "driver.png";
        return null;
    }

    String imageUrl(String name) {
        return "http://" + host + ":" + httpPort + BASE + "Index/" + name + ".png";
    }

    String driverUrl(Car c) {
        return "http://" + host + ":" + httpPort + BASE + "Driver/" + c.driverId + ".png";
    }

    /** The link a passenger shares to follow the trip; made with the job's share token. */
    String shareUrl(Job j) {
        if (j.shareToken == null) j.shareToken = newToken().substring(0, 12);
        return "http://" + host + ":" + httpPort + "/Dorletro.Taxi.Mobile.Gateway/Share/" + j.shareToken;
    }

    String newToken() {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < 16; k++) b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---- TCP push channel: "$<token>\r\n" keep-alive, answered by "$\r\n"; events as base64 lines

    private void acceptChannels() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                new Thread(() -> readChannel(s), "companyserver-channel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readChannel(Socket s) {
        String token = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("$") || line.length() < 2) continue;
                token = line.substring(1).trim().toLowerCase();
                synchronized (channels) {
                    channels.put(token, s);
                }
                write(s, "$\r\n");
                deliverQueued(token, s);
            }
        } catch (IOException ignored) {
        }
        synchronized (channels) {
            if (token != null) channels.remove(token, s);
        }
        close(s);
    }

    /** Sends the events that waited for the passenger's connection, apart from the keep-alive answer. */
    private void deliverQueued(String token, Socket s) {
        List<String> lines;
        synchronized (this) {
            Passenger p = state.byToken(token);
            if (p == null || p.outbox.isEmpty()) return;
            lines = new ArrayList<>(p.outbox);
            p.outbox.clear();
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        for (String line : lines) {
            if (!write(s, line)) {
                synchronized (this) {
                    Passenger p = state.byToken(token);
                    if (p != null) p.outbox.add(line);
                }
            }
        }
    }

    /** Pushes an EventMessage (NotifyType, Message) to the passenger, or keeps it until the passenger connects. */
    void push(Passenger p, int notifyType, JsonObject message) {
        JsonObject event = obj("NotifyType", notifyType, "Message", message.toString());
        String line = Base64.getEncoder().encodeToString(event.toString().getBytes(StandardCharsets.UTF_8)) + "\r\n";
        Socket s;
        synchronized (channels) {
            s = p.token == null ? null : channels.get(p.token.toLowerCase());
        }
        if (s == null || !write(s, line)) p.outbox.add(line);
    }

    private static boolean write(Socket s, String text) {
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    // ---- the driver side (console commands; tests call the same method)

    public synchronized String command(String line) {
        String[] a = line.trim().split("\\s+");
        String cmd = a[0].toLowerCase();
        switch (cmd) {
            case "":
                return "";
            case "help":
                return HELP;
            case "jobs": {
                StringBuilder b = new StringBuilder();
                for (Job j : state.jobs) {
                    if (!j.closed) b.append(String.format("job %s status %d client %d passenger %s car %s from %s to %s%n", j.id, j.status,
                            j.clientStatus, j.passenger.phone, j.car == null ? "-" : j.car.id, j.fromAddress, j.toAddress));
                }
                return b.length() == 0 ? "no open jobs" : b.toString().trim();
            }
            case "logout":
            case "block": {
                Passenger p = a.length > 1 ? state.passengers.get(a[1]) : null;
                if (p == null || p.token == null) return "usage: " + cmd + " <phone of a passenger with a session>";
                push(p, cmd.equals("logout") ? 104 : 200, obj("Phone", p.phone));
                p.token = null;
                return "session of " + p.phone + " ended";
            }
        }
        int[] allowed;
        switch (cmd) {
            case "pending": allowed = new int[]{1}; break;
            case "accept": allowed = new int[]{1, 2}; break;
            case "arrive": allowed = new int[]{3}; break;
            case "pickup": allowed = new int[]{3, 4}; break;
            case "move": allowed = new int[]{3, 4, 5}; break;
            case "finish": allowed = new int[]{5}; break;
            case "cancel": allowed = new int[]{3, 4, 5}; break;
            case "operator-cancel": allowed = new int[]{1, 2, 3, 4, 5}; break;
            default: return "unknown command: " + cmd + " (help lists them)";
        }
        int idArg = cmd.equals("move") ? 3 : 1;
        if (cmd.equals("move") && a.length < 3) return "usage: move <lat> <lng> [jobId]";
        String id = a.length > idArg ? a[idArg] : null;
        Job j = null;
        for (Job x : state.jobs) {
            if (!x.closed && (id == null || x.id.equals(id)) && contains(allowed, x.status)) j = x;
        }
        if (j == null) return "no " + (id == null ? "open job" : "job " + id) + " that can " + cmd;
        Passenger p = j.passenger;
        Car c = j.car;
        switch (cmd) {
            case "pending":
                j.status = 2;
                j.counter++;
                push(p, 202, obj("JobId", j.id, "Counter", j.counter));
                break;
            case "accept":
                c = freeCar(j);
                if (c == null) return "no free car for job " + j.id;
                j.car = c;
                c.job = j;
                j.status = 3;
                State.VehicleType t = state.type(c.typeId);
                push(p, 203, obj("DriverName", c.driver, "DriverPhone", c.phone, "TaxiNo", c.taxiNo, "Url", driverUrl(c), "Plate", c.plate,
                        "VehicleType", t.vname, "EVehicleType", t.ename, "VehicleId", c.id, "X", c.x, "Y", c.y, "GpsTime", c.gpsTime,
                        "Heading", c.heading, "Speed", c.speed));
                break;
            case "arrive":
                state.moveCar(c, j.fromX, j.fromY);
                j.status = 4;
                break;
            case "pickup":
                state.moveCar(c, j.fromX, j.fromY);
                j.status = 5;
                j.fromTime = c.gpsTime;
                j.pickupX = c.x;
                j.pickupY = c.y;
                push(p, 205, obj("JobId", j.id, "ShareToken", shareUrl(j), "Status", 5));
                break;
            case "move":
                try {
                    state.moveCar(c, (int) (Double.parseDouble(a[2]) * 1E6), (int) (Double.parseDouble(a[1]) * 1E6));
                } catch (NumberFormatException e) {
                    return "usage: move <lat> <lng> [jobId]";
                }
                break;
            case "finish":
                if (j.toX > 0 && j.toY > 0) state.moveCar(c, j.toX, j.toY);
                j.status = 6;
                j.toTime = c.gpsTime;
                if (j.amount == 0) j.amount = State.price(state.type(j.typeId), travelled(c, j.fromTime));
                if (j.promotionId > 0) p.usedPromotions.add(j.promotionId);
                p.points += (j.amount - j.discount) / 10000;
                c.job = null;
                push(p, 206, obj("JobId", j.id, "Amount", j.amount, "Points", p.points));
                break;
            case "cancel":
            case "operator-cancel":
                j.status = cmd.equals("cancel") ? 9 : 7;
                if (c != null) c.job = null;
                push(p, cmd.equals("cancel") ? 207 : 208, obj("JobId", j.id, "Status", j.status));
                break;
        }
        return "job " + j.id + " status " + j.status + (c != null ? " car " + c.id + " at " + c.y / 1E6 + "," + c.x / 1E6 : "");
    }

    /** The car the passenger chose if free, else the nearest free car of the job's type. */
    private Car freeCar(Job j) {
        Car chosen = state.car(j.vehicleId);
        if (chosen != null && chosen.job == null) return chosen;
        Car best = null;
        for (Car c : state.seed.fleet) {
            if (c.job == null && c.typeId == j.typeId
                    && (best == null || State.km(j.fromX, j.fromY, c.x, c.y) < State.km(j.fromX, j.fromY, best.x, best.y))) best = c;
        }
        return best;
    }

    /** Km the car drove since the given time, from its track (the taximeter when no drop-off was set). */
    private static double travelled(Car c, int since) {
        double km = 0;
        int[] last = null;
        for (int[] pt : c.track) {
            if (pt[0] < since) continue;
            if (last != null) km += State.km(last[1], last[2], pt[1], pt[2]);
            last = pt;
        }
        return km;
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) if (x == v) return true;
        return false;
    }

    void log(String message) {
        System.out.println("[companyserver] " + message);
    }
}
