/*
 * Carries a Device together with two display flags; the shorter constructors leave the flags they
 * do not take false.
 */
package events;

import com.fenteria.backend.domain.Device;

/**
 * Posted with this device's registration as the server knows it.
 */
public class DeviceEvent {

    private final Device device;
    private final boolean notify;
    private final boolean showEmail;

    public DeviceEvent(Device device) {
        this(device, false, false);
    }

    public DeviceEvent(Device device, boolean notify) {
        this(device, notify, false);
    }

    /**
     * All three constructors end here, so this is the only place the fields are set.
     */
    public DeviceEvent(Device device, boolean notify, boolean showEmail) {
        this.device = device;
        this.notify = notify;
        this.showEmail = showEmail;
    }

    public Device getDevice() {
        return device;
    }

    public boolean shouldNotify() {
        return notify;
    }

    public boolean shouldShowEmail() {
        return showEmail;
    }
}
