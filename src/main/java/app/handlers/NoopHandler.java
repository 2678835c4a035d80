package app.handlers;

/** A hook that does nothing with what it is given. */
public final class NoopHandler implements r4.c_2 {
    public final int id;
    public final Object owner;

    public NoopHandler(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Object f(Object value) {
        return e4.n_2.a;
    }
}
