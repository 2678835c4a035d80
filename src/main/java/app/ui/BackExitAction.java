package app.ui;

import com.openvision.come.R;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Id 6: leaves the app on the second press. The first press shows a short message and keeps its
 * time (System.currentTimeMillis, a Long; null before any press) in state; a press within 2 s of
 * it finishes the activity.
 */
public final class BackExitAction implements r4.a_2 {
    public final Context context;
    public final int id;
    public final androidx.compose.runtime.MutableState state;

    public BackExitAction(int id, Context context, androidx.compose.runtime.MutableState state) {
        this.id = id;
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object a() {
        long now = System.currentTimeMillis();
        Long lastPress = (Long) this.state.getValue();
        if (lastPress != null && now - lastPress.longValue() < 2000) {
            ((Activity) this.context).finish();
        } else {
            Toast.makeText(this.context, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            this.state.setValue(Long.valueOf(now));
        }
        return e4.n_2.a;
    }
}
