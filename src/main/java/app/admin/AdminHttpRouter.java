/*
 * Embedded NanoHTTPD server, bound to the loopback address, that serves the admin panel's static
 * assets and a JSON admin API. The constructor fills a RouteTable keyed by HTTP method and URI.
 * serve answers OPTIONS itself, dispatches other requests through that table, and turns unknown
 * paths into 404 or 405. API handlers wrap an AdminDebugTask, an AdminOverrideTask or an inline
 * upload task in requireAdminToken, which checks the token under AdminTokens.lock before running
 * the task and maps IllegalArgumentException to 400. readParam lets the override tasks take values
 * from request parameters or from a JSON body.
 */
package app.admin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.files.TempFileFactory;
import app.routing.HandlerRef;
import app.server.AdminLog;
import app.server.AdminTokens;
import app.util.Misc;
import app.web.RouteTable;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import com.openvision.come.services.HttpServerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.io.FilesKt;

public final class AdminHttpRouter extends NanoHTTPD {
    /**
     * Supplies the assets for serveAsset and the files directory for uploads.
     */
    public final HttpServerService service;
    /**
     * Shared by every handler and task: it holds the dispatch map used by serve and builds the
     * JSON, text and error replies.
     */
    public final RouteTable routes;
    /**
     * Used only by readParam, to decode JSON request bodies into a Map.
     */
    public final Gson json;

    public AdminHttpRouter(HttpServerService httpServerService) {
        super("127.0.0.1", HttpServerService.port());
        // TempFileFactory becomes the source of NanoHTTPD's temporary files, which parseBody uses
        // when it stores uploaded parts.
        setTempFileManagerFactory(new TempFileFactory());
        this.service = httpServerService;
        this.routes = new RouteTable(18);
        this.json = new Gson();
        // GET serves the page, its script and style, status and logs; every call registered below
        // for POST is registered for POST only, so using GET on one of them gets a 405 from serve.
        Method method = Method.GET;
        RouteTable routeTable = this.routes;
        // Both /admin and /admin/ are registered because serve looks up the exact URI.
        routeTable.register(method, "/admin", new HandlerRef(1, this, AdminHttpRouter.class, "handleAdminPage",
                "handleAdminPage(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 6));
        routeTable.register(method, "/admin/", new HandlerRef(1, this, AdminHttpRouter.class, "handleAdminPage",
                "handleAdminPage(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 7));
        routeTable.register(method, "/admin.js", new HandlerRef(1, this, AdminHttpRouter.class, "handleAdminScript",
                "handleAdminScript(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 8));
        routeTable.register(method, "/admin.css", new HandlerRef(1, this, AdminHttpRouter.class, "handleAdminStyle",
                "handleAdminStyle(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 9));
        routeTable.register(method, "/api/status", new HandlerRef(1, this, AdminHttpRouter.class, "handleStatus",
                "handleStatus(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 10));
        routeTable.register(method, "/api/logs", new HandlerRef(1, this, AdminHttpRouter.class, "handleLogs",
                "handleLogs(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 11));
        routeTable.register(Method.POST, "/api/token/refresh", new HandlerRef(1, this, AdminHttpRouter.class, "handleRefreshToken",
                "handleRefreshToken(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 12));
        routeTable.register(Method.POST, "/api/config/domain", new HandlerRef(1, this, AdminHttpRouter.class, "handleDomainOverride",
                "handleDomainOverride(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 13));
        routeTable.register(Method.POST, "/api/config/entry-url", new HandlerRef(1, this, AdminHttpRouter.class, "handleEntryUrlOverride",
                "handleEntryUrlOverride(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 14));
        routeTable.register(Method.POST, "/api/reload", new HandlerRef(1, this, AdminHttpRouter.class, "handleReload",
                "handleReload(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 3));
        routeTable.register(Method.POST, "/api/reset", new HandlerRef(1, this, AdminHttpRouter.class, "handleReset",
                "handleReset(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 4));
        routeTable.register(Method.POST, "/upload", new HandlerRef(1, this, AdminHttpRouter.class, "handleUploadRequest",
                "handleUploadRequest(Lfi/iki/elonen/NanoHTTPD$IHTTPSession;)Lfi/iki/elonen/NanoHTTPD$Response;", 0, 0, 5));
    }

    @Override
    public final Response serve(IHTTPSession httpSession) {
        Method method = httpSession.getMethod();
        Method method2 = Method.OPTIONS;
        RouteTable routeTable = this.routes;
        // OPTIONS is answered for any URI before lookup, with an empty 200 plus the headers added
        // by routeTable.addCors, so preflight requests never reach the token check.
        if (method == method2) {
            routeTable.getClass();
            Response responseNewResponse = NanoHTTPD.newFixedLengthResponse(Status.OK, "text/plain", null);
            routeTable.addCors(responseNewResponse);
            return responseNewResponse;
        }
        routeTable.getClass();
        // handlers maps each Method to a map from URI to handler; getUri() excludes the query
        // string, so /api/status?token=x still matches /api/status.
        Map map = (Map) routeTable.handlers;
        Map map2 = (Map) map.get(httpSession.getMethod());
        r4.c_2 handler = map2 != null ? (r4.c_2) map2.get(httpSession.getUri()) : null;
        if (handler != null) {
            try {
                // Any Exception from a handler becomes a 500 carrying its message, including
                // checked exceptions rethrown through sneakyThrow and task exceptions other than
                // IllegalArgumentException; Throwables that are not Exceptions propagate.
                return (Response) handler.f(httpSession);
            } catch (Exception e) {
                return routeTable.text(Status.INTERNAL_ERROR, "Handler Error: " + e.getMessage());
            }
        }
        // With no handler for this method, the URI is searched under every method: GET /api/reload
        // finds the POST route and gets 405, while an unregistered path such as /api/unknown falls
        // through to 404.
        if (!map.isEmpty()) {
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                if (((Map) ((Map.Entry) it.next()).getValue()).containsKey(httpSession.getUri())) {
                    return routeTable.text(Status.METHOD_NOT_ALLOWED, "Method Not Allowed");
                }
            }
        }
        return routeTable.text(Status.NOT_FOUND, "Not Found");
    }

    public final Response requireAdminToken(IHTTPSession httpSession, r4.a_2 task) {
        // The header name is looked up in lower case, which is how NanoHTTPD stores request header
        // names; the "token" parameter is the fallback.
        String token = (String) httpSession.getHeaders().get("x-admin-token");
        if (token == null) {
            List list = (List) httpSession.getParameters().get("token");
            token = list != null ? (String) f4.n_2.l0(list) : null;
        }
        // The time is read once, before taking the lock; the comparison is strict, so a token with
        // expiresAtMs 1000 is accepted at time 999 and rejected at 1000.
        long currentTimeMillis = System.currentTimeMillis();
        boolean valid = false;
        // The token must match the current one and not be expired.
        if (token != null && !A4.k_2.l0(token)) {
            // Token and expiry are both read under the one AdminTokens.lock.
            synchronized (AdminTokens.lock) {
                if (token.equals(AdminTokens.token) && currentTimeMillis < AdminTokens.expiresAtMs) {
                    valid = true;
                }
            }
        }
        // A rejected request gets a 401 JSON error, and the task never runs.
        if (!valid) {
            return this.routes.error(null, 401, "Invalid or expired token", Status.UNAUTHORIZED);
        }
        // Only IllegalArgumentException becomes a 400, with its message or "Bad request"; other
        // exceptions from the task go back to serve.
        try {
            return (Response) task.a();
        } catch (IllegalArgumentException e) {
            RouteTable routeTable = this.routes;
            String message = e.getMessage();
            if (message == null) {
                message = "Bad request";
            }
            return routeTable.error(null, 400, message, Status.BAD_REQUEST);
        }
    }

    public final String readParam(IHTTPSession httpSession, String name) {
        String value;
        // A value already present in the request parameters is returned without touching the body.
        List list = (List) httpSession.getParameters().get(name);
        if (list != null && (value = (String) f4.n_2.l0(list)) != null) {
            return value;
        }
        HashMap map = new HashMap();
        try {
            // parseBody fills the map, and for a body that is not form-encoded NanoHTTPD puts the
            // raw text under "postData"; checked exceptions are rethrown unchanged through
            // sneakyThrow.
            httpSession.parseBody(map);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        String body = (String) map.get("postData");
        if (body == null) {
            body = "";
        }
        // The JSON body is decoded into a Map and the named field is converted with toString; Gson
        // decodes numbers as Double, so {"domain": 5} yields "5.0".
        if (!A4.k_2.l0(body)) {
            Gson jsonCodec = this.json;
            jsonCodec.getClass();
            Object objFromJson = jsonCodec.fromJson(body, TypeToken.get(Map.class));
            s4.h_2.d(objFromJson, "fromJson(...)");
            Object obj = ((Map) objFromJson).get(name);
            String string = obj != null ? obj.toString() : null;
            if (string != null) {
                return string;
            }
        }
        // An empty string, not null, signals a missing value; callers validate it themselves.
        return "";
    }

    /**
     * Reads the whole asset into memory as text and serves it with content type mimeType. The reader
     * is closed on both the success and failure paths.
     */
    public final Response serveAsset(String path, String mimeType) {
        try {
            // open throws when the asset is missing, and the outer catch rethrows it unchanged, so
            // serve answers 500 "Handler Error".
            InputStream inputStreamOpen = this.service.getAssets().open(path);
            s4.h_2.d(inputStreamOpen, "open(...)");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStreamOpen, A4.a_2.a), 8192);
            String text;
            try {
                text = u4.a_2.Q(bufferedReader);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    Misc.closeFinally(bufferedReader, th);
                }
            }
            // On the normal path the reader is closed here, before the response is built.
            bufferedReader.close();
            RouteTable routeTable = this.routes;
            routeTable.getClass();
            Response responseNewResponse = NanoHTTPD.newFixedLengthResponse(Status.OK, mimeType, text);
            routeTable.addCors(responseNewResponse);
            return responseNewResponse;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each API handler wraps a new task in requireAdminToken: AdminDebugTask kind 4 for status, 1
     * for logs, 3 for token refresh, 2 for reload and 0 for reset; AdminOverrideTask kind 1 for
     * the domain and 0 for the entry URL.
     */
    public final Response handleStatus(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminDebugTask(this, 4));
    }

    public final Response handleLogs(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminDebugTask(this, 1));
    }

    public final Response handleRefreshToken(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminDebugTask(this, 3));
    }

    public final Response handleReload(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminDebugTask(this, 2));
    }

    public final Response handleReset(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminDebugTask(this, 0));
    }

    public final Response handleDomainOverride(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminOverrideTask(this, httpSession, 1));
    }

    public final Response handleEntryUrlOverride(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, new AdminOverrideTask(this, httpSession, 0));
    }

    /**
     * The page, script and style are served without a token check.
     */
    public final Response handleAdminPage(IHTTPSession httpSession) {
        return serveAsset("admin.html", "text/html");
    }

    public final Response handleAdminScript(IHTTPSession httpSession) {
        return serveAsset("admin.js", "application/javascript");
    }

    public final Response handleAdminStyle(IHTTPSession httpSession) {
        return serveAsset("admin.css", "text/css");
    }

    /** Stores the POST's multipart "file" in the app's files folder, under its own file name. */
    public final Response handleUploadRequest(IHTTPSession httpSession) {
        return requireAdminToken(httpSession, () -> {
            // parseBody writes each uploaded part to a temporary file and maps the field name to
            // that file's path, so files holds the temp path under "file".
            HashMap files = new HashMap();
            try {
                httpSession.parseBody(files);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
            String tempPath = (String) files.get("file");
            // The client's original file name arrives in the parameters under the same field name;
            // getName drops any directory part, so "docs/report.txt" is stored as report.txt.
            List names = (List) httpSession.getParameters().get("file");
            String name = names != null ? new File((String) f4.n_2.l0(names)).getName() : "";
            // If either part is missing, an IllegalArgumentException is thrown, which
            // requireAdminToken returns as 400 "Missing file".
            if (tempPath == null || A4.k_2.l0(name)) {
                throw new IllegalArgumentException("Missing file");
            }
            File dir = new File(this.service.getFilesDir(), "uploads");
            // The result of mkdirs is ignored, so an existing folder is fine.
            dir.mkdirs();
            // overwrite is true, so an earlier upload with the same name is replaced; the copy is
            // made from the temporary file NanoHTTPD created.
            File target = FilesKt.copyTo(new File(tempPath), new File(dir, name), true, 8192);
            AdminLog.log("AdminPanel", "upload stored " + target.getAbsolutePath());
            // The reply reports the stored name, its absolute path and its size in bytes.
            return RouteTable.json(this.routes, f4.x_2.O(new kotlin.Pair[]{new kotlin.Pair("name", name), new kotlin.Pair("path", target.getAbsolutePath()), new kotlin.Pair("size", Long.valueOf(target.length()))}));
        });
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is; the declared
        // RuntimeException is never returned, which lets callers write throw sneakyThrow(e) where
        // a value or a throw is required.
        throw (T) thrown;
    }
}
