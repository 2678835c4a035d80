package app.webclient;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/** Opens a content picker for the page's file input and hands the pick back to the page. */
public final class WebFileChooser {
    public final ActivityResultLauncher<String> launcher;
    public ValueCallback<Uri[]> pending;

    /** Registers the picker with the activity; must run before the activity starts. */
    public WebFileChooser(ComponentActivity activity) {
        this.launcher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), this::deliver);
    }

    public final boolean open(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A page that opens a second chooser before the first returned gets an empty answer for the first.
        deliver(null);
        this.pending = callback;
        String[] types = params != null ? params.getAcceptTypes() : null;
        this.launcher.launch(types != null && types.length > 0 && !types[0].isEmpty() ? types[0] : "*/*");
        return true;
    }

    private void deliver(Uri uri) {
        ValueCallback<Uri[]> callback = this.pending;
        this.pending = null;
        if (callback != null) {
            callback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        }
    }
}
