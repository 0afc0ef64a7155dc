package events;

/**
 * Posted by the store once its books are loaded.
 */
public class BookReadyEvent {
}
