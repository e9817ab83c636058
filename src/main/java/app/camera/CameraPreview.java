/*
 * Hosts a camera preview in its first child view and starts or stops the preview along with that
 * child's surface. setCamera supplies supportedSizes, and onMeasure picks previewSize once.
 * onLayout then places child 0 using that size turned a quarter, and surfaceChanged applies the
 * size and a focus mode before starting the preview. surfaceCreated attaches the holder and
 * surfaceDestroyed stops the preview, but the camera is never released here.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    public Camera camera;
    public List<Camera.Size> supportedSizes;
    /**
     * When true, onLayout scales the child to cover the whole view and crops the overflow; when
     * false, it centers the child at the preview's own pixel size.
     */
    public boolean fillScreen;
    public Camera.Size previewSize;
    /**
     * This is an index into supportedSizes for onMeasure, and -1 asks for the ratio search
     * instead. An int field starts at 0, so unless -1 is set, the first supported size is taken.
     */
    public int preferredSizeIndex;
    public int rotation;

    public CameraPreview(final Context context) {
        super(context);
    }

    /**
     * Keeps the camera and, for a camera that is not null, its supported preview sizes.
     */
    public void setCamera(final Camera camera) {
        this.camera = camera;
        if (camera != null) {
            this.supportedSizes = camera.getParameters().getSupportedPreviewSizes();
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        Log.i("maginfier", "onAutoFocus");
    }


    /**
     * Picks the first supported mode in this order: continuous video, continuous picture, EDOF,
     * macro, auto, fixed. If none is listed, the mode is left as it was. Only params changes, so
     * the caller must still pass them to setParameters.
     */
    public static void applyBestFocusMode(final Camera.Parameters params) {

        final List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // 動画自動
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            return;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 静止画自動
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            return;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
            return;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            return;
        }

        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // オート
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            return;
        }
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            return;
        }
    }


    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        Log.i("Preview", "onLayout");
        if (!changed) {
            return;
        }

        if (this.getChildCount() > 0) {
            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            // The size is turned a quarter, swapping its sides, so a 1920x1080 size gives a child
            // 1080 wide and 1920 tall. Without a previewSize, the child gets the view's own size.
            if (previewSize != null) {
                previewWidth = previewSize.height;
                previewHeight = previewSize.width;
            }

            // Center the child view within the parent.
            if (!fillScreen) {
                // Padding goes negative when the preview is larger than the view, so the child
                // then overhangs both edges equally.
                int sidePadding = (width - previewWidth) / 2;
                int verticalPadding = (height - previewHeight) / 2;

                this.getChildAt(0).layout(sidePadding,
                        verticalPadding,
                        sidePadding + previewWidth,
                        verticalPadding + previewHeight);
            } else {
                // Cross-multiplying compares the aspect ratios without division. True means the
                // view is relatively taller, so the child fills the height and is cropped at the
                // sides. A 1080x2160 view and a 1080x1920 child give 2073600 < 2332800, a child
                // width of 1215 and bounds from -67 to 1147.
                if (width * previewHeight < height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    this.getChildAt(0).layout((width - scaledChildWidth) / 2,
                            0,
                            (width + scaledChildWidth) / 2,
                            height);
                } else {
                    // Otherwise the child fills the width and its height grows to keep the ratio.
                    // Here scaledChildHeight is at least height, and abs makes the offset
                    // positive, so the child spills equally above and below.
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    final int verticalOffset = Math.abs((height - scaledChildHeight) / 2);
                    this.getChildAt(0).layout(0,
                            -verticalOffset,
                            width,
                            height + verticalOffset);
                }
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Log.i("Preview", "onMeasure");
        // We purposely disregard child measurements.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // previewSize is chosen only on the first measure after supportedSizes is known, and it
        // stays until something clears it.
        if (this.supportedSizes != null && this.previewSize == null) {
            if (this.preferredSizeIndex != -1) {
                this.previewSize = this.supportedSizes.get(this.preferredSizeIndex);
            } else {
                Log.i("Preview", "getOptimalPreviewSize");
                Camera.Size optimalSize = null;
                // onLayout turns the size a quarter, so its height runs along the view's width.
                final double targetRatio = (double) height / width;
                double minimumDiff = Double.MAX_VALUE;

                // Find the best match for the target ratio.
                // Try to get an optimal size with a distortion under 0.1
                if (this.supportedSizes != null) {
                    // Among sizes within 0.10 of the target ratio, the height closest to the view
                    // width wins, and ties keep the earlier size. A target of 1.78 accepts 1.68
                    // to 1.88.
                    for (final Camera.Size size : this.supportedSizes) {
                        final double sizeRatio = (double) size.width / size.height;
                        if (Math.abs(sizeRatio - targetRatio) <= 0.10
                                && Math.abs(size.height - width) < minimumDiff) {
                            optimalSize = size;
                            minimumDiff = Math.abs(size.height - width);
                        }
                    }
                }

                // Cannot find the one match the aspect ratio.
                // Ignore the requirement.
                if (optimalSize == null) {
                    // This fallback matches the size's height to the view width only. An empty list
                    // leaves previewSize null, and the search reruns on the next measure.
                    minimumDiff = Double.MAX_VALUE;
                    if (this.supportedSizes != null) {
                        for (final Camera.Size size : this.supportedSizes) {
                            if (Math.abs(size.height - width) < minimumDiff) {
                                optimalSize = size;
                                minimumDiff = Math.abs(size.height - width);
                            }
                        }
                    }
                }

                this.previewSize = optimalSize;
            }
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        Log.i("Preview", "surfaceChanged");
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        if (this.camera != null) {
            final Camera.Parameters params = this.camera.getParameters();
            // requestLayout lets onLayout place the child using the previewSize picked while
            // measuring.
            requestLayout();
            // previewSize must already be set by onMeasure, because its fields are read here with
            // no null check. The camera gets the unswapped width and height, while onLayout swaps
            // them for the view.
            params.setPreviewSize(this.previewSize.width, this.previewSize.height);
            applyBestFocusMode(params);
            this.camera.setParameters(params);
            this.camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            if (this.camera != null) {
                // This only attaches the surface; the preview itself starts in surfaceChanged. On
                // an IOException, the failure is only logged and the preview display stays unset.
                this.camera.setPreviewDisplay(holder);
            }
        } catch (final IOException e) {
            Log.i("Preview", "IOException caused by setPreviewDisplay()", e);
        }
        Log.i("Preview", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.i("Preview", "surfaceDestroyed");
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }

}
