/*
 * Fetches the HTTP status of an HTTPS connection as a suspendable block; invoke binds a fresh copy
 * to the completion and returns the boxed status from invokeSuspend.
 */
package app.task;

import javax.net.ssl.HttpsURLConnection;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class ResponseCodeTask extends SuspendBlock implements BinaryFunction {

    public final HttpsURLConnection connection;

    public ResponseCodeTask(HttpsURLConnection connection, Resumable completion) {
        super(completion);
        this.connection = connection;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new ResponseCodeTask(this.connection, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResponseCodeTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            // getResponseCode connects if needed and blocks until the status line is read. It
            // returns -1 when no valid code can be parsed, and an IOException is rethrown
            // unchecked.
            int responseCode = this.connection.getResponseCode();
            return responseCode;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
