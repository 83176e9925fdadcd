package app.listeners;

/**
 * Marks a callback of the timeblock settings picker; it declares no methods.
 */
public interface TimeblockPickerListener {
}
