/*
 * Runs PatchActivity end to end under Robolectric against a local UpdateServer that serves a
 * manifest and files from a temporary folder. Each test checks the screen, the files left in the
 * app's external files folder, and whether the activity handed over to PandaActivity. A test
 * writes local files first, then starts the activity inside the server's use block. ShadowDialog
 * is reset between runs so the next run waits for its own dialog. Other tests reuse the companion
 * helpers.
 */
package com.velmeren.odstest

import android.app.Activity
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.panda3d.android.PandaActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import updates.UpdateServer
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class PatchActivityTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val filesDir : File
        get() = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!

    @Test
    fun unreachableServerOrIncompleteManifestShowsManifestError() {
        var activity = start()

        assertEquals(activity.getString(R.string.patch_error_label), titleOf(activity))
        val message = messageOf(latestDialog())
        // With no server running the fetch cannot connect, so the message is the fetch-fail text,
        // a newline, then the exception.
        assertTrue(message, message.startsWith(activity.getString(R.string.patch_manifest_fetch_fail) + "\n"))
        assertTrue(message, message.contains("java.net.ConnectException"))

        ShadowDialog.reset()
        // This manifest lacks removedFiles, so the error comes from JSON parsing rather than from
        // the connection.
        activity = serve("""{"launcherVersions": {"android": "1.3.0"}, "files": {}}""").use { start() }

        assertEquals(activity.getString(R.string.patch_error_label), titleOf(activity))
        assertEquals(activity.getString(R.string.patch_manifest_fetch_fail) + "\norg.json.JSONException: No value for removedFiles",
            messageOf(latestDialog()))
    }

    @Test
    fun updateFetchesMissingAndStaleFilesThenHandsOver() {
        local("same.txt", "kept")
        local("stale.txt", "old")
        local("gone.txt", "bye")
        // A file one level above filesDir; the ../x entry in removedFiles names it, and it must
        // survive.
        val outside = File(filesDir.parentFile, "x").apply { writeText("outside") }
        // same.txt matches its local hash and is kept, and stale.txt has a new hash and lists
        // android, so it is fetched. data/level.txt is missing and is fetched into a subfolder.
        // windows.txt lists only windows and is skipped, and nohash.txt has no hash and is fetched
        // unchecked.
        val manifest = """{"launcherVersions": {"android": "1.3.0"}, "files": {
            "same.txt": {"hash": "${sha256("kept")}"},
            "stale.txt": {"hash": "${sha256("new")}", "distributions": ["windows", "android"]},
            "data/level.txt": {"hash": "${sha256("level")}"},
            "windows.txt": {"hash": "${sha256("w")}", "distributions": ["windows"]},
            "nohash.txt": {}},
            "removedFiles": ["gone.txt", "../x"]}"""

        val activity = serve(manifest, "stale.txt" to "new", "data/level.txt" to "level", "nohash.txt" to "free").use { start() }

        assertTrue(activity.isFinishing)
        assertEquals(PandaActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("kept", File(filesDir, "same.txt").readText())
        assertEquals("new", File(filesDir, "stale.txt").readText())
        assertEquals("level", File(filesDir, "data/level.txt").readText())
        assertEquals("free", File(filesDir, "nohash.txt").readText())
        assertFalse(File(filesDir, "windows.txt").exists())
        assertFalse(File(filesDir, "gone.txt").exists())
        assertTrue(outside.exists())
    }

    @Test
    fun otherLauncherVersionAsksForLauncherUpdateAndTouchesNothing() {
        local("stale.txt", "old")
        // Unlike the 1.3.0 that the passing tests serve, 1.4.0 makes the activity ask for a
        // launcher update before touching files. So stale.txt stays despite its new hash and its
        // removedFiles entry.
        val manifest = """{"launcherVersions": {"android": "1.4.0"},
            "files": {"stale.txt": {"hash": "${sha256("new")}"}}, "removedFiles": ["stale.txt"]}"""

        val activity = serve(manifest, "stale.txt" to "new").use { start() }

        assertEquals(activity.getString(R.string.patch_error_update_launcher_title), titleOf(activity))
        assertEquals(activity.getString(R.string.patch_error_update_launcher_detail), messageOf(latestDialog()))
        assertEquals("old", File(filesDir, "stale.txt").readText())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun downloadFailuresShowAnErrorAndStop() {
        val mismatch = """{"launcherVersions": {"android": "1.3.0"},
            "files": {"bad.txt": {"hash": "${sha256("expected")}"}}, "removedFiles": []}"""
        // Served bytes whose hash differs from the manifest's leave no file behind.
        var activity = serve(mismatch, "bad.txt" to "tampered").use { start() }

        assertFalse(File(filesDir, "bad.txt").exists())
        assertEquals(activity.getString(R.string.patch_fail_fetch_file, "bad.txt") + "\njava.lang.Exception: Hash mismatch for bad.txt",
            messageOf(latestDialog()))
        assertNull(shadowOf(activity).nextStartedActivity)

        ShadowDialog.reset()
        // missing.txt is listed but not served, so the server answers 404 and the dialog shows the
        // status code and reason.
        val missing = """{"launcherVersions": {"android": "1.3.0"}, "files": {"missing.txt": {}}, "removedFiles": []}"""
        activity = serve(missing).use { start() }

        assertEquals(activity.getString(R.string.patch_invalid_http_resp, 404, "Not Found"), messageOf(latestDialog()))
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun upperCaseHashOfSingleEntryKeepsLocalCopyAndEndsAtFullProgress() {
        local("only.txt", "same")
        // Upper-case hex must still match the local file, which is then kept; with a single entry
        // the bar ends at 100.
        val manifest = """{"launcherVersions": {"android": "1.3.0"},
            "files": {"only.txt": {"hash": "${sha256("same").uppercase()}"}}, "removedFiles": []}"""

        val activity = serve(manifest).use { start() }

        assertTrue(activity.isFinishing)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.patch_progress)!!.progress)
    }

    private fun local(name : String, text : String) = write(filesDir, name, text)

    /**
     * Each call gets a fresh temporary folder as the server root, so files from an earlier serve
     * in the same test are not served.
     */
    private fun serve(manifest : String, vararg files : Pair<String, String>) = serve(temp.newFolder(), manifest, *files)

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun sha256(text : String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        private fun write(dir : File, name : String, text : String) = File(dir, name).apply { parentFile!!.mkdirs(); writeText(text) }

        /** Serves the manifest and the named files from the folder root. */
        fun serve(root : File, manifest : String, vararg files : Pair<String, String>) : UpdateServer {
            write(root, "manifest.json", manifest)
            files.forEach { (name, text) -> write(root, name, text) }
            return UpdateServer(root)
        }

        /** Starts PatchActivity as Android does and runs it until it finishes or a dialog shows. */
        fun start() = Robolectric.buildActivity(PatchActivity::class.java).setup().get().also { runUntilDone(it) }

        /** Runs the main looper until the activity finishes or a dialog shows, for 20 s at most. */
        fun runUntilDone(activity : Activity) {
            // Sleeping gives work on other threads time to post back to the main looper, and each
            // idle runs what was posted. The 20-second cap keeps a stuck update from hanging the
            // test.
            val end = System.currentTimeMillis() + 20_000
            while ( !activity.isFinishing && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end ) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // One last idle runs anything posted after the loop's final check, so the screen is
            // settled before the asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun titleOf(activity : Activity) = activity.findViewById<TextView>(R.id.patch_title)!!.text.toString()

        fun messageOf(dialog : AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }
}
