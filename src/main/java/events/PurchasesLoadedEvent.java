package events;

/**
 * Posted when the account's purchases are known, so missing ones can be downloaded.
 */
public class PurchasesLoadedEvent {
}
