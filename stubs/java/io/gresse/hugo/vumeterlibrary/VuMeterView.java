/* Stand-in for the VuMeterView widget, which no registry serves: a plain view. */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
    /**
     * Draws nothing, unlike the library view, which draws animated meter bars.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
