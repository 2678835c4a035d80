/*
 * Keeps a two-level map from HTTP method to exact path to handler, and builds NanoHTTPD responses
 * for the handlers. register creates each method's path map the first time that method is used.
 * text, error and json all build their response through respond, so each of them gets the same
 * CORS headers from addCors.
 */
package app.web;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import java.util.LinkedHashMap;
import java.util.Map;

/** The admin server's routes (method, then exact path, to handler) and its response helpers. */
public final class RouteTable {
    /**
     * Keys are Method values and values are LinkedHashMaps from path String to handler, both in
     * insertion order. Paths are matched as exact strings, so "/a" and "/a/" are separate routes.
     */
    public final Map handlers;

    public RouteTable(int capacity) {
        this.handlers = new LinkedHashMap(capacity);
    }

    /**
     * Registering the same method and path a second time replaces the earlier handler without any
     * warning.
     */
    public final void register(Method method, String path, r4.c_2 handler) {
        Map paths = (Map) this.handlers.get(method);
        if (paths == null) {
            paths = new LinkedHashMap();
            this.handlers.put(method, paths);
        }
        paths.put(path, handler);
    }

    /**
     * Any origin is allowed, and x-admin-token is listed so a browser may send that header on a
     * preflighted request.
     */
    public final void addCors(Response response) {
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
        response.addHeader("Access-Control-Allow-Headers", "Content-Type, x-admin-token");
    }

    private Response respond(Status status, String mimeType, String body) {
        Response response = NanoHTTPD.newFixedLengthResponse(status, mimeType, body);
        addCors(response);
        return response;
    }

    public final Response text(Status status, String message) {
        return respond(status, "text/plain", message);
    }

    /** A JSON error body {"code", "error"}, with any details added. */
    public final Response error(Map details, int code, String message, Status status) {
        // "code" and "error" are put first so they lead the JSON, but putAll runs after them, so a
        // details key named "code" or "error" overwrites them.
        LinkedHashMap body = new LinkedHashMap();
        body.put("code", Integer.valueOf(code));
        body.put("error", message);
        if (details != null) {
            body.putAll(details);
        }
        return respond(status, "application/json", new Gson().toJson(body));
    }

    /**
     * Always answers 200 OK; it is static and takes the table only to reach its private respond.
     */
    public static Response json(RouteTable table, Map map) {
        return table.respond(Status.OK, "application/json", new Gson().toJson(map));
    }
}
