package events;

/**
 * Posted by the store once the catalogue has been cached.
 */
public class StoreLoadedEvent {
}
