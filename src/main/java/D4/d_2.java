package D4;

import android.util.Log;
import android.webkit.WebView;

/** Logs a view's state once it has been laid out, under the label of the snapshot that posted it. */
public final class d_2 implements Runnable {
    public final int id;
    public final String label;
    public final WebView view;

    public d_2(int id, WebView view, String label) {
        this.id = id;
        this.view = view;
        this.label = label;
    }

    @Override
    public final void run() {
        Log.i("webTrace", this.label + " posted url=" + this.view.getUrl() + " size=" + this.view.getWidth() + "x" + this.view.getHeight() + " shown=" + this.view.isShown() + " attached=" + this.view.isAttachedToWindow());
    }
}
