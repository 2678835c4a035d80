package g;

import cafe.adriel.voyager.core.model.ScreenModel;
import cafe.adriel.voyager.core.model.ScreenModelKt;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/** Result helpers and the screen model's scope under their short names. */
public final class a_2 {
    public static Object r(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    public static void b0(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static CoroutineScope J(ScreenModel model) {
        return ScreenModelKt.getScreenModelScope(model);
    }
}
