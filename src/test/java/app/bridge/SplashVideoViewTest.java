/*
 * Tests SplashVideoView, which owns a GL thread and a media thread, each with its own looper, and
 * reports start, completion and failure through SplashCallbacks. Every callback, tracker event
 * name and report lands in one events list, so the tests check both what happened and in which
 * order. start builds a view and, when asked, hands it a surface texture, and drain then runs the
 * three loopers in turn. ShadowMediaPlayer plays no real media, so completion, errors and
 * unreadable clips are raised by hand.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Looper;

import com.openvision.come.R;

import core.SplashCallbacks;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ui.SplashConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashVideoViewTest {
    /**
     * Callbacks, tracker event names and reports, in arrival order.
     */
    final List<String> events = new ArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();
    final Uri uri = Uri.parse("android.resource://com.openvision.come/" + R.raw.splash);
    final SplashCallbacks callbacks = new SplashCallbacks() {
        public void onStarted() { events.add("started"); }
        public void onCompleted() { events.add("completed"); }
        public void onFailed(int what, int extra) { events.add("failed " + what + " " + extra); }
    };
    SplashVideoView view;

    /** The activity's construction; the view's surface then appears (Robolectric's software drawing never makes it). */
    void start(long timeoutMs, boolean surface) {
        // The last two lambdas record the tracker's event name and turn any duration report into
        // the word reported.
        view = new SplashVideoView(context, uri, new SplashVideoConfig(new AlphaVideoRegion(0f, 0f, 0.5f, 1f), new AlphaVideoRegion(0.5f, 0f, 0.5f, 1f)),
                callbacks, new SplashConfig(timeoutMs), name -> events.add(name), ms -> events.add("reported"));
        if (surface) {
            view.onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 32);
        }
        drain();
    }

    void start(int durationMs, long timeoutMs) {
        // Registers the clip's length for this data source so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        start(timeoutMs, true);
    }

    void drain() {
        // Three rounds, because work finished on one thread may post more work to another; a
        // single pass over the loopers could leave it queued.
        for (int i = 0; i < 3; i++) {
            shadowOf(view.glThread.getLooper()).idle();
            shadowOf(view.mediaThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The splash threads run on their own: drained first, none of their tasks reads the clock on both sides of the jump. */
    void advance(long ms) {
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        drain();
    }

    @Test
    public void playsDrawsAndCompletesOnce() {
        start(1000, 5000);
        // The started callback comes before the tracker's splash_video_started event and the
        // report.
        assertEquals(List.of("started", "splash_video_started", "reported"), events);
        view.videoRenderer.onFrameAvailable(view.videoRenderer.videoTexture);
        // Advancing 40 ms lets the GL thread draw the pending frame, which clears frameAvailable.
        advance(40);
        assertTrue(view.videoRenderer.firstFrameDrawn);
        assertFalse(view.videoRenderer.frameAvailable);
        advance(1000);
        shadowOf(view.player).invokeCompletionListener();
        // Going past the 5000 ms timeout after completion adds nothing more, so the view finishes
        // once.
        advance(5000);
        assertEquals("completed", events.get(3));
        assertEquals(4, events.size());
    }

    @Test
    public void errorsAndTimeoutFailOnce() {
        start(10000, 500);
        shadowOf(view.player).invokeErrorListener(1, 2);
        // A second error is ignored: only the first reaches the callback and the log.
        shadowOf(view.player).invokeErrorListener(3, 4);
        advance(1000);
        assertEquals("failed 1 2", events.get(3));
        assertEquals(4, events.size());
        assertEquals("playback failed what=1 extra=2", ShadowLog.getLogsForTag("SplashVideo").get(0).msg);

        events.clear();
        start(10000, 500);
        // With no callback from the player, the 500 ms timeout fails the splash with the code
        // shown and stops playback.
        advance(500);
        assertEquals("failed -110 0", events.get(3));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(view.player).getState());
    }

    @Test
    public void unreadableClipFails() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, uri), new IOException("bad clip"));
        start(500, true);
        // Failing to open the clip reports a failure with no started event.
        assertEquals(List.of("failed -1 0"), events);
    }

    @Test
    public void releaseStopsReportsAndFreesThreadsAndEgl() throws InterruptedException {
        start(10000, 500);
        SplashVideoView withEgl = view;
        // The first view got a surface and this one did not, so release is tried with and without
        // the GL side set up; the two starts made six events.
        start(500, false);
        assertEquals(6, events.size());
        for (SplashVideoView v : List.of(withEgl, view)) {
            v.release();
            // Neither this error report nor the timeout that would have fired within the next
            // second adds an event after release.
            v.reportPlaybackError(1, 2, null);
            v.glThread.join(2000);
            v.mediaThread.join(2000);
            assertFalse(v.glThread.isAlive() || v.mediaThread.isAlive());
            assertNull(v.player);
            assertEquals(EGL14.EGL_NO_DISPLAY, v.eglDisplay);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(6, events.size());
        assertNull(withEgl.videoRenderer.videoTexture);
    }
}
