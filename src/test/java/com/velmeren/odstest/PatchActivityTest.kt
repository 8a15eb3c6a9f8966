package com.velmeren.odstest

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PatchActivityTest {

    @Test
    fun unreachableServerShowsManifestError() {
        val activity = Robolectric.buildActivity(PatchActivity::class.java).setup().get()
        runUntilDone(activity)

        assertEquals(activity.getString(R.string.patch_error_label), titleOf(activity))
        val message = messageOf(ShadowDialog.getLatestDialog() as AlertDialog)
        assertTrue(message, message.startsWith(activity.getString(R.string.patch_manifest_fetch_fail) + "\n"))
        assertTrue(message, message.contains("java.net.ConnectException"))
    }

    companion object {
        /** Runs the main looper until the activity finishes or a dialog shows, for 20 s at most. */
        fun runUntilDone(activity : Activity) {
            val end = System.currentTimeMillis() + 20_000
            while ( !activity.isFinishing && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end ) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun titleOf(activity : Activity) = activity.findViewById<TextView>(R.id.patch_title)!!.text.toString()

        fun messageOf(dialog : AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }
}
