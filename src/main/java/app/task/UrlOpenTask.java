/*
 * Opens a connection for a URL as a suspendable block; invoke binds a fresh copy to the completion
 * and returns the URLConnection.
 */
package app.task;

import java.net.URL;

import function.BinaryFunction;
import resume.Resumable;
import suspension.SuspendBlock;

public final class UrlOpenTask extends SuspendBlock implements BinaryFunction {

    public final URL url;

    public UrlOpenTask(URL url, Resumable completion) {
        super(completion);
        this.url = url;
    }

    @Override
    public final Resumable create(Resumable completion) {
        return new UrlOpenTask(this.url, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UrlOpenTask) create((Resumable) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        try {
            kotlin.ResultKt.throwOnFailure(value);
            // openConnection only creates the connection object, and no network traffic happens
            // until a later call such as getResponseCode. The type of the result depends on the
            // URL scheme.
            return this.url.openConnection();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
