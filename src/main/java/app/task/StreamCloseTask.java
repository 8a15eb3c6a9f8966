/*
 * Closes an output stream and then an input stream as a suspendable block, run once and always
 * returning Unit.
 */
package app.task;

import java.io.FileOutputStream;
import java.io.InputStream;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class StreamCloseTask extends SuspendBlock implements BinaryFunction {

    public final FileOutputStream output;
    public final InputStream input;

    public StreamCloseTask(FileOutputStream output, InputStream input, Resumable completion) {
        super(completion);
        this.output = output;
        this.input = input;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new StreamCloseTask(this.output, this.input, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StreamCloseTask created = (StreamCloseTask) create((Resumable) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        created.invokeSuspend(unit);
        // The result of invokeSuspend is discarded and Unit is returned regardless.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            // The output stream is closed first, which flushes pending bytes. If that close
            // throws, the input stream is left open and the exception is rethrown unchecked.
            this.output.close();
            this.input.close();
            return kotlin.Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
