package eventbus;

/**
 * Marker event posted after the books have been restored.
 */
public class AppEventBus {
}
