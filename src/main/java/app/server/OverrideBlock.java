/*
 * A coroutine block that writes one override to the app's preferences and then returns, with id
 * picking the key that receives value. k copies the block with a new continuation, and e starts
 * the copy at once by calling m with e4.n_2.a, so each run stores its value once.
 */
package app.server;

import android.content.SharedPreferences;

import app.bridge.DomainManager;
import app.core.AppHolder;

import kotlin.coroutines.Continuation;

/**
 * Stores an admin override: 0 the domain override, 1 the entry-URL override, 4 DomainManager's
 * current domain (value) and its list.
 */
public final class OverrideBlock extends k4.i_2 implements r4.e {
    public final int id;
    public final String value;

    public OverrideBlock(String value, Continuation continuation, int id) {
        super(2, continuation);
        this.value = value;
        this.id = id;
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new OverrideBlock(this.value, completion, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((OverrideBlock) k((Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        SharedPreferences.Editor editor = AppHolder.store.prefs().edit();
        switch (this.id) {
            case 0:
                editor.putString("debug_admin_domain_override", this.value);
                break;
            case 1:
                editor.putString("debug_admin_entry_url_override", this.value);
                break;
            // Any id other than 0 or 1 lands here: value becomes the current domain, and
            // DomainManager.domains is stored through f4.n_2.p0 with a comma separator.
            default:
                editor.putString(DomainManager.KEY_CURRENT, this.value);
                editor.putString(DomainManager.KEY_DOMAINS, f4.n_2.p0(DomainManager.domains, ",", null, null, null, 62));
                break;
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so m returns before the file is saved.
        editor.apply();
        return e4.n_2.a;
    }
}
