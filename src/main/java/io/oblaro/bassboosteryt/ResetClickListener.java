/*
 * Reset handler for the main equalizer popup: it calls setAllZero on EQ, passing the activity
 * itself, and then closes the popup.
 */
package io.oblaro.bassboosteryt;

import android.view.View;
import android.widget.PopupWindow;

final class ResetClickListener implements View.OnClickListener
{
    final EQ eq;
    final PopupWindow popup;
    
    ResetClickListener(final EQ eqActivity, final PopupWindow popupWind) {
        this.eq = eqActivity;
        this.popup = popupWind;
    }
    
    public final void onClick(final View v) {
        this.eq.setAllZero(this.eq);
        this.popup.dismiss();
    }
}
