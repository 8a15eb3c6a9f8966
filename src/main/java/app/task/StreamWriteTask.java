/*
 * Writes the first counter.element bytes of a shared buffer to a file stream as a suspendable
 * block, run once and returning Unit. The count is read from the shared IntRef when the block
 * runs, not when it is built, so it is whatever value was stored last.
 */
package app.task;

import java.io.FileOutputStream;

import function.BinaryFunction;
import kotlin.jvm.internal.Ref.IntRef;
import resume.Resumable;
import suspension.SuspendBlock;

public final class StreamWriteTask extends SuspendBlock implements BinaryFunction {

    public final FileOutputStream stream;
    public final IntRef counter;
    public final byte[] buffer;

    public StreamWriteTask(FileOutputStream stream, byte[] buffer, IntRef counter, Resumable completion) {
        super(completion);
        this.stream = stream;
        this.counter = counter;
        this.buffer = buffer;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new StreamWriteTask(this.stream, this.buffer, this.counter, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StreamWriteTask created = (StreamWriteTask) create((Resumable) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        created.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            int bytesToWrite = this.counter.element;
            // A count of -1 makes write throw IndexOutOfBoundsException, so the caller must stop
            // at end of stream before writing; a count of 0 writes nothing.
            this.stream.write(this.buffer, 0, bytesToWrite);
            return kotlin.Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
