/*
 * Plays a video into a transparent TextureView by drawing it through an EGL context that the view
 * creates itself. Three handlers share the view's state: the main thread for UI-side tasks, a
 * media thread for the MediaPlayer, and a GL thread that receives every surface callback and runs
 * renderFrameTask. initEgl builds the context on the calling thread and starts the frame loop
 * through scheduleFrame. release sets the flags and queues teardown on the media and GL threads,
 * and reportPlaybackError lets through only the first playback error.
 */
package app.bridge;

import actions.SplashAction;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import core.SplashCallbacks;
import core.SplashEventSink;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jobs.SurfaceAction;

import report.SplashReporter;

import text.MessageBuilder;

import timers.DelayedAction;

import ui.SplashConfig;
import ui.ViewCallback;

public final class SplashVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * A single-thread executor shared by every instance. It takes surface-texture cleanup when a
     * view's GL thread no longer accepts posts.
     */
    public static final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor(new ReleaseThreadFactory());
    public final SplashCallbacks callbacks;
    /**
     * Makes reportPlaybackError one-shot: the first error wins and later ones are dropped.
     */
    public final AtomicBoolean errorReported;
    public final SplashEventSink eventSink;
    public final long frameIntervalMs;
    /**
     * True while renderFrameTask is pending on glHandler, so scheduleFrame does not queue a second
     * copy.
     */
    public boolean frameScheduled;
    public final int frameRate;
    public final Handler glHandler;
    public final HandlerThread glThread;
    public final Handler mainHandler;
    public volatile boolean playStarted;
    public MediaPlayer player;
    public final SplashVideoRenderer videoRenderer;
    public final SplashReporter reporter;
    public final SplashVideoTask stopTask;
    public final Handler mediaHandler;
    public volatile long playStartUptimeMs;
    /**
     * Set by release. Once it is true, scheduleFrame and reportPlaybackError do nothing.
     */
    public volatile boolean released;
    public final SplashVideoTask renderFrameTask;
    public Surface surface;
    public boolean prepared;
    public boolean playbackCompleted;
    public final String logTag;
    public final DelayedAction timeoutTask;
    public final HandlerThread mediaThread;
    public final Uri videoUri;
    public SurfaceTexture surfaceTexture;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public final SplashConfig config;
    public EGLDisplay eglDisplay;
    public volatile boolean playing;
    /**
     * Uptime of the last drawn frame, which scheduleFrame uses to space frames. It starts at 0, so
     * the first scheduled frame gets no delay.
     */
    public long lastFrameUptimeMs;

    public SplashVideoView(Context context, Uri videoUri, SplashVideoConfig videoConfig, SplashCallbacks callbacks, SplashConfig config, SplashEventSink eventSink, SplashReporter reporter) {
        super(context);
        this.videoUri = videoUri;
        this.frameRate = 30;
        this.callbacks = callbacks;
        this.config = config;
        this.eventSink = eventSink;
        this.reporter = reporter;
        this.logTag = "SplashVideo";
        this.mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("SplashMedia");
        handlerThread.start();
        this.mediaThread = handlerThread;
        this.mediaHandler = new Handler(this.mediaThread.getLooper());
        HandlerThread handlerThread2 = new HandlerThread("SplashGL");
        handlerThread2.start();
        this.glThread = handlerThread2;
        this.glHandler = new Handler(this.glThread.getLooper());
        this.errorReported = new AtomicBoolean(false);
        long fps = this.frameRate;
        // With frameRate 30, integer division gives 1000 / 30 = 33 ms. The max keeps the interval
        // at 1 ms or more for rates above 1000.
        this.frameIntervalMs = Math.max(1L, 1000 / fps);
        // The EGL handles start at the NO_* sentinels, which releaseEgl and scheduleFrame test to
        // tell whether a context and surface exist.
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        // The renderer gets two VideoFrameCallback kinds: kind 0 posts a task to the GL thread,
        // and kind 1 restamps playStartUptimeMs.
        this.videoRenderer = new SplashVideoRenderer(videoConfig, new VideoFrameCallback(this, 0), new ViewCallback(this, 1), this.glHandler, new VideoFrameCallback(this, 1));
        this.renderFrameTask = new SplashVideoTask(this, 7);
        this.stopTask = new SplashVideoTask(this, 8);
        this.timeoutTask = new DelayedAction(11, this);
        // Marks the view's content as possibly transparent, so alpha drawn by the renderer shows
        // the views behind it.
        setOpaque(false);
        setSurfaceTextureListener(this);
        this.mediaHandler.post(new SplashAction(4, this, context));
    }

    /**
     * Rebuilds the EGL state for a new surface texture. Any previous state is torn down first;
     * then the display, an RGBA8888 ES2 config, a context and a window surface are created and
     * made current on the calling thread. A failing step throws IllegalStateException and leaves
     * the handles built so far in the fields, where the next releaseEgl destroys them.
     */
    public final void initEgl(SurfaceTexture surfaceTexture, int width, int height) {
        releaseEgl();
        this.surfaceTexture = surfaceTexture;
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        this.eglDisplay = display;
        if (!EGL14.eglInitialize(display, null, 0, null, 0)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // OpenGL ES 2 window surface with 8-bit RGBA channels.
        if (!EGL14.eglChooseConfig(this.eglDisplay, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT, EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new IllegalStateException("Check failed.");
        }
        EGLConfig eglConfig = configs[0];
        if (eglConfig == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Requests an OpenGL ES 2 context.
        EGLContext context = EGL14.eglCreateContext(this.eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        this.eglContext = context;
        if (context.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new IllegalStateException("eglCreateContext failed");
        }
        Surface surface = new Surface(surfaceTexture);
        this.surface = surface;
        EGLSurface windowSurface = EGL14.eglCreateWindowSurface(this.eglDisplay, eglConfig, surface, new int[]{EGL14.EGL_NONE}, 0);
        this.eglSurface = windowSurface;
        if (windowSurface.equals(EGL14.EGL_NO_SURFACE)) {
            throw new IllegalStateException("eglCreateWindowSurface failed");
        }
        // The context must be current on this thread before the renderer's surface callbacks below
        // run.
        if (!EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
        this.videoRenderer.onSurfaceCreated(null, null);
        this.videoRenderer.onSurfaceChanged(null, width, height);
        // Called last, because scheduleFrame returns early until eglSurface holds a real surface.
        scheduleFrame();
    }

    /**
     * what and extra are the MediaPlayer error codes, or -1 and 0 when startPlayback caught an
     * exception. Both the log line and the failure task posted to the main thread carry them.
     */
    public final void reportPlaybackError(int what, int extra, Throwable error) {
        // The released check comes first, so a torn-down view does not consume the one-shot flag.
        if (!this.released && this.errorReported.compareAndSet(false, true)) {
            Log.w(this.logTag, MessageBuilder.build(what, extra, "playback failed what=", " extra="), error);
            this.mainHandler.post(new PlaybackFailureTask(this, what, extra, 0));
        }
    }

    /**
     * A second call returns at once. The flags are set before anything is queued, so the frame
     * loop and the error path stop straight away. Pending timeout and stop tasks are then
     * cancelled, and teardown tasks are posted to the media and GL threads, where they run after
     * the work already queued there.
     */
    public final void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.playing = false;
        this.mainHandler.removeCallbacks(this.timeoutTask);
        this.mediaHandler.removeCallbacks(this.stopTask);
        this.mediaHandler.post(new SplashVideoTask(this, 0));
        this.glHandler.post(new SplashVideoTask(this, 4));
    }

    /**
     * Undoes initEgl. It cancels the pending frame, frees the renderer's video surface and
     * texture, then detaches and destroys the EGL surface and context and terminates the display.
     * The handles are reset to the NO_* sentinels, so a repeat call skips the EGL calls and
     * scheduleFrame stops.
     */
    public final void releaseEgl() {
        this.glHandler.removeCallbacks(this.renderFrameTask);
        this.frameScheduled = false;
        try {
            SplashVideoRenderer renderer = this.videoRenderer;
            renderer.frameAvailable = false;
            Surface rendererSurface = renderer.videoSurface;
            if (rendererSurface != null) {
                rendererSurface.release();
            }
            renderer.videoSurface = null;
            SurfaceTexture rendererTexture = renderer.videoTexture;
            // The frame listener is removed before the texture is released, so the texture stops
            // notifying the renderer.
            if (rendererTexture != null) {
                rendererTexture.setOnFrameAvailableListener(null);
            }
            SurfaceTexture textureToRelease = renderer.videoTexture;
            if (textureToRelease != null) {
                textureToRelease.release();
            }
            renderer.videoTexture = null;
        } catch (Throwable th) {
            g.a_2.r(th);
        }
        // Objects.equals: the EGL14 constants stay null where no native EGL sets them (Robolectric).
        if (!Objects.equals(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            // The context is unbound first, so the destroy calls below take effect at once instead
            // of waiting for the context to stop being current.
            EGL14.eglMakeCurrent(this.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (!Objects.equals(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
            }
            if (!Objects.equals(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            }
            EGL14.eglTerminate(this.eglDisplay);
        }
        Surface surface = this.surface;
        if (surface != null) {
            surface.release();
        }
        this.surface = null;
        this.surfaceTexture = null;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    /**
     * Queues renderFrameTask on the GL thread so frames stay frameIntervalMs apart. With 33 ms and
     * the last frame 10 ms ago the delay is 23 ms; 50 ms ago gives -17, which is clamped to 0 so
     * the task runs right away. Nothing is queued after release, while a frame is already pending,
     * or when there is no EGL surface.
     */
    public final void scheduleFrame() {
        if (this.released || this.frameScheduled) {
            return;
        }
        if (Objects.equals(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
            return;
        }
        this.frameScheduled = true;
        long delayMs = this.frameIntervalMs - (SystemClock.uptimeMillis() - this.lastFrameUptimeMs);
        if (delayMs < 0) {
            delayMs = 0;
        }
        this.glHandler.postDelayed(this.renderFrameTask, delayMs);
    }

    /**
     * Starts the player if it is not already playing. Only the first call that gets past start
     * records playStartUptimeMs and posts a task to the main thread; later calls only resume
     * playback. A null player or any exception from the player goes to reportPlaybackError as
     * what=-1, extra=0.
     */
    public final void startPlayback() {
        try {
            MediaPlayer mediaPlayer = this.player;
            if (mediaPlayer == null) {
                throw new IllegalStateException("Required value was null.");
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            if (this.playStarted) {
                return;
            }
            this.playStarted = true;
            this.playStartUptimeMs = SystemClock.uptimeMillis();
            this.mainHandler.post(new SplashVideoTask(this, 6));
        } catch (Exception e) {
            reportPlaybackError(-1, 0, e);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // TextureView calls its listener on the main thread; the work is forwarded to the GL
        // thread, which owns the EGL handles.
        this.glHandler.post(new SurfaceTextureTask(this, surfaceTexture, width, height, 0));
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        this.mediaHandler.post(new SplashVideoTask(this, 9));
        // Falls back to the shared executor when the GL thread no longer accepts work.
        if (!this.glHandler.post(new SplashAction(2, this, surfaceTexture))) {
            releaseExecutor.execute(new SurfaceAction(2, surfaceTexture));
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself. The texture
        // has been handed to the task posted above or to the fallback executor.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.glHandler.post(new SurfaceTextureTask(this, surfaceTexture, width, height, 1));
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
