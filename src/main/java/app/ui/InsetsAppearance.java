/*
 * Each method passes one light-bar constant to setSystemBarsAppearance as the mask. The value is
 * that same constant to set the bit, or 0 to clear it. The methods keep no state and need no call
 * order.
 */
package app.ui;

import android.view.WindowInsetsController;

/**
 * Sets or clears the light-bar appearance bits of an insets controller, leaving its other bits.
 */
public final class InsetsAppearance {

    private InsetsAppearance() {
    }

    public static void enableLightNavigationBars(WindowInsetsController controller) {
        int bit = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        controller.setSystemBarsAppearance(bit, bit);
    }

    public static void disableLightNavigationBars(WindowInsetsController controller) {
        // With value 0 under this mask, a controller with both light bits set keeps the status bit
        // and loses only this one.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void enableLightStatusBars(WindowInsetsController controller) {
        int bit = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        controller.setSystemBarsAppearance(bit, bit);
    }

    public static void disableLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
