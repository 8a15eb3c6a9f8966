// Stand-in for the base of the system bars controller.
package base;

public abstract class InsetsCallbackBase {

    public InsetsCallbackBase(int flags) {
    }

    public abstract void setLightNavigationBar(boolean light);

    public abstract void setLightStatusBar(boolean light);
}
