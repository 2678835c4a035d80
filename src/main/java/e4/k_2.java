package e4;

import kotlin.Result;

/** Result.exceptionOrNull on a boxed result. */
public final class k_2 {
    public static Throwable a(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
