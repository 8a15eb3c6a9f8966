// Stand-in for the base of the system bars controller, which also carries the Kotlin runtime's
// Result check, handing on to kotlin.ResultKt.
package base;

import kotlin.ResultKt;

public abstract class InsetsCallbackBase {

    public InsetsCallbackBase(int flags) {
    }

    public abstract void setLightNavigationBar(boolean light);

    public abstract void setLightStatusBar(boolean light);

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
