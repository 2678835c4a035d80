package com.openvision.come.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.admin.AdminHttpRouter;
import app.server.AdminLog;
import app.server.AdminTokens;
import app.server.TokenInfo;

import java.io.IOException;

/** Runs the admin HTTP server on 127.0.0.1 while the service lives. */
public final class HttpServerService extends Service {
    public AdminHttpRouter server;

    /** The admin server's port: system property admin.port, 8080 by default. */
    public static int port() {
        return Integer.getInteger("admin.port", 8080);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.server = new AdminHttpRouter(this);
        TokenInfo token = AdminTokens.refresh();
        // Written where the admin can read it; a refresh through the API returns the new token instead.
        AdminLog.log("HttpServer", "admin token=" + token.token + " expiresAt=" + token.expiresAt);
        try {
            this.server.start();
            AdminLog.log("HttpServer", "admin server listening on 127.0.0.1:" + port());
        } catch (IOException e) {
            Log.e("HttpServer", "admin server failed to start", e);
        }
    }

    @Override
    public void onDestroy() {
        this.server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
