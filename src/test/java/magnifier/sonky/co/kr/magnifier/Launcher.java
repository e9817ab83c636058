/*
 * Starts MainActivity on a back camera offering 1920x1080, 1280x720 and 640x480 previews and waits
 * for consent. It then prints the visible view tree, the chosen preview size, mirrorDegrees,
 * whether the preview is running, and the title of a showing ConfirmDialog.
 */
package magnifier.sonky.co.kr.magnifier;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.camera.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, on a phone with one back camera, and prints what the
 * screen then holds. Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        DeviceCamera.reset(1920, 1080, 1280, 720, 640, 480);
        MainActivity activity = DeviceCamera.startScreen();
        DeviceCamera.awaitConsent(activity);
        StringBuilder screen = new StringBuilder("\n== MainActivity ==\n");
        describe(activity.findViewById(R.id.main), "", screen);
        screen.append("camera preview: ").append(activity.previewView.previewSize.width).append('x')
                .append(activity.previewView.previewSize.height).append(", turned ").append(activity.mirrorDegrees)
                .append(" degrees, previewing ").append(activity.previewing).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog the instanceof check is false and the line reads none, as it also does
        // for a closed dialog or one that is not a ConfirmDialog.
        screen.append("dialog: ").append(dialog instanceof ConfirmDialog && dialog.isShowing() ? ((ConfirmDialog) dialog).titleText : "none").append('\n');
        System.out.println(screen);
    }

    private static void describe(View view, String indent, StringBuilder screen) {
        // A view that is not VISIBLE is skipped along with all its children, so GONE and INVISIBLE
        // parts of the screen are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print an empty name rather than asking the resources about NO_ID.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        screen.append(indent).append(view.getClass().getSimpleName()).append(' ').append(name);
        // A SeekBar shows its progress out of its max. Any TextView, which includes buttons with
        // text, shows its text. Other views show their content description when one is set.
        if (view instanceof android.widget.SeekBar) {
            screen.append(" progress ").append(((android.widget.SeekBar) view).getProgress()).append(" of ").append(((android.widget.SeekBar) view).getMax());
        } else if (view instanceof TextView) {
            screen.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view.getContentDescription() != null) {
            screen.append(" [").append(view.getContentDescription()).append(']');
        }
        // Each line ends with the laid-out size, and the children follow two spaces further in.
        screen.append(" ").append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
            }
        }
    }
}
