/*
 * A Transform that returns its input Payload unchanged, as the same instance.
 */
package app.ui;

public final class IdentityTransform implements Transform {
    @Override
    public Payload apply(Payload sequence) {
        return sequence;
    }
}
