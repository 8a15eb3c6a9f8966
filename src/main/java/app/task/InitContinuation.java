/*
 * Suspended state for TaskPool.computeDigest. Resuming stores the delivered value, flags label and
 * calls computeDigest again with null for both other arguments, so the saved state, not those
 * arguments, must drive the resumed step.
 */
package app.task;

import java.security.NoSuchAlgorithmException;

import resume.Resumable;
import suspension.ContinuationBase;
import util.TaskPool;

public final class InitContinuation extends ContinuationBase {

    public TaskPool context;
    public Object result;
    public int label;

    public InitContinuation(Resumable completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object value) throws NoSuchAlgorithmException {
        this.result = value;
        // the sign bit marks the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return TaskPool.computeDigest(null, null, this);
    }
}
