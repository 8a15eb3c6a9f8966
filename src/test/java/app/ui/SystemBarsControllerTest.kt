/*
 * Checks that SystemBarsController, given a real PatchActivity window, sets and clears the light
 * status and navigation bars in both the decor view's systemUiVisibility and the insets
 * controller's appearance. With window set to null, only the insets controller should change. A
 * preset LOW_PROFILE flag must survive every step.
 */
package app.ui

import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import com.velmeren.odstest.PatchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class SystemBarsControllerTest {

    /**
     * Mask of the two light-bar bits, so the asserts compare only these and ignore any other
     * appearance bits.
     */
    private val lightBars = APPEARANCE_LIGHT_STATUS_BARS or APPEARANCE_LIGHT_NAVIGATION_BARS

    @Test
    fun lightBarsSetAndClearBothPathsKeepingOtherBits() {
        val activity = Robolectric.buildActivity(PatchActivity::class.java).setup().get()
        val decor = activity.window.decorView
        val insets = activity.window.insetsController!!
        decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
        val bars = SystemBarsController(insets, PatchActivity.taskPool)
        bars.window = activity.window

        bars.setLightStatusBar(true)
        bars.setLightNavigationBar(true)
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE or 0x2000 or 0x10, decor.systemUiVisibility)
        assertEquals(lightBars, insets.systemBarsAppearance and lightBars)

        bars.setLightStatusBar(false)
        bars.setLightNavigationBar(false)
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.systemUiVisibility)
        assertEquals(0, insets.systemBarsAppearance and lightBars)

        // Without a window only the controller changes.
        bars.window = null
        // The controller bits were cleared just before this, so seeing them set again while
        // systemUiVisibility stays at LOW_PROFILE shows the window path was skipped.
        bars.setLightStatusBar(true)
        bars.setLightNavigationBar(true)
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.systemUiVisibility)
        assertEquals(lightBars, insets.systemBarsAppearance and lightBars)
    }
}
