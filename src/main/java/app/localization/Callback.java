package app.localization;

/**
 * Receives one value when an asynchronous step is done.
 */
public interface Callback<T> {
    void execute(T value);
}
