/*
 * Computes a MessageDigest over a whole file as a suspendable block. invoke builds a fresh copy
 * bound to the given completion and runs invokeSuspend at once. The file is read in buffer-sized
 * chunks, each chunk is fed to the digest, and each read count is written to the shared IntRef so
 * the caller can observe it.
 */
package app.task;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import function.BinaryFunction;
import kotlin.jvm.internal.Ref.IntRef;
import resume.Resumable;
import suspension.SuspendBlock;

public final class DigestFileTask extends SuspendBlock implements BinaryFunction {

    public final File file;
    public final MessageDigest digest;
    public final byte[] buffer;
    public final IntRef counter;

    public DigestFileTask(File file, IntRef counter, byte[] buffer, MessageDigest digest, Resumable completion) {
        super(completion);
        this.file = file;
        this.counter = counter;
        this.digest = digest;
        this.buffer = buffer;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new DigestFileTask(file, counter, buffer, digest, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DigestFileTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            try (InputStream stream = new FileInputStream(this.file)) {
                MessageDigest digest = this.digest;
                // reads until the shared counter holds -1 (end of stream)
                while (true) {
                    IntRef ref = this.counter;
                    int bytesRead = ref.element;
                    // The counter must not start at -1, or the loop exits before any read and the
                    // result is the digest of no bytes. A read of 0 bytes just loops again.
                    if (bytesRead == -1) {
                        break;
                    }
                    byte[] buffer = this.buffer;
                    bytesRead = stream.read(buffer);
                    ref.element = bytesRead;
                    if (bytesRead > 0) {
                        digest.update(buffer, 0, bytesRead);
                    }
                }
                // digest() returns the hash bytes and resets the MessageDigest, so the shared
                // instance can be used again.
                return digest.digest();
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
