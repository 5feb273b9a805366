package com.dorletro.standard.dorletro.passenger;

import android.app.Activity;
import android.content.Intent;

import com.dorletro.standard.dorletro.passenger.utils.Constants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import companyserver.CompanyServer;

/**
 * The app's start for a person (README): starts the replacement of the company server in-process
 * on 127.0.0.1, starts the manifest's launcher activity under Robolectric, and reads lines from
 * standard input: tap NAME, long NAME, type NAME TEXT, back, wait SECONDS,
 * answer ok|cancel [key=value ...], firebase token, firebase message TITLE [| BODY],
 * position LAT LNG, place LAT LNG ADDRESS, network off|on, scroll NAME, notification, restart;
 * any other line goes to the replacement's console. After each line it shows the front screen and
 * saves a PNG of it under target/screens/; once the app's last screen closes it says so and goes
 * on reading lines until quit or the end of input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGeocoderHost.class)
public class Launcher {

    private static final List<String> SCREEN_LINES = Arrays.asList("tap", "long", "type", "back", "answer", "scroll", "away", "rotate");

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        CompanyServer server = new CompanyServer();
        server.start(Constants.SERVER_IP, 60001, Constants.SERVER_PORT);
        Host host = new Host().start();
        int shot = 0;
        show(host, shot++);
        host.run(3000);
        show(host, shot++);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        boolean closed = false;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] w = line.split("\\s+", 3);
            boolean done = true;
            // with no screen open, only the device's, the server's and the person's reopening lines apply
            switch (host.front() == null && SCREEN_LINES.contains(w[0]) ? "" : w[0]) {
                case "":
                    done = false;
                    break;
                case "tap":
                    done = w.length > 1 && host.tap(line.substring(4).trim());
                    break;
                case "long":
                    done = w.length > 1 && host.longTap(w[1]);
                    break;
                case "type":
                    done = w.length > 2 && host.type(w[1], w[2]);
                    break;
                case "back":
                    host.back();
                    break;
                case "wait":
                    host.run((long) (Double.parseDouble(w.length > 1 ? w[1] : "1") * 1000));
                    break;
                case "answer":
                    host.answer(line.contains("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer(line));
                    break;
                case "firebase": // firebase token | firebase message TITLE [| BODY]
                    if (w.length > 1 && w[1].equals("token")) {
                        host.firebaseToken();
                    } else if (w.length > 2 && w[1].equals("message")) {
                        String[] tb = w[2].split("\\s*\\|\\s*", 2);
                        host.firebaseMessage(tb.length > 1 ? Map.of("title", tb[0], "body", tb[1]) : Map.of("title", tb[0]));
                        System.out.print(host.statusBar());
                    } else {
                        done = false;
                    }
                    break;
                case "position": // position LAT LNG: the device's GPS fix
                    host.position(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                    break;
                case "place": // place LAT LNG ADDRESS: a place the device's geocoder knows
                    String[] p = line.split("\\s+", 4);
                    host.place(Double.parseDouble(p[1]), Double.parseDouble(p[2]), p[3]);
                    break;
                case "network": // network off | network on: the device's connection
                    done = w.length > 1 && (w[1].equals("on") || w[1].equals("off"));
                    if (done) host.network(w[1].equals("on"));
                    break;
                case "scroll": // scroll NAME: swipes the list to its end
                    done = w.length > 1 && host.scroll(w[1]);
                    break;
                case "notification": // taps the app's notification in the status bar
                    done = host.notification();
                    break;
                case "away": // away SECONDS: the person leaves the app (home) and comes back
                    host.away((long) (Double.parseDouble(w.length > 1 ? w[1] : "1") * 1000));
                    break;
                case "rotate": // the device turns
                    host.rotate();
                    break;
                case "restart": // the app's process ends and the person opens it again
                    host.restart();
                    host.run(1500);
                    break;
                case "quit":
                    server.stop();
                    return;
                default:
                    System.out.println(server.command(line));
            }
            if (!done) System.out.println("[host] nothing to " + line);
            host.run(1500);
            if (host.front() != null) {
                show(host, shot++);
            } else if (!closed) {
                System.out.println("== the app has no screen open (restart opens it again)");
            }
            closed = host.front() == null;
        }
        server.stop();
    }

    private static Intent answer(String line) {
        Intent data = new Intent();
        for (String kv : line.split("\\s+")) {
            int eq = kv.indexOf('=');
            if (eq > 0) data.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return data;
    }

    private static void show(Host host, int shot) {
        System.out.print(host.screen());
        File png = new File(System.getProperty("screens", "target/screens"), String.format("%03d", shot) + "-" + host.front().getClass().getSimpleName() + ".png");
        host.savePng(png);
        System.out.println("-- picture: " + png.getPath());
        System.out.flush();
    }
}
