package A4;

import app.webscreen.WebScreenModel;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import kotlin.jvm.functions.Function3;

/** The chrome client's file chooser callback: hands the page's file input to the model's WebFileChooser. */
public final class s_2 implements Function3 {
    public final int id;
    public final WebScreenModel owner;

    public s_2(int id, WebScreenModel owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object view, Object callback, Object params) {
        return Boolean.valueOf(this.owner.webFileChooser.open((ValueCallback<Uri[]>) callback, (WebChromeClient.FileChooserParams) params));
    }
}
