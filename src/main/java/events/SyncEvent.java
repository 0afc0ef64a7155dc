package events;

/**
 * Posted when the notes sync has finished.
 */
public class SyncEvent {
}
