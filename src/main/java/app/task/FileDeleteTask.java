/*
 * Deletes one file as a suspendable block; invoke binds a new copy to the completion and runs it
 * straight away.
 */
package app.task;

import java.io.File;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class FileDeleteTask extends SuspendBlock implements BinaryFunction {

    public final File file;

    public FileDeleteTask(File file, Resumable completion) {
        super(completion);
        this.file = file;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new FileDeleteTask(file, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FileDeleteTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        kotlin.ResultKt.throwOnFailure(value);
        // Returns the Boolean from File.delete, which is false when the file was absent or could
        // not be removed; no exception is thrown for that.
        return this.file.delete();
    }
}
