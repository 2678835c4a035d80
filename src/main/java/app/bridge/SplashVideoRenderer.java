/*
 * Renders the splash clip with OpenGL ES 2. The player decodes into a SurfaceTexture bound to an
 * external texture, and onFrameAvailable signals each new frame. onDrawFrame then latches the
 * frame and draws a full-screen strip that samples colour and alpha from two areas of the same
 * frame. The vertex data is built once from the config, but the program, texture and videoSurface
 * exist only after onSurfaceCreated, so videoSurface is null until then. The first frame drawn
 * fires onFirstFrame and onPlayStarted once.
 */
package app.bridge;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.jvm.functions.Function0;

/**
 * Draws the player's frames from an external texture, colour from the config's colour region and
 * alpha from the red channel of its alpha region, premultiplied for the non-opaque TextureView.
 * Every method runs on the GL thread with the view's context current.
 */
public final class SplashVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    public final Handler glHandler;
    public final Function0 onFirstFrame;
    public final Function0 onFrameAvailable;
    public final Function0 onPlayStarted;
    /**
     * After the first draw, every draw repeats the last latched image, even when no new frame
     * came.
     */
    public boolean firstFrameDrawn;
    /**
     * Set by the view's task when a frame arrives and cleared when onDrawFrame latches it.
     */
    public boolean frameAvailable;
    public int program;
    /**
     * The SurfaceTexture's transform, refreshed with each latched frame and applied to both
     * texture coordinates in the vertex shader.
     */
    public final float[] texMatrix = new float[16];
    public int textureId;
    /** Triangle strip, per vertex: x, y, colour s, t, alpha s, t. */
    public final FloatBuffer vertices;
    public Surface videoSurface;
    public SurfaceTexture videoTexture;

    public SplashVideoRenderer(SplashVideoConfig config, Function0 onFrameAvailable, Function0 onFirstFrame, Handler glHandler, Function0 onPlayStarted) {
        this.onFrameAvailable = onFrameAvailable;
        this.onFirstFrame = onFirstFrame;
        this.glHandler = glHandler;
        this.onPlayStarted = onPlayStarted;
        AlphaVideoRegion color = config.colorRegion;
        AlphaVideoRegion alpha = config.alphaRegion;
        // Four vertices of six floats each.
        float[] data = new float[24];
        // Corners as (x, y) on screen with (u, v) in the frame, v growing downwards; the texture's t
        // grows upwards.
        float[] corners = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};
        for (int i = 0; i < 4; i++) {
            float u = corners[i * 4 + 2];
            float v = corners[i * 4 + 3];
            data[i * 6] = corners[i * 4];
            data[i * 6 + 1] = corners[i * 4 + 1];
            // Region values act as fractions of the frame. For a region with left 0, top 0.5,
            // width 1 and height 0.5, the bottom-left corner (v 1) gets s 0, t 1-(0.5+0.5)=0, and
            // the top-left corner (v 0) gets t 0.5.
            data[i * 6 + 2] = color.left + u * color.width;
            data[i * 6 + 3] = 1f - (color.top + v * color.height);
            data[i * 6 + 4] = alpha.left + u * alpha.width;
            data[i * 6 + 5] = 1f - (alpha.top + v * alpha.height);
        }
        // Direct and in native order, as client-side vertex arrays need: 24 floats times 4 bytes
        // is 96 bytes.
        this.vertices = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertices.put(data).position(0);
    }

    /**
     * Returns the compiled shader's handle; a failed compile throws with the driver's log, and
     * onSurfaceCreated does not catch it.
     */
    public static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        int program = GLES20.glCreateProgram();
        // Positions pass through unchanged; both texture coordinates go through uTex, since the
        // SurfaceTexture transform is in texture space.
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, "attribute vec2 aPos;attribute vec4 aColor;attribute vec4 aAlpha;uniform mat4 uTex;varying vec2 vColor;varying vec2 vAlpha;"
                + "void main(){gl_Position=vec4(aPos,0.0,1.0);vColor=(uTex*aColor).xy;vAlpha=(uTex*aAlpha).xy;}"));
        // Alpha is the red sample at the alpha coordinate, and the colour is multiplied by it. A
        // red of 0.5 over colour (1,0,0) gives (0.5,0,0,0.5), and a red of 0 gives transparent
        // black.
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, "#extension GL_OES_EGL_image_external : require\nprecision mediump float;uniform samplerExternalOES uFrame;"
                + "varying vec2 vColor;varying vec2 vAlpha;void main(){float a=texture2D(uFrame,vAlpha).r;gl_FragColor=vec4(texture2D(uFrame,vColor).rgb*a,a);}"));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("program: " + GLES20.glGetProgramInfoLog(program));
        }
        this.program = program;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        // External textures accept only linear or nearest filtering and clamp-to-edge wrapping;
        // clamping also stops samples at a region's border from wrapping to the frame's far side.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        SurfaceTexture texture = new SurfaceTexture(this.textureId);
        // Frame callbacks arrive on glHandler's thread instead of the decoder's.
        texture.setOnFrameAvailableListener(this, this.glHandler);
        this.videoTexture = texture;
        // The player draws into this Surface once SplashAction kind 3 hands it over.
        this.videoSurface = new Surface(texture);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Read once, so the skip test and the first-frame test below see the same value.
        boolean newFrame = this.frameAvailable;
        if (newFrame) {
            this.frameAvailable = false;
            // Latches the newest decoded frame; this must run on the thread whose GL context owns
            // the texture.
            this.videoTexture.updateTexImage();
            this.videoTexture.getTransformMatrix(this.texMatrix);
        }
        // Cleared to transparent on every call, so the view shows what lies beneath until a frame
        // is drawn.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Nothing to draw before the first frame: the view stays transparent.
        if (!this.firstFrameDrawn && !newFrame) {
            return;
        }
        int program = this.program;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uFrame"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTex"), 1, false, this.texMatrix, 0);
        String[] attributes = {"aPos", "aColor", "aAlpha"};
        for (int i = 0; i < 3; i++) {
            int location = GLES20.glGetAttribLocation(program, attributes[i]);
            // Each attribute reads 2 floats with a 24-byte stride; moving the buffer position
            // picks its offset: aPos at float 0, aColor at 2, aAlpha at 4.
            this.vertices.position(i * 2);
            GLES20.glEnableVertexAttribArray(location);
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 24, this.vertices);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Set only after a real draw, so both callbacks fire exactly once for this renderer.
        if (!this.firstFrameDrawn) {
            this.firstFrameDrawn = true;
            this.onFirstFrame.invoke();
            this.onPlayStarted.invoke();
        }
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only forwards the signal; the latch happens later in onDrawFrame on the GL thread.
        this.onFrameAvailable.invoke();
    }
}
