/*
 * Routes a ConfirmDialog button click to the action stored for that button, then dismisses the
 * dialog.
 */
package app.camera;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {

    // 0: first button, otherwise: second button
    public final int which;
    public final ConfirmDialog dialog;

    public DialogButtonListener(final ConfirmDialog dialog, final int which) {
        this.which = which;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        switch (this.which) {
            case 0:
                // The action runs before dismiss, and a null listener leaves only the dismiss.
                if (this.dialog.firstClickListener != null) {
                    this.dialog.firstClickListener.onClick(v);
                }
                this.dialog.dismiss();
                return;

            default:
                if (this.dialog.secondClickListener != null) {
                    this.dialog.secondClickListener.onClick(v);
                }
                this.dialog.dismiss();
                return;
        }
    }
}
