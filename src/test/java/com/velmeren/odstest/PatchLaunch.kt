package com.velmeren.odstest

import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import updates.UpdateServer
import java.io.File

/**
 * The host's part of a start, with Robolectric as the host: serves -Drelease=DIR (default
 * stubs/release) as the update server, copies -Dlocal=DIR2 into the app's external files folder as
 * files left by an earlier run, starts PatchActivity as Android does and prints what a person would
 * see. Run it with `mvn -q test -Dtest=PatchLaunch -Drelease=DIR`.
 */
@RunWith(RobolectricTestRunner::class)
class PatchLaunch {

    @Test
    fun launch() {
        val filesDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!
        // overwrite = true lets DIR2 replace files of the same name already there. Without
        // -Dlocal, nothing is copied.
        System.getProperty("local")?.let { File(it).copyRecursively(filesDir, overwrite = true) }

        // A relative path is resolved against the folder the test runs in.
        UpdateServer(File(System.getProperty("release") ?: "stubs/release")).use {
            // The activity runs while the server is still up, until it finishes or shows a dialog,
            // for 20 s at most.
            val activity = PatchActivityTest.start()

            println("title: " + PatchActivityTest.titleOf(activity))
            println("progress: " + activity.findViewById<ProgressBar>(R.id.patch_progress)!!.progress)
            ShadowDialog.getLatestDialog()?.let { dialog ->
                println("dialog title: " + dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
                println("dialog message: " + dialog.findViewById<TextView>(android.R.id.message)?.text)
            }
            // This prints null when the patcher started nothing, as after an error.
            println("started next: " + shadowOf(activity).nextStartedActivity?.component?.className)
        }

        println("files in " + filesDir + ":")
        // The files are listed after the server has closed, so the list shows what the run left
        // behind.
        filesDir.walkTopDown().filter { it.isFile }.forEach {
            println("  " + it.relativeTo(filesDir) + " (" + it.length() + " bytes)")
        }
    }
}
