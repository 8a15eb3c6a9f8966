// Stand-in for the Kotlin runtime's base of compiled suspend blocks: resuming runs invokeSuspend
// and hands its outcome, or its failure, on to the completion unless it suspended.
package suspension;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import resume.Resumable;

public abstract class ContinuationBase implements Resumable {

    private final Resumable completion;

    public ContinuationBase(Resumable completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object value) throws Exception;

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        // Unlike Kotlin's base, this releases no intercepted continuation before resuming the
        // completion.
        completion.resumeWith(outcome);
    }
}
