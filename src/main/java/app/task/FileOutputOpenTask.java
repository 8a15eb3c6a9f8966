/*
 * Opens a FileOutputStream on one file as a suspendable block; invoke binds a fresh copy to the
 * completion and returns the stream from invokeSuspend. Opening truncates an existing file to zero
 * length, and the caller owns the returned stream and must close it.
 */
package app.task;

import java.io.File;
import java.io.FileOutputStream;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class FileOutputOpenTask extends SuspendBlock implements BinaryFunction {

    public final File file;

    public FileOutputOpenTask(File file, Resumable completion) {
        super(completion);
        this.file = file;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new FileOutputOpenTask(file, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FileOutputOpenTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            return new FileOutputStream(this.file);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws any Throwable unchecked by casting to an inferred type parameter. The declared return
     * type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
