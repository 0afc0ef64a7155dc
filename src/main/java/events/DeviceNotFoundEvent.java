package events;

/**
 * Posted when the server does not know this device yet.
 */
public class DeviceNotFoundEvent {
}
