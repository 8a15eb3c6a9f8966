// Stand-in for the Kotlin runtime's continuation type, under the name the tasks use.
package resume;

import kotlin.coroutines.Continuation;

public interface Resumable extends Continuation<Object> {
}
