/*
 * Stand-in for the app's own backend, which can't be had here: a small in-memory HTTP server
 * that serves the URL paths both generations of the app call (new: form POST, {"code":0,"data":..};
 * old: multipart POST with cookies, {"code":1,"msg":..,"data":..}). Each area of paths lives in its
 * own Paths class registered on this core.
 */
package com.caltetix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Billing switch: the server's own payment confirmations answer unpaid unless a test sets this. */
    public volatile boolean paid = false;

    /** All state; handlers run one at a time under its lock. */
    public final Store store = new Store();

    /** The new generation's payees, leases and billing plans (LeasePaths). */
    public final Leases leases = new Leases();

    /** The old generation's settings area: version, feedback, recommended apps. */
    public final SettingPaths settings = new SettingPaths();

    /** The old generation's payees and pay-rent orders (OldRentPaths, OldPayPaths). */
    public final OldRent oldRent = new OldRent();

    /** The new generation's orders, payments and coupons (BillingPaths, OrderPaths). */
    public final Billing billing = new Billing();

    private final int wantedPort;
    private HttpServer http;
    private ExecutorService pool;
    private final List<Route> routes = new ArrayList<Route>();
    private final Set<String> roots = new HashSet<String>();

    public StubServer(int port) {
        this.wantedPort = port;
        register(new SignInPaths());
        register(new OldSignInPaths());
        register(new ImagePaths());
        register(new MinePaths());
        register(new OldAccountPaths());
        register(new LeasePaths());
        register(settings);
        register(new OldRentPaths());
        register(new OldPayPaths());
        register(new BillingPaths());
        register(new OrderPaths());
    }

    /** Adds one area's paths. */
    public StubServer register(Paths area) {
        area.register(this);
        return this;
    }

    /**
     * Serves a path template: literal segments, "{id}" for one segment (the app's %s, may be empty),
     * and a trailing "*" for any rest. A host-specific prefix before the template is tolerated.
     */
    public void route(String template, Handler handler) {
        StringBuilder re = new StringBuilder("^(.*?)/");
        String rest = template;
        boolean anyRest = rest.endsWith("*");
        if (anyRest) {
            rest = rest.substring(0, rest.length() - 1);
        }
        String[] bits = rest.split("\\{id\\}", -1);
        for (int i = 0; i < bits.length; i++) {
            if (i > 0) {
                re.append("([^/]*)");
            }
            if (!bits[i].isEmpty()) {
                re.append(Pattern.quote(bits[i]));
            }
        }
        re.append(anyRest ? ".*$" : "/?$");
        routes.add(new Route(Pattern.compile(re.toString()), handler));
        roots.add(template.split("/")[0]);
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last SMS code sent to this mobile (null if none). */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCode(mobile);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            Route hit = null;
            Matcher hitM = null;
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(path);
                if (m.matches() && prefixOk(m.group(1))
                        && (hitM == null || m.group(1).length() < hitM.group(1).length())) {
                    hit = r;
                    hitM = m;
                }
            }
            if (hit == null) {
                System.out.println("[stub-server] not served: " + ex.getRequestMethod() + " " + path);
                reply = Reply.notFound();
            } else {
                Request req = new Request(this, ex, readAll(ex.getRequestBody()),
                        hitM.groupCount() > 1 ? hitM.group(2) : null);
                synchronized (store) {
                    reply = hit.handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(e);
        }
        reply.send(ex);
    }

    /** A prefix is a host's own path, never one of the app's own path roots. */
    private boolean prefixOk(String prefix) {
        for (String seg : prefix.split("/")) {
            if (roots.contains(seg)) {
                return false;
            }
        }
        return true;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void write(OutputStream out, byte[] b) throws IOException {
        out.write(b);
        out.close();
    }

    private static final class Route {
        final Pattern pattern;
        final Handler handler;

        Route(Pattern pattern, Handler handler) {
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Starts on the port given (default 8181) and prints the URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8181;
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("Stub server at " + s.baseUrl()
                + "  (run the app with -Dcaltetix.server=" + s.baseUrl() + ")");
    }
}
