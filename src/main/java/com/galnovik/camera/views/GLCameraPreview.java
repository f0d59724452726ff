/*
 * Shows a live camera preview through OpenGL ES 2.0 filters, and turns the current frame into a
 * still that fades through a blur when the layout changes. The camera writes frames into a
 * SurfaceTexture bound to an external texture. onFrameAvailable marks the view dirty. onDrawFrame
 * holds the view's lock while it runs tasks queued by postToGlThread, latches the newest frame and
 * passes frameMode to renderFrame. renderFrame hands the camera texture to GLFilterRenderer and
 * draws it filtered as a full, square or 3 x 3 thumbnail layout, or reads pixels back into
 * captureBitmap and blurs them for 500 ms before settling on a preview mode. GLSurfaceView calls
 * onSurfaceCreated before onSurfaceChanged: the first builds the texture, SurfaceTexture and
 * coordinate buffers, and the second fills them from the camera's preview size, as restartPreview
 * does after a camera switch.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;

import com.galnovik.camera.gl.GLFilterRenderer;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.ConfigPrefs;
import com.galnovik.camera.util.ErrorLogger;
import com.galnovik.camera.util.ImageUtils;
import com.galnovik.camera.util.IntMath;
import com.galnovik.camera.util.TextureLoader;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer and frame listener. frameMode and lastFrameMode are read and written
 * only through synchronized methods, and onDrawFrame holds that same monitor for a whole draw.
 */
public class GLCameraPreview
        extends GLSurfaceView
        implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {

    /**
     * When true, capture modes 8 to 11 skip both the filtered redraw and the pixel read, so those
     * frames show only the clear colour.
     */
    public boolean suspended = false;
    /**
     * Public flag: the next draw in modes 0 to 3 calls hideScaleAnimImage once and clears it.
     */
    public boolean pendingAnimStart = false;
    /**
     * Still read back by glReadPixels in capture modes or on a capture request. Non-null means the
     * frame was already grabbed. The blur transition recycles it and sets it to null when it ends.
     */
    public Bitmap captureBitmap = null;
    /**
     * Holds one external texture name. The SurfaceTexture writes camera frames into element 0, and
     * every draw samples it.
     */
    int[] textureIds;
    GLFilterRenderer renderer;
    /**
     * Receives glReadPixels output as one 16-bit short per RGB 565 pixel, and is reallocated at
     * the captured size for each read.
     */
    ShortBuffer pixelBuffer;
    /**
     * Four x,y clip-space corners of a quad that fills the viewport. Every draw uses it, with a
     * texture buffer supplying the four matching coordinates.
     */
    FloatBuffer vertexBuffer;
    /**
     * Texture coordinates covering the whole camera image, filled by setupTexBuffer.
     */
    FloatBuffer fullTexBuffer;
    /**
     * Uncropped coordinates used by filter passes and blurred-texture draws. updateTexCoords
     * reverses the second coordinate for the front camera.
     */
    FloatBuffer gridTexBuffer;
    /**
     * Coordinates cropped to a centred band, used by the square preview and square captures.
     */
    FloatBuffer squareTexBuffer;
    PreviewActionListener imageViewAnimCallback;
    /**
     * Size of the drawn preview in pixels. previewHeight drops below the surface height when the
     * camera image is relatively wider than the surface.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Half of the surface height left over by a shortened preview, added to on-screen viewports
     * and reads so the preview sits centred. It is 0 when the preview fills the surface.
     */
    int yOffset = 0;
    /**
     * Mode stored by saveLastFrameMode, which enterCaptureMode calls just before switching to mode
     * 12.
     */
    int lastFrameMode = 2;
    /**
     * Filter in use, and also the tile slot 0 to 8 in grid capture modes. 4 is both the default
     * and the value forced while a saved filter waits in savedFilterIndex.
     */
    int filterTypeIndex = 4;
    private Context context;
    private FloatBuffer squareGridTexBuffer;
    private FloatBuffer rectTexBuffer;
    /**
     * Set when the camera delivers a frame. Cleared when onDrawFrame latches the frame with
     * updateTexImage.
     */
    private boolean frameAvailable = false;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Chooses the starting mode and filter in onSurfaceCreated.
     */
    private int currentPosition = 1;
    /**
     * Read together with frameMode on a capture request to choose the transition mode.
     */
    private int lastPosition = 1;
    /**
     * Consulted only when frameMode is 2 and lastPosition is 1: 1 selects mode 4 and 0 selects
     * mode 13.
     */
    private int swipeDirection;
    /**
     * Counts onSurfaceChanged calls since the last latched frame or the last enterCaptureMode.
     * Setup runs only while the count is at most 1.
     */
    private int sizeChangeCount = 0;
    /**
     * Selects the branch in renderFrame. After a camera failure it is -1, which matches no case,
     * so draws only clear the screen.
     */
    private int frameMode = 2;
    /**
     * Told whether a camera open succeeded. It is used without a null check, so it must be set
     * before the surface is sized or the camera is switched.
     */
    private PreviewStateCallback openCameraCallback;
    /**
     * Lets mode 12 recreate the renderer's texture only once per enterCaptureMode.
     */
    private boolean previewSizeSet = false;
    /**
     * Filter kept aside while filterTypeIndex is forced to 4. It is restored when a capture
     * request leaves mode 2 with lastPosition 0.
     */
    private int savedFilterIndex = 4;
    /**
     * Latest blurred copy of captureBitmap, rebuilt on every transition frame.
     */
    private Bitmap blurBitmap = null;
    /**
     * Set by requestCapture. The next draw grabs a frame, picks a transition and clears the flag.
     */
    private boolean captureRequested = false;
    /**
     * Start of the current blur transition. The time elapsed since then sets the blur radius and
     * decides when the transition ends.
     */
    private long lastSwitchTime = 0;
    private long now = 0;
    private long elapsed = 0;
    /**
     * Downscale factor applied before blurring, set in onSurfaceChanged.
     */
    private float blurScale = 1.0f;
    /**
     * Short and long preview edges for each camera. onSurfaceChanged zeroes the other camera's
     * record, so the two ratios differ until both cameras have been sized.
     */
    private int frontShortEdge = 0;
    private int frontLongEdge = 0;
    private double frontRatio = 0.0;
    private int backShortEdge = 0;
    private int backLongEdge = 0;
    private double backRatio = 0.0;
    /**
     * Short-to-long ratio of the camera now in use, set by restartPreview.
     */
    private double currentRatio = 0.0;
    /**
     * Stores the chosen filter under the key filterType.
     */
    private ConfigPrefs prefsStore;
    /**
     * Texture holding the latest blurred bitmap. The last transition frame draws it once more
     * after 500 ms.
     */
    private int bitmapTexture;
    /**
     * Work posted to run on the GL thread at the start of the next draw. It is guarded by its own
     * monitor.
     */
    private final Queue<Runnable> taskQueue;

    /**
     * Requests a GLES 2 context and an RGB 565 config with a 16-bit depth buffer and no alpha or
     * stencil, which matches the 5_6_5 format used for pixel reads. Both EGL settings must come
     * before setRenderer, which starts the render thread. In when-dirty mode a frame is drawn only
     * after requestRender, which onFrameAvailable calls for each camera frame.
     */
    public GLCameraPreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setEGLContextClientVersion(2);
        setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        renderer = new GLFilterRenderer(context);
        prefsStore = ConfigPrefs.getInstance(context);
        taskQueue = new LinkedList<>();
    }

    /**
     * Multiplies by the display density, so 10 dp at density 3 gives 30 px. Callers round the
     * result.
     */
    private float dpToPx(float dp) {
        return dp * this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws sentBitmap shrunk by scale into a new ARGB 8888 bitmap with bitmap filtering, then
     * blurs that copy in place with the given radius. A 1080 x 1440 frame at scale 12 is therefore
     * blurred at 90 x 120. Returns the new bitmap.
     */
    private Bitmap blurBitmap(Bitmap sentBitmap, float scale, int radius) {

        int width = (int) (sentBitmap.getWidth() / scale);
        int height = (int) (sentBitmap.getHeight() / scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1.0f / scale, 1.0f / scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0.0f, 0.0f, paint);

        ImageUtils.GeakStackBlur(bitmap, radius);

        return bitmap;
    }

    /**
     * Writes the quad for the given camera into vertexBuffer and rewinds it. Every write starts at
     * position 0 because every write rewinds; a put from any other position would overrun the
     * 8-float buffer. The front-camera quad swaps the top and bottom corners of the back-camera
     * quad.
     */
    private void updateVertices(int cameraId) {
        // Nexus 6 always takes the back-camera quad, whatever camera is passed. Any id other than
        // front or back leaves the buffer as it was.
        if ("Nexus 6".equals(Build.MODEL)) {
            vertexBuffer.put(new float[]{1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f});
            ((Buffer) vertexBuffer).position(0);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            vertexBuffer.put(new float[]{1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f});
            ((Buffer) vertexBuffer).position(0);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            vertexBuffer.put(new float[]{1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0f});
            ((Buffer) vertexBuffer).position(0);
        }
    }

    /**
     * Fills gridTexBuffer with the full range, and squareTexBuffer with a centred band of width
     * ratio in the second coordinate. With ratio 0.75, v is 0.125 and the band runs from 0.125 to
     * 0.875. The front camera reverses the second coordinate in both buffers.
     */
    private void updateTexCoords(int cameraId, double ratio) {
        if ("Nexus 6".equals(Build.MODEL)) {
            gridTexBuffer.put(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f});
            ((Buffer) gridTexBuffer).position(0);

            float v = (1.0f - (float) ratio) / 2.0f;
            squareTexBuffer.put(new float[]{1, v, 0, v, 1, 1 - v, 0, 1 - v});
            ((Buffer) squareTexBuffer).position(0);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            gridTexBuffer.put(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f});
            ((Buffer) gridTexBuffer).position(0);

            float v = (1.0f - (float) ratio) / 2.0f;
            squareTexBuffer.put(new float[]{1, v, 0, v, 1, 1 - v, 0, 1 - v});
            ((Buffer) squareTexBuffer).position(0);
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            gridTexBuffer.put(new float[]{1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f});
            ((Buffer) gridTexBuffer).position(0);

            float v = (1.0f - (float) ratio) / 2.0f;
            squareTexBuffer.put(new float[]{1, 1 - v, 0, 1 - v, 1, v, 0, v});
            ((Buffer) squareTexBuffer).position(0);
        }
    }

    /**
     * Draws one frame for the given mode. Preview branches pass the camera texture to
     * drawToFramebuffer at full preview size, then draw through applyFilter into a viewport
     * shifted by yOffset. Capture branches 8 to 11 draw the same way and read the result into
     * captureBitmap once. Branches 4, 5 and 13 show the blurred capture. After the switch, a
     * pending capture request is served whatever the mode.
     */
    private void renderFrame(int frameMode) {
        switch (frameMode) {
            case 0: // grid of filter thumbnails

                dispatchPendingAnim();
                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                // The grid copies the camera image with rectTexBuffer, cropped for the 100 x 133
                // dp tiles, and then each tile draws that copy through its own filter i.
                renderer.drawToFramebuffer(textureIds[0], vertexBuffer, rectTexBuffer);

                // Lays out the nine filters as a 3 x 3 grid of 100 x 133 dp tiles, 10 dp apart and
                // centred in the preview. At density 3 with a 1080 x 1440 preview, tiles are 300 x
                // 400, the interval is 30, borderLeft is 60 and borderBottom is 90. i 0 has dx 0
                // and dy 2, giving x 60 and y 950, the top-left tile, because GL viewports count y
                // from the bottom.
                for (int i = 0; i < 9; i++) {

                    int interval = Math.round(dpToPx(10));
                    int thumbWidth = Math.round(dpToPx(100));
                    int thumbHeight = Math.round(dpToPx(133.33333f));
                    int borderLeft = Math.round((previewWidth - thumbWidth * 3 - interval * 2) / 2f);
                    int borderBottom = Math.round((previewHeight - thumbHeight * 3 - interval * 2) / 2f);
                    int dx = i % 3;
                    // Reverses the row so indices 0 to 2 sit in the top row: i 7 gives dy 0, the
                    // bottom row.
                    int dy = 2 - (int) Math.floor(i / 3f);
                    int x = borderLeft + dx * (thumbWidth + interval);
                    int y = borderBottom + dy * (thumbHeight + interval);

                    GLES20.glViewport(x, y + yOffset, thumbWidth, thumbHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, i, true);
                }

                break;
            case 1: // grid of square filter thumbnails

                dispatchPendingAnim();
                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                // Same as mode 0 but with square 100 dp tiles and the squareGridTexBuffer crop. At
                // density 3 with a 1440-high preview, borderBottom is 240.
                renderer.drawToFramebuffer(textureIds[0], vertexBuffer, squareGridTexBuffer);

                for (int i = 0; i < 9; i++) {

                    int interval = Math.round(dpToPx(10));
                    int thumbWidth = Math.round(dpToPx(100));
                    int thumbHeight = Math.round(dpToPx(100));
                    int borderLeft = Math.round((previewWidth - thumbWidth * 3 - interval * 2) / 2f);
                    int borderBottom = Math.round((previewHeight - thumbHeight * 3 - interval * 2) / 2f);
                    int dx = i % 3;
                    int dy = 2 - (int) Math.floor(i / 3f);
                    int x = borderLeft + dx * (thumbWidth + interval);
                    int y = borderBottom + dy * (thumbHeight + interval);

                    GLES20.glViewport(x, y + yOffset, thumbWidth, thumbHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, i, true);
                }

                break;
            case 2: // full screen preview

                dispatchPendingAnim();
                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                // Draws the chosen filter over the whole preview, offset by yOffset so it sits
                // centred on the surface.
                renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, true);

                break;
            case 3: // square preview

                dispatchPendingAnim();

                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                // Square viewport previewWidth on a side, centred in the preview: a 1080 x 1440
                // preview puts it at y 180 plus yOffset.
                GLES20.glViewport(0, (previewHeight - previewWidth) / 2 + yOffset, previewWidth, previewWidth);
                renderer.applyFilter(vertexBuffer, squareTexBuffer, filterTypeIndex, true);

                break;
            case 4: { // blurred transition, then square preview

                // elapsed drives a 500 ms transition. The radius input grows up to 150 ms, is
                // fixed at 8 until 350 ms, and then shrinks. k is elapsed / 25 + 1, so 100 ms
                // gives k 5 and 400 ms gives 22 - 17 = 5, each passed to IntMath.clamp with bounds
                // 3 and 8.
                now = System.currentTimeMillis();
                elapsed = now - lastSwitchTime;

                if (elapsed < 500) {
                    // Without a captured bitmap nothing is drawn during the transition, so those
                    // frames show only the clear colour.
                    if (captureBitmap != null) {

                        int k = (int) elapsed / 25 + 1;
                        if (elapsed < 150) {
                            int smallRadius = IntMath.clamp(k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 350) {
                            int smallRadius = 8;
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 500) {
                            int smallRadius = IntMath.clamp(22 - k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        }

                        // Each transition frame loads a new texture from the fresh blurred bitmap
                        // and draws it across the full preview.
                        bitmapTexture = TextureLoader.loadTexture(blurBitmap);
                        GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                        renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);
                    }
                } else {

                    // Once 500 ms have passed, the last blurred texture is drawn one more time,
                    // the mode moves to 3, and both bitmaps are recycled, so the next frame is a
                    // live square preview.
                    GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                    renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);

                    setFrameMode(3);

                    if (captureBitmap != null) {
                        captureBitmap.recycle();
                        captureBitmap = null;
                    }

                    if (blurBitmap != null) {
                        blurBitmap.recycle();
                        blurBitmap = null;
                    }
                }

                break;
            }
            case 5: { // blurred transition, then full screen preview

                // Same timeline as mode 4, but it ends in mode 2.
                now = System.currentTimeMillis();
                elapsed = now - lastSwitchTime;

                if (elapsed < 500) {
                    if (captureBitmap != null) {

                        int k = (int) elapsed / 25 + 1;
                        if (elapsed < 150) {
                            int smallRadius = IntMath.clamp(k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 350) {
                            int smallRadius = 8;
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 500) {
                            int smallRadius = IntMath.clamp(22 - k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        }

                        bitmapTexture = TextureLoader.loadTexture(blurBitmap);
                        GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                        renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);
                    }
                } else {

                    GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                    renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);

                    setFrameMode(2);

                    if (captureBitmap != null) {
                        captureBitmap.recycle();
                        captureBitmap = null;
                    }

                    if (blurBitmap != null) {
                        blurBitmap.recycle();
                        blurBitmap = null;
                    }
                }

                break;
            }
            case 13: { // blurred transition, then full screen preview

                // Same timeline and end mode as mode 5. The capture request picks 13 or 5
                // depending on the state it starts from.
                now = System.currentTimeMillis();
                elapsed = now - lastSwitchTime;

                if (elapsed < 500) {
                    if (captureBitmap != null) {

                        int k = (int) elapsed / 25 + 1;
                        if (elapsed < 150) {
                            int smallRadius = IntMath.clamp(k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 350) {
                            int smallRadius = 8;
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        } else if (elapsed < 500) {
                            int smallRadius = IntMath.clamp(22 - k, 3, 8);
                            blurBitmap = blurBitmap(captureBitmap, blurScale, smallRadius);
                        }

                        bitmapTexture = TextureLoader.loadTexture(blurBitmap);
                        GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                        renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);
                    }
                } else {

                    GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                    renderer.drawTexture(bitmapTexture, vertexBuffer, gridTexBuffer, 4);

                    setFrameMode(2);

                    if (captureBitmap != null) {
                        captureBitmap.recycle();
                        captureBitmap = null;
                    }

                    if (blurBitmap != null) {
                        blurBitmap.recycle();
                        blurBitmap = null;
                    }
                }

                break;
            }
            case 12: // entering capture mode
                // Recreates the renderer texture at preview size only when the two cameras' ratios
                // differ, and only once per enterCaptureMode, because previewSizeSet stays true
                // until that method clears it. Nothing is drawn, so the screen stays cleared.
                if (frontRatio != backRatio) {
                    if (!previewSizeSet) {
                        renderer.recreateTexture(previewWidth, previewHeight);
                        previewSizeSet = true;
                    }
                }
                break;
            case 8: // capture full screen frame

                // Draws as mode 2 while not suspended.
                if (!suspended) {
                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, true);
                }

                // A frame is grabbed only once. Later frames keep captureBitmap, and the scale
                // animation fires only for the read frame. glReadPixels returns the bottom row first.
                if (captureBitmap == null && !suspended) {

                    // One short per pixel: a 1080 x 1440 preview needs 1,555,200 shorts.
                    pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
                    ((Buffer) pixelBuffer).position(0);
                    // Reads at yOffset, where the preview was drawn, in the 565 format of the
                    // chosen EGL config.
                    GLES20.glReadPixels(0, 0 + yOffset, previewWidth, previewHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
                    captureBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
                    captureBitmap.copyPixelsFromBuffer(pixelBuffer);
                    if (imageViewAnimCallback != null) {
                        imageViewAnimCallback.startModeChangeScaleAnim();
                    }
                }

                break;
            case 9: // capture from grid

                // Shows only the tile of filterTypeIndex, at its grid position, with the same
                // layout as mode 0.
                if (!suspended) {
                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    int interval = Math.round(dpToPx(10));
                    int thumbWidth = Math.round(dpToPx(100));
                    int thumbHeight = Math.round(dpToPx(133.33333f));
                    int borderLeft = Math.round((previewWidth - thumbWidth * 3 - interval * 2) / 2f);
                    int borderBottom = Math.round((previewHeight - thumbHeight * 3 - interval * 2) / 2f);
                    int dx = filterTypeIndex % 3;
                    int dy = 2 - (int) Math.floor(filterTypeIndex / 3f);
                    int x = borderLeft + dx * (thumbWidth + interval);
                    int y = borderBottom + dy * (thumbHeight + interval);

                    GLES20.glViewport(x, y + yOffset, thumbWidth, thumbHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, true);
                }

                if (captureBitmap == null && !suspended) {

                    // The still comes from a separate full-size pass, with applyFilter's last
                    // argument false, read at the origin without yOffset. Framebuffer 0 is then
                    // bound so later drawing goes to the default framebuffer.
                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, false);

                    pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
                    ((Buffer) pixelBuffer).position(0);
                    GLES20.glReadPixels(0, 0, previewWidth, previewHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    captureBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
                    captureBitmap.copyPixelsFromBuffer(pixelBuffer);
                    if (imageViewAnimCallback != null) {
                        imageViewAnimCallback.startModeChangeScaleAnim();
                    }
                }

                break;
            case 10: // capture from square grid

                // Shows the square tile of filterTypeIndex with squareTexBuffer, using the square
                // grid layout of mode 1.
                if (!suspended) {
                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    int interval = Math.round(dpToPx(10));
                    int thumbWidth = Math.round(dpToPx(100));
                    int thumbHeight = Math.round(dpToPx(100));
                    int borderLeft = Math.round((previewWidth - thumbWidth * 3 - interval * 2) / 2f);
                    int borderBottom = Math.round((previewHeight - thumbHeight * 3 - interval * 2) / 2f);
                    int dx = filterTypeIndex % 3;
                    int dy = 2 - (int) Math.floor(filterTypeIndex / 3f);
                    int x = borderLeft + dx * (thumbWidth + interval);
                    int y = borderBottom + dy * (thumbHeight + interval);

                    GLES20.glViewport(x, y + yOffset, thumbWidth, thumbHeight);
                    renderer.applyFilter(vertexBuffer, squareTexBuffer, filterTypeIndex, true);
                }

                if (captureBitmap == null && !suspended) {

                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, false);

                    // Reads a previewWidth square centred vertically in the preview, starting at
                    // (previewHeight - previewWidth) / 2 with no yOffset: a 1080 x 1440 preview is
                    // read from row 180.
                    pixelBuffer = ShortBuffer.allocate(previewWidth * previewWidth);
                    ((Buffer) pixelBuffer).position(0);
                    GLES20.glReadPixels(0, (previewHeight - previewWidth) / 2, previewWidth, previewWidth, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    captureBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.RGB_565);
                    captureBitmap.copyPixelsFromBuffer(pixelBuffer);
                    if (imageViewAnimCallback != null) {
                        imageViewAnimCallback.startModeChangeScaleAnim();
                    }
                }

                break;
            case 11: // capture square frame

                // Draws as mode 3 while not suspended.
                if (!suspended) {
                    GLES20.glViewport(0, 0, previewWidth, previewHeight);
                    renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                    GLES20.glViewport(0, (previewHeight - previewWidth) / 2 + yOffset, previewWidth, previewWidth);
                    renderer.applyFilter(vertexBuffer, squareTexBuffer, filterTypeIndex, true);
                }

                if (captureBitmap == null && !suspended) {
                    pixelBuffer = ShortBuffer.allocate(previewWidth * previewWidth);
                    ((Buffer) pixelBuffer).position(0);
                    // Reads back exactly the square viewport just drawn, yOffset included.
                    GLES20.glReadPixels(0, (previewHeight - previewWidth) / 2 + yOffset, previewWidth, previewWidth, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
                    captureBitmap = Bitmap.createBitmap(previewWidth, previewWidth, Bitmap.Config.RGB_565);
                    captureBitmap.copyPixelsFromBuffer(pixelBuffer);
                    if (imageViewAnimCallback != null) {
                        imageViewAnimCallback.startModeChangeScaleAnim();
                    }
                }

                break;
        }

        // Served after the mode's own draw in the same frame. In mode 3 the full preview is drawn
        // over the square, so the still read below covers the whole preview. A bitmap that a
        // capture mode already filled is kept.
        if (captureRequested) {

            if (this.frameMode == 3) {
                GLES20.glViewport(0, 0, previewWidth, previewHeight);
                renderer.drawToFramebuffer(textureIds[0], vertexBuffer, fullTexBuffer);

                GLES20.glViewport(0, 0 + yOffset, previewWidth, previewHeight);
                renderer.applyFilter(vertexBuffer, gridTexBuffer, filterTypeIndex, true);
            }

            if (captureBitmap == null) {

                pixelBuffer = ShortBuffer.allocate(previewWidth * previewHeight);
                ((Buffer) pixelBuffer).position(0);
                GLES20.glReadPixels(0, 0 + yOffset, previewWidth, previewHeight, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
                captureBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
                captureBitmap.copyPixelsFromBuffer(pixelBuffer);
            }

            // Picks the transition from the current mode and lastPosition. Mode 2 at position 0
            // goes to 13 and restores savedFilterIndex. Mode 2 at position 1 goes to 4 for swipe
            // 1, or to 13 for swipe 0 while saving the filter and forcing 4. Mode 3 at position 2
            // goes to 5. Any other pairing keeps the mode but still restarts the clock.
            if (this.frameMode == 2 && lastPosition == 0) {
                setFrameMode(13);
                filterTypeIndex = savedFilterIndex;
            } else if (this.frameMode == 2 && lastPosition == 1) {
                if (swipeDirection == 1) {
                    setFrameMode(4);
                } else if (swipeDirection == 0) {
                    setFrameMode(13);
                    savedFilterIndex = filterTypeIndex;
                    filterTypeIndex = 4;

                }
            } else if (this.frameMode == 3 && lastPosition == 2) {
                setFrameMode(5);
            }
            // Starts the 500 ms clock read by modes 4, 5 and 13. Clearing the request makes the
            // capture happen once.
            lastSwitchTime = System.currentTimeMillis();
            captureRequested = false;
        }
    }

    /**
     * Creates the single texture the camera stream targets. onSurfaceCreated calls it before
     * wrapping the texture in a SurfaceTexture.
     */
    private void createTexture() {

        // SurfaceTexture camera frames need a GL_TEXTURE_EXTERNAL_OES texture, which accepts only
        // clamp-to-edge wrapping.
        textureIds = new int[]{TextureLoader.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)};
    }

    /**
     * The flag is cleared even when no callback is set, so in that case the request is dropped.
     */
    private void dispatchPendingAnim() {
        if (pendingAnimStart) {
            if (imageViewAnimCallback != null) {
                imageViewAnimCallback.hideScaleAnimImage();
            }
            pendingAnimStart = false;
        }
    }

    /**
     * After this, surfaceTexture stays null until onSurfaceCreated builds a new one.
     */
    private synchronized void releaseCamera() {
        // Holds the view's lock, as a draw does, and clears the flag before the texture is
        // released, so a draw does not latch from it. The camera is stopped, not released.
        frameAvailable = false;

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (CameraManager.getCamera() != null) {
            CameraManager.getCamera().stopPreview();
        }
    }

    /**
     * Fills the three buffers used when the camera image is first drawn, from the short-to-long
     * ratio. fullTexBuffer covers the whole image. squareGridTexBuffer keeps a centred band of
     * width ratio in the first coordinate, and rectTexBuffer one of width ratio * 4/3. With ratio
     * 0.5625, v is 0.21875 and w is 0.125. With ratio 0.75, w is 0 and the rect band is the full
     * range.
     */
    private void setupTexBuffer(double ratio) {
        // Screen y drives the first texture coordinate and screen x the second, so the image is
        // drawn with its axes swapped.
        fullTexBuffer.put(new float[]{1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        ((Buffer) fullTexBuffer).position(0);

        float v = (1.0f - (float) ratio) / 2.0f;
        squareGridTexBuffer.put(new float[]{1 - v, 0, 1 - v, 1, v, 0, v, 1});
        ((Buffer) squareGridTexBuffer).position(0);

        float w = (1.0f - (float) ratio * 4.0f / 3.0f) / 2.0f;
        rectTexBuffer.put(new float[]{1 - w, 0, 1 - w, 1, w, 0, w, 1});
        ((Buffer) rectTexBuffer).position(0);
    }

    /**
     * Attaches surfaceTexture to the camera returned by CameraManager.openCamera so frames reach
     * the external texture. Only an IOException is reported, as a failed mode change with 0;
     * success is not reported here.
     */
    public void bindPreviewTexture() {
        try {
            CameraManager.openCamera(context).setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            openCameraCallback.onModeChanged(false, 0);
            e.printStackTrace();
        }
    }

    /**
     * Queues work for onDrawFrame, which drains the queue on the GL thread before latching the
     * next frame. It does not call requestRender, so the task waits for the next draw.
     */
    protected void postToGlThread(Runnable task) {
        synchronized (this.taskQueue) {
            this.taskQueue.add(task);
        }
    }

    /**
     * Holds the view's lock, so it cannot run in the middle of a draw.
     */
    public synchronized void saveLastFrameMode() {
        this.lastFrameMode = this.frameMode;
    }

    /**
     * Only sets the flag. The still is taken on the GL thread at the end of the next renderFrame,
     * and until then the flag reads true.
     */
    public void requestCapture() {
        this.captureRequested = true;
    }

    public boolean isCaptureRequested() {
        return this.captureRequested;
    }

    /**
     * Posts only into an empty queue: calls made before the next draw drains the queue add at most
     * one task, and none if other work is already waiting.
     */
    public void queueCameraStart() {
        if (this.taskQueue.isEmpty()) {
            postToGlThread(new GLFrameCaptureTask(this));
        }
    }

    /**
     * Stops the current preview and asks CameraManager.switchCamera for the next camera. On
     * failure it reports false and returns before any state changes. On success it reports,
     * rebinds the SurfaceTexture, records the new camera's edges and ratio, updates the layout,
     * refills all coordinate buffers and restarts the preview.
     */
    public void restartPreview() {
        Camera camera = CameraManager.getCamera();
        if (camera != null) {
            camera.stopPreview();
        }
        Camera newCamera;
        try {
            newCamera = CameraManager.switchCamera();
        } catch (Exception e) {
            this.openCameraCallback.onModeChanged(false, 0);
            return;
        }
        this.openCameraCallback.onModeChanged(true, 0);
        this.openCameraCallback.onReady();


        bindPreviewTexture();
        Camera.Parameters parameters = newCamera.getParameters();
        int[] previewSize = CameraManager.getPreviewSize();
        int shortEdge = Math.min(previewSize[0], previewSize[1]);
        int longEdge = Math.max(previewSize[0], previewSize[1]);
        // Passes the long edge as width and the short edge as height, the same order
        // onSurfaceChanged uses.
        parameters.setPreviewSize(longEdge, shortEdge);


        // Only the active camera's record is updated, so the other camera keeps its last values
        // and currentRatio follows the camera now in use.
        if (CameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.frontShortEdge = shortEdge;
            this.frontLongEdge = longEdge;
            this.frontRatio = (double) this.frontShortEdge / this.frontLongEdge;
            this.currentRatio = this.frontRatio;
        } else if (CameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            this.backShortEdge = shortEdge;
            this.backLongEdge = longEdge;
            this.backRatio = (double) this.backShortEdge / this.backLongEdge;
            this.currentRatio = this.backRatio;
        }

        // Layout is recomputed only when the two recorded ratios differ. In the first branch
        // previewWidth stays unchanged. Example: a 1080 x 1920 surface with camera edges 960 x 1280
        // gives previewHeight 1440 and yOffset 240.
        if (this.backRatio != this.frontRatio) {
            double d = (double) this.surfaceWidth / this.surfaceHeight;
            if (this.currentRatio > d) {
                this.previewHeight = (this.surfaceWidth * longEdge / shortEdge);
                this.yOffset = ((this.surfaceHeight - this.previewHeight) / 2);
            } else {
                this.previewWidth = this.surfaceWidth;
                this.previewHeight = this.surfaceHeight;
                this.yOffset = 0;
            }
        }

        // The buffers are refilled after the layout so they match currentRatio, and the parameters
        // are applied before the preview restarts.
        setupTexBuffer(this.currentRatio);
        updateVertices(CameraManager.cameraId);
        updateTexCoords(CameraManager.cameraId, this.currentRatio);
        newCamera.setParameters(parameters);
        if (newCamera != null) {
            newCamera.startPreview();
        }
    }

    /**
     * Does nothing in mode 12. Otherwise it clears sizeChangeCount so the next onSurfaceChanged
     * reruns setup, clears previewSizeSet for mode 12's one-time texture rebuild, stores the
     * current mode as lastFrameMode, and queues a GLFrameCaptureTask for the next draw.
     */
    public void enterCaptureMode() {
        if (getFrameMode() != 12) {
            this.sizeChangeCount = 0;
            this.previewSizeSet = false;
            saveLastFrameMode();
            setFrameMode(12);
            queueCameraStart();
        }
    }

    public int getFilterTypeIndex() {
        return filterTypeIndex;
    }

    /**
     * Synchronized, so a caller waits for any draw in progress to finish.
     */
    public synchronized int getFrameMode() {
        return this.frameMode;
    }

    /**
     * Can be less than the surface height; yOffset then centres the preview.
     */
    public int getGLPreviewHeight() {
        return this.previewHeight;
    }

    public int getGLPreviewWidth() {
        return this.previewWidth;
    }

    public synchronized int getLastFrameMode() {
        return this.lastFrameMode;
    }

    /**
     * Holds the view's lock for the whole draw, so onFrameAvailable, releaseCamera and the
     * synchronized mode methods wait for it. Queued tasks run first, then the newest camera frame
     * is latched, then renderFrame draws with whatever frameMode the tasks left.
     */
    @Override
    public void onDrawFrame(GL10 unused) {
        synchronized (this) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            synchronized (taskQueue) {
                // The loop checks the queue again after each task, so a task posted by another
                // task runs in the same draw.
                while (!taskQueue.isEmpty()) {
                    taskQueue.poll().run();
                }
            }

            synchronized (this) {

                // updateTexImage must run on the thread that owns the GL context, which is why the
                // frame is latched here rather than in onFrameAvailable. Latching also resets
                // sizeChangeCount, so the next onSurfaceChanged runs setup again.
                if (frameAvailable) {
                    sizeChangeCount = 0;
                    surfaceTexture.updateTexImage();
                    frameAvailable = false;
                }
            }

            renderFrame(this.frameMode);
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // The flag is set under the view's lock, so a draw already running finishes first, and the
        // draw requested here sees the flag.
        requestRender();
        frameAvailable = true;
    }

    @Override
    public void onPause() {
        // Releases the camera texture before super.onPause pauses rendering. The flag is cleared
        // again afterwards in case a frame arrived in between.
        releaseCamera();
        super.onPause();
        this.frameAvailable = false;
    }

    @Override
    public void onResume() {
        // Starts with no pending frame, so the first draw after resuming does not latch from a
        // stale flag.
        super.onResume();
        this.frameAvailable = false;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs the camera setup only on the first call since sizeChangeCount was last reset; later
        // calls do nothing, not even set the viewport. A failure to open or attach the camera
        // reports false, sets mode -1 and returns before the preview size is read.
        ErrorLogger.error("GLCameraPreview", "onSurfaceChanged");

        sizeChangeCount++;
        if (sizeChangeCount <= 1) {

            GLES20.glViewport(0, 0, width, height);
            previewWidth = width;
            previewHeight = height;
            yOffset = 0;
            surfaceWidth = width;
            surfaceHeight = height;
            // previewWidth / 90 is integer division done before widening to float, so 1080 gives
            // 12 and the blurred bitmap is 90 pixels wide.
            blurScale = this.previewWidth / 90;

            ErrorLogger.error("GLCameraPreview", "Width =" + width);
            ErrorLogger.error("GLCameraPreview", "Height =" + height);

            Camera camera;
            try {
                camera = CameraManager.openCamera(context);
            } catch (Exception e) {
                openCameraCallback.onModeChanged(false, 0);
                setFrameMode(-1);
                e.printStackTrace();
                return;
            }
            openCameraCallback.onModeChanged(true, 0);

            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                openCameraCallback.onModeChanged(false, 0);
                setFrameMode(-1);
                e.printStackTrace();
                return;
            }

            Camera.Parameters parameters = camera.getParameters();
            int[] bestPreivewSize = CameraManager.getPreviewSize();
            int bestPreviewWidth = Math.min(bestPreivewSize[0], bestPreivewSize[1]);
            int bestPreviewHeight = Math.max(bestPreivewSize[0], bestPreivewSize[1]);
            double ratio = bestPreviewWidth / (double)bestPreviewHeight;

            ErrorLogger.error("GLCameraPreview", "bestPreviewSize Width =" + bestPreviewWidth);
            ErrorLogger.error("GLCameraPreview", "bestPreviewSize Height =" + bestPreviewHeight);

            // Records this camera's edges and zeroes the other camera's, so the two ratios differ
            // until restartPreview records the other camera.
            if (CameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontShortEdge = bestPreviewWidth;
                frontLongEdge = bestPreviewHeight;
                frontRatio = ratio;
                backShortEdge = 0;
                backLongEdge = 0;
                backRatio = 0;
            } else if (CameraManager.cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backShortEdge = bestPreviewWidth;
                backLongEdge = bestPreviewHeight;
                backRatio = ratio;
                frontShortEdge = 0;
                frontLongEdge = 0;
                frontRatio = 0;
            }

            // When the camera image is relatively wider than the surface, the preview is shortened
            // and centred while previewWidth stays the surface width. A 1080 x 2160 surface with a
            // 1080 x 1920 camera size compares 0.5625 with 0.5, giving previewHeight 1920 and
            // yOffset 120. Otherwise the preview fills the surface.
            if (ratio > (double) width/height) {
                previewHeight = width * bestPreviewHeight / bestPreviewWidth;
                yOffset = (height - previewHeight) / 2;
            }

            // The framebuffer is sized to the final preview, the same size as the full-preview
            // viewports used when the camera image is first drawn.
            renderer.createFramebuffer(previewWidth, previewHeight);
            setupTexBuffer(ratio);

            int cameraId = CameraManager.cameraId;
            updateTexCoords(cameraId, ratio);
            updateVertices(cameraId);

            // Long edge as width. JPEG quality 95 applies to pictures the camera encodes itself.
            parameters.setPreviewSize(bestPreviewHeight, bestPreviewWidth);
            parameters.setJpegQuality(95);
            camera.setParameters(parameters);
            camera.startPreview();
        }

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        ErrorLogger.error("GLCameraPreview", "onSurfaceCreated");
        createTexture();
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        renderer.loadPrograms();
        vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        gridTexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        squareTexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fullTexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        squareGridTexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rectTexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();


        // Positions 0 and 1 start the full preview and position 2 the square one. At 1 or 2 the
        // stored filter is applied directly; at 0, filter 4 is shown and the stored one waits in
        // savedFilterIndex. Any other position leaves mode and filter unchanged.
        if (currentPosition == 0 || currentPosition == 1) {
            setFrameMode(2);
        } else if (currentPosition == 2) {
            setFrameMode(3);
        }

        if (currentPosition == 1 || currentPosition == 2) {
            filterTypeIndex = prefsStore.getInt("filterType", 4);
        } else if (currentPosition == 0) {
            savedFilterIndex = prefsStore.getInt("filterType", 4);
            filterTypeIndex = 4;

        }

    }

    /**
     * Read only in onSurfaceCreated, so a change takes effect when the next GL surface is created.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * The next draw uses the new index, and the stored value is what onSurfaceCreated restores.
     */
    public void setFilterTypeIndex(int index) {
        filterTypeIndex = index;
        prefsStore.putInt("filterType", index);

    }

    /**
     * Synchronized with onDrawFrame, so a mode change lands between draws rather than during one.
     */
    public synchronized void setFrameMode(int mode) {
        this.frameMode = mode;
    }

    /**
     * Optional: every use is null-checked, so without a callback the capture and pending-animation
     * steps just skip it.
     */
    public void setImageViewAnimCallback(PreviewActionListener callback) {
        imageViewAnimCallback = callback;
    }

    public void setLastPosition(int position) {
        this.lastPosition = position;
    }

    public void setOpenCameraCallback(PreviewStateCallback callback) {
        this.openCameraCallback = callback;
    }

    public void setSwipeDirection(int dir) {
        this.swipeDirection = dir;
    }

}
