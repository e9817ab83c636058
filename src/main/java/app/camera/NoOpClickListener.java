/*
 * A click listener whose onClick does nothing, for clicks that need no reaction.
 */
package app.camera;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View unused) {
    }
}
