/*
 * Lets the admin HTTP router register each handler as a one-argument function. f casts its
 * receiver to AdminHttpRouter and its argument to an IHTTPSession, then calls the handler picked
 * by id and returns that handler's result.
 */
package app.routing;

import app.admin.AdminHttpRouter;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import kotlin.jvm.internal.FunctionReferenceImpl;

/** The router's handler methods as function references; id picks the method. */
public final class HandlerRef extends FunctionReferenceImpl implements r4.c_2 {
    public final int id;

    public HandlerRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int id) {
        super(arity, receiver, owner, name, signature, flags);
        this.id = id;
    }

    @Override
    public final Object f(Object session) {
        // A receiver of another type throws ClassCastException here, before any id is checked.
        AdminHttpRouter router = (AdminHttpRouter) this.receiver;
        IHTTPSession httpSession = (IHTTPSession) session;
        // Ids 6 and 7 both reach the admin page. Any id not listed, such as 2 or 14, falls through
        // to handleEntryUrlOverride.
        switch (this.id) {
            case 3:
                return router.handleReload(httpSession);
            case 4:
                return router.handleReset(httpSession);
            case 5:
                return router.handleUploadRequest(httpSession);
            case 6:
            case 7:
                return router.handleAdminPage(httpSession);
            case 8:
                return router.handleAdminScript(httpSession);
            case 9:
                return router.handleAdminStyle(httpSession);
            case 10:
                return router.handleStatus(httpSession);
            case 11:
                return router.handleLogs(httpSession);
            case 12:
                return router.handleRefreshToken(httpSession);
            case 13:
                return router.handleDomainOverride(httpSession);
            default:
                return router.handleEntryUrlOverride(httpSession);
        }
    }
}
