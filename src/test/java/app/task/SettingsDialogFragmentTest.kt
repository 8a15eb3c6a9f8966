/*
 * Drives SettingsDialogFragment inside a Robolectric PatchActivity by showing it with hand-built
 * argument bundles and clicking its positive button. Without a settings argument the click only
 * closes the dialog; with settings set to 2 it starts a new update that hands over to
 * PandaActivity. It also checks that building the dialog without arguments throws
 * IllegalStateException. clickOk shows the fragment, idles the main looper, clicks OK, then idles
 * again so the click's effects run.
 */
package app.task

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.velmeren.odstest.PatchActivity
import com.velmeren.odstest.PatchActivityTest.Companion.messageOf
import com.velmeren.odstest.PatchActivityTest.Companion.runUntilDone
import com.velmeren.odstest.PatchActivityTest.Companion.serve
import com.velmeren.odstest.PatchActivityTest.Companion.start
import com.velmeren.odstest.PatchActivityTest.Companion.titleOf
import com.velmeren.odstest.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.panda3d.android.PandaActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsDialogFragmentTest {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun okDoesWhatTheSettingsArgumentPicks() {
        // With nothing listening, the first update stops at the manifest error and the activity stays.
        val activity = start()
        ShadowDialog.reset()

        serve(temp.newFolder(), """{"launcherVersions": {"android": "1.3.0"}, "files": {}, "removedFiles": []}""").use {
            val closing = clickOk(activity, Bundle().apply { putString("title", "Closing"); putString("message", "Only closes") })
            assertEquals("Only closes", messageOf(closing))
            assertFalse(closing.isShowing)
            // A new update would have put its starting title in place of the error at once.
            assertEquals(activity.getString(R.string.patch_error_label), titleOf(activity))

            clickOk(activity, Bundle().apply { putString("title", "Retry"); putInt("settings", 2) })
            // Clears the dialog just clicked so runUntilDone does not stop on it at once, but
            // waits for the retried update to finish.
            ShadowDialog.reset()
            runUntilDone(activity)
            assertTrue(activity.isFinishing)
            assertEquals(PandaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun fragmentWithoutArgumentsThrows() {
        assertThrows(IllegalStateException::class.java) { SettingsDialogFragment().onCreateDialog(null) }
    }

    private fun clickOk(activity : PatchActivity, arguments : Bundle) : AlertDialog {
        val fragment = SettingsDialogFragment()
        fragment.arguments = arguments
        fragment.show(activity.supportFragmentManager, null)
        // The fragment is shown through a fragment transaction, so its dialog exists only after
        // the main looper has run it.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = fragment.requireDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }
}
