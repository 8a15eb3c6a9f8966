// Stand-in for the Kotlin runtime's shared int reference: a mutable int that blocks share.
package runtime;

public final class IntCell {
    public int value;
}
