/*
 * Runs task blocks directly on real files in a temporary folder. It deletes listed names relative
 * to a folder, hashes through TaskPool.computeDigest, and copies a file by looping read and write
 * tasks that share one buffer and one byte counter. The Random(7) seed gives the same 10,000 bytes
 * each run, more than twice the 4096-byte buffer, so the copy and the hash need several reads.
 */
package app.task

import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import kotlin.jvm.internal.Ref.IntRef
import util.TaskPool
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import kotlin.random.Random

/** The task blocks run as their callers run them: `new X(..., null).invoke(null, null)`. */
class TaskBlocksTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val bytes = Random(7).nextBytes(10_000)

    @Test
    fun listDeleteStaysInsideItsFolder() {
        val dir = temp.newFolder("dir")
        val inside = listOf(File(dir, "a.txt"), File(dir, "sub/b.txt"))
        val outside = listOf(File(temp.root, "x"), File(temp.newFolder("dir2"), "c.txt"))
        (inside + outside).forEach { it.parentFile.mkdirs(); it.writeText("data") }

        // The two ../ names point at the files outside dir, which must survive while the two names
        // inside dir are deleted.
        val names = JSONArray(listOf("a.txt", "sub/b.txt", "../x", "../dir2/c.txt"))
        FileListDeleteTask(names, dir.path, null).invoke(null, null)

        inside.forEach { assertFalse(it.path, it.exists()) }
        outside.forEach { assertTrue(it.path, it.exists()) }
    }

    @Test
    fun computeDigestHashesAFileLongerThanTheBuffer() {
        val file = temp.newFile().apply { writeBytes(bytes) }

        val digest = runBlocking { TaskPool.computeDigest(file, "SHA-256") }

        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(bytes), digest)
    }

    @Test
    fun streamTasksCopyTheBytesTheyRead() {
        val source = temp.newFile().apply { writeBytes(bytes) }
        val target = File(temp.root, "copy")
        val input = FileInputStream(source)
        val output = FileOutputOpenTask(target, null).invoke(null, null) as FileOutputStream
        val buffer = ByteArray(4096)
        val counter = IntRef()

        // Each read stores its count in counter, and the write task gets that counter to know how
        // many buffer bytes to write; a count of -1 ends the loop.
        while (true) {
            counter.element = StreamReadTask(input, buffer, null).invoke(null, null) as Int
            if ( counter.element == -1 ) {
                break
            }
            StreamWriteTask(output, buffer, counter, null).invoke(null, null)
        }
        StreamCloseTask(output, input, null).invoke(null, null)

        assertArrayEquals(bytes, target.readBytes())
    }
}
