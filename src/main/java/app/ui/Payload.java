package app.ui;

/**
 * What a Transform takes and gives.
 */
public interface Payload {
}
