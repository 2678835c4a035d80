package app.start;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.openvision.come.R;
import com.openvision.come.services.HttpServerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command under Robolectric, its Android host (see README; not a test, surefire runs it only by name):
 * registers the splash clip with the host's media player, creates the admin service (the host does not start services
 * on its own), launches MainActivity, writes the Android log to the console and keeps the
 * app and its admin server on localhost up for -Dapp.run.seconds (default 60).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Uri clip = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.splash);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildService(HttpServerService.class).create();
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + Long.getLong("app.run.seconds", 60L) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
