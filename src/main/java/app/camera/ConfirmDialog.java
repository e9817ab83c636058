/*
 * A two-button confirmation dialog. Its title, message, button labels, click actions and
 * second-button visibility are stored by setters and applied to the inflated dialog_confirm layout
 * in onCreate. Button clicks go through DialogButtonListener, which runs the stored action and
 * then dismisses. onCreate reads the fields only once, so setters called after the first show do
 * not reach the views.
 */
package app.camera;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import magnifier.sonky.co.kr.magnifier.MainActivity;
import magnifier.sonky.co.kr.magnifier.R;

public final class ConfirmDialog extends Dialog {

    public View.OnClickListener firstClickListener;
    public View.OnClickListener secondClickListener;
    /**
     * This is false by default, so both buttons show unless setHideSecondButton(true) comes before
     * showing.
     */
    public boolean hideSecondButton;
    public String firstButtonText;
    public String secondButtonText;
    public String titleText;
    public String messageText;

    public TextView titleView;
    public TextView messageView;
    public Button firstButton;
    public Button secondButton;

    public ConfirmDialog(final MainActivity context) {
        super(context);
        this.hideSecondButton = false;
    }

    public void setFirstButtonText(final String firstButtonText) {
        this.firstButtonText = firstButtonText;
    }

    public void setSecondButtonText(final String secondButtonText) {
        this.secondButtonText = secondButtonText;
    }

    public void setTitleText(final String titleText) {
        this.titleText = titleText;
    }

    public void setMessageText(final String messageText) {
        this.messageText = messageText;
    }

    public void setFirstClickListener(final View.OnClickListener firstClickListener) {
        this.firstClickListener = firstClickListener;
    }

    public void setSecondClickListener(final View.OnClickListener secondClickListener) {
        this.secondClickListener = secondClickListener;
    }

    public void setHideSecondButton(final boolean hideSecondButton) {
        this.hideSecondButton = hideSecondButton;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the layout root's own size parameters, so the window
        // size set below governs.
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_confirm, null);
        this.setContentView(view);

        final Window window = getWindow();
        if (window != null) {
            // The dialog spans 90% of the screen width, for example 972 pixels on a 1080-pixel
            // display, and wraps its content vertically.
            final int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            final WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.6f;
            window.setAttributes(layoutParams);
        }

        this.titleView = view.findViewById(R.id.dialog_title);
        this.messageView = view.findViewById(R.id.dialog_message);
        this.firstButton = view.findViewById(R.id.dialog_first_button);
        this.secondButton = view.findViewById(R.id.dialog_second_button);

        // Each text is applied only when set; a null field leaves the text the layout defines.
        if (this.secondButtonText != null) {
            this.secondButton.setText(this.secondButtonText);
        }
        if (this.firstButtonText != null) {
            this.firstButton.setText(this.firstButtonText);
        }
        if (this.titleText != null) {
            this.titleView.setText(this.titleText);
        }
        if (this.messageText != null) {
            this.messageView.setText(this.messageText);
        }
        // GONE, unlike INVISIBLE, makes the hidden button take no layout space.
        if (this.hideSecondButton) {
            this.secondButton.setVisibility(View.GONE);
        }

        // Both listeners are installed even when no action was set, so each button at least
        // dismisses the dialog.
        this.firstButton.setOnClickListener(new DialogButtonListener(this, 0));
        this.secondButton.setOnClickListener(new DialogButtonListener(this, 1));
    }
}
