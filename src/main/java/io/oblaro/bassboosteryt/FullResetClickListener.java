/*
 * Reset handler for the full equalizer popup: it calls setAllZero on EQ_full, passing the activity
 * itself, then closes the popup.
 */
package io.oblaro.bassboosteryt;

import android.view.View;
import android.widget.PopupWindow;

final class FullResetClickListener implements View.OnClickListener
{
    final EQ_full fullEq;
    final PopupWindow popup;
    
    FullResetClickListener(final EQ_full fullEqActivity, final PopupWindow popupWind) {
        this.fullEq = fullEqActivity;
        this.popup = popupWind;
    }
    
    public final void onClick(final View v) {
        this.fullEq.setAllZero(this.fullEq);
        this.popup.dismiss();
    }
}
