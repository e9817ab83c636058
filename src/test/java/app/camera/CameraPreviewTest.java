/*
 * Robolectric tests for how CameraPreview picks a preview size and a focus mode, and for how its
 * layout places its single child. All cases share one opened camera and one preview. choose
 * rewrites the camera's size list, attaches the camera and measures the preview. layout then
 * passes the chosen size to onLayout, so each case builds on state the previous one left.
 */
package app.camera;

import android.hardware.Camera;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    private Camera camera;
    private CameraPreview preview;
    private View child;

    @Before
    public void setUp() {
        camera = Camera.open(0);
        preview = new CameraPreview(RuntimeEnvironment.getApplication());
        child = new View(RuntimeEnvironment.getApplication());
        preview.addView(child);
    }

    /**
     * Sizes arrive as the camera's comma list of WxH. previewSize is cleared first so that the
     * returned size is the one this measure picked, not one left from an earlier case.
     */
    private Camera.Size choose(String sizes, int preferredIndex, int width, int height) {
        camera.getParameters().set("preview-size-values", sizes);
        preview.setCamera(camera);
        preview.preferredSizeIndex = preferredIndex;
        preview.previewSize = null;
        preview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return preview.previewSize;
    }

    @Test
    public void previewSizeIsThePreferredOneElseTheNearestWithinTheTurnedRatioElseTheNearest() {
        // Index 1 picks the second listed size, 1280x720.
        Camera.Size preferred = choose("1920x1080,1280x720,640x480", 1, 1000, 750);
        assertEquals(1280, preferred.width);

        // Turned a quarter as onLayout shows it, the view is 4:3; 1280x720's height is the nearest
        // to the view's width, but its ratio is not.
        Camera.Size byRatio = choose("1280x720,1600x1200,800x600", -1, 750, 1000);
        // Of the 4:3 sizes, 600 is 150 from the view's width of 750 and 1200 is 450 away, so
        // 800x600 wins.
        assertEquals(800, byRatio.width);

        // No size has the view's ratio: the height nearest to the view's width wins.
        Camera.Size byHeight = choose("1920x1080,640x480", -1, 320, 470);
        // 470 over 320 is about 1.47, while the sizes are about 1.78 and 1.33. Their heights, 1080
        // and 480, lie 760 and 160 from 320.
        assertEquals(480, byHeight.height);
    }

    @Test
    public void bestFocusModeFollowsTheOrderOfPreference() {
        String[] order = {"continuous-video", "continuous-picture", "edof", "macro", "auto", "fixed"};
        Camera.Parameters params = camera.getParameters();
        for (int i = 0; i < order.length; i++) {
            // Each pass offers the order from position i onward, plus infinity, so the first entry
            // offered must win.
            params.set("focus-mode-values", String.join(",", Arrays.copyOfRange(order, i, order.length)) + ",infinity");
            CameraPreview.applyBestFocusMode(params);
            assertEquals(order[i], params.getFocusMode());
        }
        // With only infinity offered, the mode still comes out as fixed.
        params.set("focus-mode-values", "infinity");
        CameraPreview.applyBestFocusMode(params);
        assertEquals("fixed", params.getFocusMode());
    }

    private void layout(boolean fillScreen, String size, int width, int height) {
        preview.fillScreen = fillScreen;
        preview.previewSize = choose(size, 0, width, height);
        preview.onLayout(true, 0, 0, width, height);
    }

    @Test
    public void layoutCentresThePreviewOrFillsTheViewWithIt() {
        layout(false, "640x480", 320, 470);
        // Turned, 640x480 is 480 wide and 640 high, and centring gives (320 - 480) / 2 = -80 and
        // (470 - 640) / 2 = -85.
        assertEquals(-80, child.getLeft());
        assertEquals(-85, child.getTop());
        assertEquals(480, child.getWidth());
        assertEquals(640, child.getHeight());

        // Taller view: full height, the sides cropped.
        layout(true, "640x480", 320, 470);
        // Scaled to height 470, the width is 470 * 480 / 640 = 352.5, and (320 - 352) / 2 = -16.
        assertEquals(-16, child.getLeft());
        assertEquals(0, child.getTop());
        assertEquals(470, child.getHeight());

        // Wider view: full width, top and bottom cropped.
        layout(true, "1920x1080", 1080, 1000);
        assertEquals(0, child.getLeft());
        // The turned 1080x1920 already matches the 1080 width, so it is moved up by (1000 - 1920)
        // / 2 = -460.
        assertEquals(-460, child.getTop());
        assertEquals(1080, child.getWidth());
        assertEquals(1920, child.getHeight());
    }
}
