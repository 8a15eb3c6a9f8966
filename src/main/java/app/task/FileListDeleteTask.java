/*
 * Deletes every name listed in a JSONArray from one directory as a suspendable block, run once and
 * always returning Unit. Each name is resolved against the directory and deleted only when its
 * canonical path stays inside that directory and the file exists. An exception from a single
 * delete is ignored and the loop goes on.
 */
package app.task;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class FileListDeleteTask extends SuspendBlock implements BinaryFunction {

    public final JSONArray names;
    public final String directory;

    public FileListDeleteTask(JSONArray names, String directory, Resumable completion) {
        super(completion);
        this.names = names;
        this.directory = directory;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new FileListDeleteTask(this.names, this.directory, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        FileListDeleteTask created = (FileListDeleteTask) create((Resumable) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        created.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            JSONArray names = this.names;
            int count = names.length();
            for (int i = 0; i < count; i++) {
                // getString throws JSONException for a missing or non-string entry; it is rethrown
                // unchecked and stops the remaining deletions.
                String name = names.getString(i);
                File file = new File(this.directory, name);
                if (isInsideDirectory(file) && file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception ignored) {
                    }
                }
            }
            return kotlin.Unit.INSTANCE;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private boolean isInsideDirectory(File file) {
        try {
            String basePath = new File(this.directory, ".").getCanonicalPath();
            // A trailing separator is required so a sibling directory cannot match by prefix:
            // /data/dl becomes /data/dl/, so /data/dl2/x is rejected.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so that file is skipped.
            return false;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
