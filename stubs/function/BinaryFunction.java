// Stand-in for the Kotlin runtime's two-argument function type.
package function;

public interface BinaryFunction {
    Object invoke(Object first, Object second);
}
