package app.providers;

/** The domain switcher's limits: 15 the main-frame failures on a host before it switches, 16 the most switches per screen. */
public final class IntLambda implements r4.a_2 {
    public final int id;

    public IntLambda(int id) {
        this.id = id;
    }

    @Override
    public final Object a() {
        switch (this.id) {
            case 15:
                return 1;
            default:
                return 10;
        }
    }
}
