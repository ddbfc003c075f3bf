/*
 * A working replacement of the savings-and-loan society's web service, written from the app's
 * callers (com.prirono activities) alone. It answers POST /api/<ADDRESS> for each ServiceConnector
 * address (the 49 the screens call, and KYC_UPLOAD) with form-urlencoded (UTF-8) parameters, and
 * always replies with a JSON object. Its data lives in memory, loaded afresh from
 * stubs/server/seed.json at each start; every answer is computed from that data and what was posted.
 *
 * Run from the project's root: mvn -q -f stubs/server/pom.xml compile exec:java   (port:
 * -Dprirono.port=8085 or first argument; seed: -Dprirono.seed=stubs/server/seed.json).
 * Tests: SocietyServer.start(port).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

public final class SocietyServer {
    private final HttpServer http;
    private final Api api;

    private SocietyServer(int port, String seedPath) throws Exception {
        api = new Api(new Store(seedPath));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with data fresh from the seed at prirono.seed. */
    public static SocietyServer start(int port) throws Exception {
        return start(port, System.getProperty("prirono.seed", "stubs/server/seed.json"));
    }

    /** Starts a server on 127.0.0.1:port with data fresh from the given seed file. */
    public static SocietyServer start(int port, String seedPath) throws Exception {
        return new SocietyServer(port, seedPath);
    }

    /** The port actually listened on. */
    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The Base64 KYC document held for a member, "" when none; no address reads it back, so tests do. */
    public String kycDocument(String member) { synchronized (api) { return api.kycDocument(member); } }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("prirono.port", "8085"));
        SocietyServer s = start(port);
        System.out.println("Society server listening on http://127.0.0.1:" + s.port() + "/api/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        String body;
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(read(ex.getRequestBody()), params);
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            JSONObject answer;
            synchronized (api) { answer = api.handle(name, params); }
            if (answer == null) { status = 404; answer = new JSONObject().put("Error_Code", 404).put("Msg", "No such address: " + name); }
            body = answer.toString();
        } catch (Exception e) {
            status = 500;
            body = "{\"Error_Code\":500,\"Msg\":\"" + String.valueOf(e).replace("\\", "/").replace("\"", "'") + "\"}";
        }
        try {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void parse(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }
}
