package events;

/**
 * Posted by NetworkMonitor when a network becomes available.
 */
public class BooksUpdatedEvent {
}
