package util

import app.task.DigestFileTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref.IntRef
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The pool that the patcher's background work is shared through, of a fixed size.
 */
class TaskPool(private val size : Int) {

    companion object {
        /**
         * The message, with the exception's class and message on the line below.
         */
        fun formatError(message : String, e : Exception) : String {
            // Example: "Failed" and an IOException with message "x" give
            // "Failed\njava.io.IOException: x".
            return "$message\n$e"
        }

        /**
         * Hashes the whole file with the named algorithm off the main thread, through
         * DigestFileTask with a fresh read counter and a 4096-byte buffer.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        suspend fun computeDigest(file : File, algorithm : String) : ByteArray {
            // Looked up before the switch to IO, so an unknown algorithm throws
            // NoSuchAlgorithmException to the caller before any byte is read.
            val digest = MessageDigest.getInstance(algorithm)

            return withContext(Dispatchers.IO) {
                // Called the way the other task blocks are called, with a null completion and null
                // invoke arguments.
                DigestFileTask(file, IntRef(), ByteArray(4096), digest, null).invoke(null, null) as ByteArray
            }
        }
    }
}
