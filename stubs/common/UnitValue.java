// Stand-in for the Kotlin runtime's Unit: the one value a block gives when it has no result.
package common;

public final class UnitValue {

    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
