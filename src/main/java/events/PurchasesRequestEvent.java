package events;

/**
 * Asks for the account's purchases that are not on this device yet to be downloaded.
 */
public class PurchasesRequestEvent {
}
