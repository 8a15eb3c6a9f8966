/*
 * Switches the light appearance of the status and navigation bars in two ways at once. It toggles
 * the legacy system UI visibility flags on the window's decor view, when a window has been
 * assigned. It also goes through InsetsAppearance on the WindowInsetsController given at
 * construction.
 */
package app.ui;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import base.InsetsCallbackBase;
import util.TaskPool;

public final class SystemBarsController extends InsetsCallbackBase {

    public final WindowInsetsController controller;
    /**
     * Null until assigned from outside; while it is null, only the controller path is applied.
     */
    public Window window;

    public SystemBarsController(WindowInsetsController controller, TaskPool scope) {
        super(0);
        this.controller = controller;
    }

    // 0x10 is the legacy light navigation bar flag
    @Override
    public final void setLightNavigationBar(boolean light) {
        Window window = this.window;
        if (light) {
            if (window != null) {
                View decor = window.getDecorView();
                // OR sets only the light navigation flag and keeps the other visibility bits; the
                // else branch clears it with AND NOT.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            InsetsAppearance.enableLightNavigationBars(this.controller);
        } else {
            if (window != null) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            InsetsAppearance.disableLightNavigationBars(this.controller);
        }
    }

    // 0x2000 is the legacy light status bar flag
    @Override
    public final void setLightStatusBar(boolean light) {
        Window window = this.window;
        if (light) {
            if (window != null) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            InsetsAppearance.enableLightStatusBars(this.controller);
        } else {
            if (window != null) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            InsetsAppearance.disableLightStatusBars(this.controller);
        }
    }
}
