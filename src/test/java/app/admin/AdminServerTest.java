/*
 * Starts the admin HTTP service under Robolectric for each test, on a free loopback port, and
 * talks to it over real HTTP connections. The tests read static app state that the service changes
 * (the admin token, the pending reload signal, stored preferences, the domain manager) to check
 * routing, the token guard, both overrides and upload.
 */
package app.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.bridge.DomainManager;
import app.bridge.ReloadSignal;
import app.bridge.ReloadSignals;
import app.core.AppHolder;
import app.server.AdminTokens;

import com.openvision.come.services.HttpServerService;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdminServerTest {
    private ServiceController<HttpServerService> service;
    private HttpURLConnection last;
    private int port;

    @Before
    public void start() throws Exception {
        // Binding port 0 picks a free loopback port; the socket is closed again so the service can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Set before create(), as the service's port() reads admin.port, with 8080 as the default.
        System.setProperty("admin.port", String.valueOf(port));
        // create() runs onCreate, which refreshes the admin token and starts the server before any
        // request is made.
        service = Robolectric.buildService(HttpServerService.class).create();
    }

    @After
    public void stop() {
        // onDestroy stops the server, so each test begins with a fresh one on a new port.
        service.destroy();
    }

    // "code body" of one request; the token goes in the x-admin-token header.
    private String call(String method, String path, String token, String type, String body) throws Exception {
        last = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        last.setConnectTimeout(5000);
        last.setReadTimeout(10000);
        last.setRequestMethod(method);
        last.setRequestProperty("Connection", "close");
        if (token != null) last.setRequestProperty("x-admin-token", token);
        if (body != null) {
            last.setDoOutput(true);
            last.setRequestProperty("Content-Type", type);
            last.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = last.getResponseCode();
        // For codes of 400 and above the body is in the error stream, which can be null; a missing
        // body gives just the code and a space, as in "200 " for OPTIONS.
        InputStream in = code < 400 ? last.getInputStream() : last.getErrorStream();
        return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    private String post(String path, String json) throws Exception {
        // Every post carries the token current at the moment of the call, so it keeps working
        // after a refresh.
        return call("POST", path, AdminTokens.token, "application/json", json);
    }

    private static SharedPreferences prefs() {
        return AppHolder.store.prefs();
    }

    private static ReloadSignal pending() {
        return (ReloadSignal) ReloadSignals.pending.getValue();
    }

    @Test
    public void servesPageAndAppliesRouterRules() throws Exception {
        // The admin page and its assets are served without a token.
        assertTrue(call("GET", "/admin", null, null, null).startsWith("200 <!DOCTYPE html>"));
        assertTrue(call("GET", "/admin/", null, null, null).contains("/admin.js"));
        assertTrue(call("GET", "/admin.js", null, null, null).contains("x-admin-token"));
        assertTrue(call("GET", "/admin.css", null, null, null).startsWith("200 body"));
        // Any path answers OPTIONS with an empty 200, and the allowed headers must include the
        // token header.
        assertEquals("200 ", call("OPTIONS", "/any/where", null, null, null));
        assertTrue(last.getHeaderField("Access-Control-Allow-Headers").contains("x-admin-token"));
        // A known API path with the wrong method gives 405; an unknown path gives 404.
        assertEquals("405 Method Not Allowed", call("GET", "/api/reload", AdminTokens.token, null, null));
        assertEquals("404 Not Found", call("GET", "/nope", AdminTokens.token, null, null));
        // multipart without a boundary: NanoHTTPD's body parsing fails inside the handler
        assertTrue(call("POST", "/upload", AdminTokens.token, "multipart/form-data", "x").startsWith("500 Handler Error"));
    }

    @Test
    public void tokenGuardsTheApi() throws Exception {
        // The first token, kept to show that it stops working after a refresh.
        String token = AdminTokens.token;
        String status = call("GET", "/api/status", token, null, null);
        assertTrue(status, status.startsWith("200 {") && status.contains("\"displayVersionName\":\"1.0.0\""));
        // The token can also come as a query parameter; the logs include it, since onCreate writes
        // each new token with AdminLog.
        String logs = call("GET", "/api/logs?token=" + token, null, null, null);
        assertTrue(logs, logs.startsWith("200 {") && logs.contains(token) && logs.contains("\"logcat\":["));
        assertTrue(call("GET", "/api/status", null, null, null).startsWith("401 {"));
        assertTrue(call("GET", "/api/status", "wrong", null, null).contains("Invalid or expired token"));
        String refreshed = post("/api/token/refresh", null);
        assertTrue(refreshed.startsWith("200 {\"token\":\"" + AdminTokens.token + "\""));
        assertTrue(call("GET", "/api/status", token, null, null).startsWith("401"));
        assertTrue(call("GET", "/api/status", AdminTokens.token, null, null).startsWith("200"));
        // The test expects a token whose expiry time is now to be refused.
        AdminTokens.expiresAtMs = System.currentTimeMillis();
        assertTrue(call("GET", "/api/status", AdminTokens.token, null, null).startsWith("401"));
    }

    @Test
    public void domainOverrideIsAppliedStoredAndReloaded() throws Exception {
        assertEquals("200 {\"domain\":\"other.example\"}", post("/api/config/domain", "{\"domain\":\"Other.Example\"}"));
        assertEquals("other.example", DomainManager.currentDomain);
        assertEquals("other.example", prefs().getString("debug_admin_domain_override", null));
        assertEquals("https://other.example", pending().entryUrl);
        // the domain list is stored in the background; a restart restores it
        for (int i = 0; i < 100 && prefs().getString(DomainManager.KEY_CURRENT, null) == null; i++) Thread.sleep(50);
        // Set back to the default so that load() has to restore the stored domain.
        DomainManager.currentDomain = "demo-site.example";
        DomainManager.load();
        assertEquals("other.example", DomainManager.currentDomain);
        assertEquals("other.example", DomainManager.domains.get(0));
        // a pasted URL gives its host; blank and invalid hosts are 400
        assertTrue(post("/api/config/domain", "{\"domain\":\" https://Third.Example:8443/x \"}").contains("\"third.example\""));
        // A blank domain is refused with a 400 JSON error.
        assertEquals("400 {\"code\":400,\"error\":\"Domain must be a valid host\"}", post("/api/config/domain", "{\"domain\":\" \"}"));
        // The domain can also come as a query parameter; "a b", decoded from a%20b, holds a space
        // and is refused.
        assertTrue(post("/api/config/domain?domain=a%20b", null).startsWith("400"));
    }

    @Test
    public void entryUrlReloadAndResetLeaveReloadSignals() throws Exception {
        assertTrue(post("/api/config/entry-url", "{\"entryUrl\":\"ftp://x.example\"}").startsWith("400"));
        assertTrue(post("/api/config/entry-url", "{\"entryUrl\":\"x.example/start\"}").contains("https://x.example/start"));
        assertEquals("https://x.example/start", prefs().getString("debug_admin_entry_url_override", null));
        assertEquals("admin_entry_url_override", pending().reason);
        // A manual reload replaces the pending signal and reuses the stored entry URL.
        assertTrue(post("/api/reload", null).startsWith("200"));
        assertEquals("admin_manual_reload", pending().reason);
        assertEquals("https://x.example/start", pending().entryUrl);
        post("/api/config/domain", "{\"domain\":\"other.example\"}");
        assertTrue(post("/api/reset", null).startsWith("200"));
        assertEquals("admin_reset", pending().reason);
        // Reset brings back the default domain and removes both stored overrides.
        assertEquals("demo-site.example", DomainManager.currentDomain);
        assertNull(prefs().getString("debug_admin_entry_url_override", null));
        assertNull(prefs().getString("debug_admin_domain_override", null));
    }

    @Test
    public void uploadStoresTheFile() throws Exception {
        // A multipart body with boundary XY and CRLF line ends, carrying one file part named
        // note.txt.
        String body = "--XY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello admin\r\n--XY--\r\n";
        String answer = call("POST", "/upload", AdminTokens.token, "multipart/form-data; boundary=XY", body);
        assertTrue(answer, answer.startsWith("200 {\"name\":\"note.txt\""));
        // The upload is stored in uploads under the app's files directory, keeping the file name
        // that was sent.
        File stored = new File(AppHolder.store.context.getFilesDir(), "uploads/note.txt");
        assertEquals("hello admin", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
    }
}
