/*
 * A coroutine block that applies one admin reset to the stored preferences in a single edit. k
 * copies the block with its own arity and a new continuation, and e runs the copy straight away
 * through m.
 */
package app.tasks;

import android.content.SharedPreferences;

import app.bridge.DomainManager;
import app.core.AppHolder;

import kotlin.coroutines.Continuation;

/** Admin reset storage: 2 clears both debug overrides, 4 stores DomainManager's current domain and list. */
public final class DebugBlock extends k4.i_2 implements r4.e {
    public final int id;

    public DebugBlock(int arity, Continuation continuation, int id) {
        super(arity, continuation);
        this.id = id;
    }

    @Override
    public final Continuation k(Continuation completion, Object value) {
        return new DebugBlock(getArity(), completion, this.id);
    }

    @Override
    public final Object e(Object receiver, Object completion) {
        return ((DebugBlock) k((Continuation) completion, receiver)).m(e4.n_2.a);
    }

    @Override
    public final Object m(Object result) {
        g.a_2.b0(result);
        SharedPreferences.Editor editor = AppHolder.store.prefs().edit();
        if (this.id == 2) {
            editor.remove("debug_admin_entry_url_override");
            editor.remove("debug_admin_domain_override");
        } else {
            // Any id other than 2, not only 4, writes DomainManager's in-memory current domain and
            // domain list.
            editor.putString(DomainManager.KEY_CURRENT, DomainManager.currentDomain);
            editor.putString(DomainManager.KEY_DOMAINS, f4.n_2.p0(DomainManager.domains, ",", null, null, null, 62));
        }
        editor.apply();
        return e4.n_2.a;
    }
}
