package app.ui;

/**
 * Maps one payload to another.
 */
public interface Transform {
    Payload apply(Payload payload);
}
