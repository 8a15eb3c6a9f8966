/*
 * Performs one read from an input stream into a shared buffer as a suspendable block; invoke binds
 * a fresh copy and returns the boxed byte count.
 */
package app.task;

import java.io.InputStream;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class StreamReadTask extends SuspendBlock implements BinaryFunction {

    public final InputStream stream;
    public final byte[] buffer;

    public StreamReadTask(InputStream stream, byte[] buffer, Resumable completion) {
        super(completion);
        this.stream = stream;
        this.buffer = buffer;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new StreamReadTask(this.stream, this.buffer, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StreamReadTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            // Reads up to buffer.length bytes and returns -1 at end of stream; a zero-length
            // buffer returns 0. Only the first bytesRead entries are new, because later entries
            // keep older data.
            int bytesRead = this.stream.read(this.buffer);
            return bytesRead;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
