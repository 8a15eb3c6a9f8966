// Stand-in for the Kotlin runtime's base of suspend lambdas: create makes a fresh copy that
// resumes the given completion.
package suspension;

import resume.Resumable;

public abstract class SuspendBlock extends ContinuationBase {

    public SuspendBlock(Resumable completion) {
        super(completion);
    }

    public abstract Resumable create(Resumable completion);
}
