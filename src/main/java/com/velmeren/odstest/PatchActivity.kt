/*
 * Brings the app's external files directory in line with a remote release manifest, then opens
 * PandaActivity. onCreate starts a coroutine on the main thread that fetches the manifest and
 * checks its Android launcher version. It then hashes each local file that the manifest lists for
 * Android, downloads and verifies every file that is missing or differs, and deletes the files the
 * manifest lists as removed. Progress and errors are shown through StatusNotice, and any failure
 * shows an error notice and ends the run early. currentInstance is set on creation and cleared
 * just before the activity finishes.
 */
package com.velmeren.odstest

import util.TaskPool
import ui.StatusNotice
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.panda3d.android.PandaActivity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.MalformedURLException
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection

class PatchActivity : AppCompatActivity() {

    /**
     * Only this class can change currentInstance, because its setter is private.
     */
    companion object {
        @JvmStatic
        var currentInstance : PatchActivity? = null
            private set

        @JvmField
        val taskPool = TaskPool(5)
    }

    /**
     * The screen-on flag stays set for the whole update. Each call to onCreate records this
     * instance and starts a new update run.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patch)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        currentInstance = this

        startUpdate()
    }

    /**
     * The response body is read whole on the IO dispatcher and parsed on the caller's dispatcher.
     * Network errors propagate too, and runUpdate catches them as a general Exception.
     */
    @Throws(MalformedURLException::class, JSONException::class)
    suspend fun fetchManifest() : JSONObject {
        val manifestUrl = URL("https://cdn.updates.example/release/manifest.json")
        val manifestText = StringBuilder()

        withContext(Dispatchers.IO) {
            manifestUrl.openStream().bufferedReader().use { reader ->
                manifestText.append(reader.readText())
            }
        }

        return JSONObject( manifestText.toString() )
    }

    /**
     * Launching on Dispatchers.Main lets runUpdate show notices directly; every blocking step
     * inside it switches to Dispatchers.IO.
     */
    fun startUpdate() {
        CoroutineScope(Dispatchers.Main).launch {
            runUpdate()
        }
    }

    /**
     * Declared as an extension inside the class, so this@runUpdate is the activity that is passed
     * to each notice's show. Each error branch returns after its notice, which leaves the activity
     * open.
     */
    suspend fun PatchActivity.runUpdate() {
        with ( StatusNotice(this.getString(R.string.patch_title_starting), 0, null) ) {
            this.show(this@runUpdate)
        }

        val manifest = try {
            fetchManifest()
        } catch (e : java.lang.Exception) {
            with ( StatusNotice(
                this.getString(R.string.patch_error_label),
                0,
                TaskPool.formatError(
                    this.getString(R.string.patch_manifest_fetch_fail),
                    e
                )
            ) ) {
                this.show(this@runUpdate)

                return
            }
        }

        val files : JSONObject
        val removedFiles : JSONArray
        val launcherVersion : String
        // A manifest lacking one of these keys fails like one that cannot be fetched or parsed.
        try {
            files = manifest.getJSONObject("files")
            removedFiles = manifest.getJSONArray("removedFiles")
            launcherVersion = manifest.getJSONObject("launcherVersions").getString("android")
        } catch (e : JSONException) {
            with ( StatusNotice(
                this.getString(R.string.patch_error_label),
                0,
                TaskPool.formatError(
                    this.getString(R.string.patch_manifest_fetch_fail),
                    e
                )
            ) ) {
                this.show(this@runUpdate)

                return
            }
        }

        // The version is compared as an exact string, so any other value, such as "1.3.1", ends
        // the run with the launcher-update notice.
        if ( launcherVersion != "1.3.0" ) {
            with (StatusNotice(
                this.getString(R.string.patch_error_update_launcher_title),
                -2,
                this.getString(R.string.patch_error_update_launcher_detail)
            )) {
                this.show(this@runUpdate)

                return
            }
        }

        // launcher version matches; continue operation...
        with ( StatusNotice(this.getString(R.string.patch_title_fetching_manifest), 0, null) ) {
            this.show(this@runUpdate)
        }

        // getExternalFilesDir can return null, and the !! then throws outside every try block in
        // this method.
        val filesDirPath = this.getExternalFilesDir(null)!!.absolutePath

        // Keys are listed once, in the JSONObject's iteration order, so fileitems[i] matches entry
        // i of the progress count.
        val fileitems = files.keys().asSequence().toList()
        // Index of the last entry as a Double, so i / iMax divides without integer truncation:
        // with 5 entries iMax is 4.0 and entry 2 reports 50 percent. The last entry reports 100,
        // also when it is the only one and iMax is 0.0.
        val iMax : Double = files.length().toDouble() - 1.0
        val androidFiles = ArrayList<String>()
        val expectedHashes = HashMap<String, String>()

        try {
            // An empty "files" object gives iMax -1.0, so the range 0..-1 is empty and nothing is
            // scanned.
            for (i in 0..iMax.toInt()) {
                val item = fileitems[i]
                val file = files.getJSONObject(item)

                var include = true // default

                // An entry without "distributions" is kept. An entry with it is kept only if one
                // of its strings is "android".
                if ( file.has("distributions") ) {
                    include = false // override

                    val dist = file.getJSONArray("distributions")

                    for ( j in 0..<dist.length() ) {
                        if ( dist.getString(j) == "android" ) {
                            include = true
                            break
                        }
                    }
                }

                if ( !include ) {
                    // A skipped entry still advances the progress, so the bar ends at 100.
                    with (StatusNotice(null, (if (i < iMax) 100 * (i / iMax) else 100.0).toInt(), null)) {
                        this.show(this@runUpdate)
                    }

                    continue
                }

                // queue the file for download unless the local copy matches its manifest entry
                withContext(Dispatchers.IO) {
                    // A name that resolves outside the files directory, such as "../x", throws
                    // here and is reported through the scan-error notice below.
                    val localFile = resolveInside(filesDirPath, item)
                        ?: throw java.lang.Exception("Invalid file path: $item")
                    // A missing local file, or one whose digest differs from the manifest "hash",
                    // is queued. Case is ignored, as in the check after download.
                    val upToDate = localFile.isFile &&
                        sha256Hex(localFile).equals(file.optString("hash"), ignoreCase = true)

                    if ( !upToDate ) {
                        androidFiles.add(item)
                        // optString returns "" for an entry without "hash". Such a file never
                        // matches a computed digest, so it is always queued, and its check after
                        // download is skipped.
                        expectedHashes[item] = file.optString("hash")
                    }
                }

                with(StatusNotice(null, (if (i < iMax) 100 * (i / iMax) else 100.0).toInt(), null)) {
                    this.show(this@runUpdate)
                }
            }
        } catch (e: java.lang.Exception) {
            with(StatusNotice(
                this.getString(R.string.patch_error_label),
                0,
                TaskPool.formatError(
                    this.getString(R.string.patch_manifest_file_hasher_entry_error),
                    e
                )
            )) {
                this.show(this@runUpdate)

                return
            }
        }

        // Files are downloaded in manifest order. The first failure ends the run, and files
        // already replaced stay replaced.
        val androidFilesSize = androidFiles.size
        for ( i in 0..<androidFilesSize ) {
            val aFileItem : String = androidFiles[i]
            var aFileName : String = aFileItem

            try {
                val aFile = resolveInside(filesDirPath, aFileItem)
                    ?: throw java.lang.Exception("Invalid file path: $aFileItem")
                val fileParentFile = aFile.parentFile!!
                aFileName = aFile.name

                // A regular file that sits where the parent directory must be is deleted so that
                // mkdirs can create the directory.
                if ( fileParentFile.isFile ) {
                    withContext(Dispatchers.IO) {
                        fileParentFile.delete()
                    }
                }

                if ( !fileParentFile.isDirectory && !fileParentFile.mkdirs() ) {
                    throw java.lang.Exception(this.getString(R.string.patch_error_mk_dir))
                }

                with (StatusNotice(
                    this.getString(R.string.patch_fetching_with_details, aFileName, i + 1, androidFilesSize),
                    0,
                    null
                )) {
                    this.show(this@runUpdate)
                }

                // The manifest key is appended to the release URL unchanged, so it acts as both
                // the remote path and the local relative path.
                val aFileUrl = URL("https://cdn.updates.example/release/$aFileItem")
                val aFileRes = withContext(Dispatchers.IO) {
                    aFileUrl.openConnection()
                } as HttpsURLConnection

                // Reading responseCode sends the request and waits for the status line, so it runs
                // on the IO dispatcher.
                val responseCode = withContext(Dispatchers.IO) {
                    aFileRes.responseCode
                }

                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    with (StatusNotice(
                        this.getString(R.string.patch_error_label),
                        0,
                        this.getString(R.string.patch_invalid_http_resp, aFileRes.responseCode, aFileRes.responseMessage)
                    )) {
                        this.show(this@runUpdate)

                        return
                    }
                }

                // contentLength is -1 when the length is unknown, and then no per-chunk progress
                // is shown. With a length of 16384, after 8192 bytes the notice shows 50.
                val localFileSize = aFileRes.contentLength
                val remoteStream = aFileRes.inputStream
                val localStream = withContext(Dispatchers.IO) {
                    // Opening the stream truncates any existing local copy before the new bytes
                    // arrive.
                    FileOutputStream(aFile)
                }
                val fileBuffer = ByteArray(4096)
                var readRes : Int
                var readTotal : Long = 0

                // Both streams are closed even when a read or write throws. A partial file then
                // stays on disk, but its digest differs from the manifest, so the next run queues
                // it again.
                try {
                    while (true) {
                        readRes = withContext(Dispatchers.IO) {
                            remoteStream.read(fileBuffer)
                        }

                        if ( readRes == -1 ) {
                            // end of stream
                            break
                        }

                        readTotal += readRes.toLong()

                        if (localFileSize > 0) {
                            with( StatusNotice(
                                null,
                                ( (100 * readTotal) / localFileSize ).toInt(),
                                null
                            ) ) {
                                this.show(this@runUpdate)
                            }
                        }

                        withContext(Dispatchers.IO) {
                            localStream.write(fileBuffer, 0, readRes)
                        }
                    }
                } finally {
                    // close streams
                    withContext(Dispatchers.IO) {
                        localStream.close()
                        remoteStream.close()
                    }
                }

                // verify the downloaded file against its manifest entry
                val expectedHash = expectedHashes[aFileItem] ?: ""
                // The file is checked only when the manifest gave a hash. A mismatch deletes the
                // new file and throws, so the catch below reports it.
                if ( expectedHash.isNotEmpty() ) {
                    val matches = withContext(Dispatchers.IO) {
                        sha256Hex(aFile).equals(expectedHash, ignoreCase = true)
                    }

                    if ( !matches ) {
                        withContext(Dispatchers.IO) {
                            aFile.delete()
                        }
                        throw java.lang.Exception("Hash mismatch for $aFileName")
                    }
                }
            } catch (e : java.lang.Exception) {
                with ( StatusNotice(
                    this.getString(R.string.patch_error_label),
                    0,
                    TaskPool.formatError(
                        this.getString(R.string.patch_fail_fetch_file, aFileName),
                        e
                    )
                ) ) {
                    this.show(this@runUpdate)

                    return
                }
            }
        }

        // now delete removed files...
        withContext(Dispatchers.IO) {
            // Removed names are resolved the same way. Names that escape the directory resolve to
            // null and are skipped, and delete results are ignored, so already-missing files cause
            // no error.
            for ( j in 0..<removedFiles.length() ) {
                resolveInside(filesDirPath, removedFiles.getString(j))?.delete()
            }
        }

        val mainActivityIntent = Intent(this, PandaActivity::class.java)
        // The shared reference is cleared before finish, so nothing keeps pointing at the finished
        // activity.
        PatchActivity.currentInstance = null

        this.finish()
        this.startActivity(mainActivityIntent)
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
     * rejects the base itself and sibling directories. With base /a/files, "../x" gives /a/x, ""
     * gives /a/files, and ../files2/y gives /a/files2/y, so all three are rejected.
     */
    private fun resolveInside(basePath: String, name: String): File? {
        val baseDir = File(basePath).canonicalFile
        val target = File(baseDir, name).canonicalFile
        return if (target.path.startsWith(baseDir.path + File.separator)) target else null
    }

    /**
     * The whole file is read into memory and hashed. Each byte becomes two lowercase hex digits,
     * so the result has 64 characters, and callers compare it ignoring case.
     */
    private fun sha256Hex(file: File): String {
        return MessageDigest.getInstance("SHA-256").digest(file.readBytes())
            .joinToString("") { "%02x".format(it) }
    }
}
