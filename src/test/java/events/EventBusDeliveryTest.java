/*
 * Checks that events posted on the default greenrobot EventBus reach subscriber methods for
 * LoginFailedEvent and for AppEventBus used as an event type. Each test registers a subscriber,
 * posts one event and unregisters; delivery in the default posting mode is synchronous, so the
 * subscriber's fields are already set when the assertions run.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import eventbus.AppEventBus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusDeliveryTest {

    /**
     * Keeps the last event of each type, so a test can see which method was called.
     */
    public static class Subscriber {
        LoginFailedEvent loginFailed;
        AppEventBus restored;

        @Subscribe
        public void onSignInNeeded(LoginFailedEvent event) {
            loginFailed = event;
        }

        @Subscribe
        public void onAccountSyncRequested(AppEventBus event) {
            restored = event;
        }
    }

    @Test
    public void loginFailureAsBackendClientPostsItReachesEventsSubscriber() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            EventBus.getDefault().post(new LoginFailedEvent("Wrong password", "reader@example.com"));
        } finally {
            // Unregistering in finally keeps the shared default bus from holding the subscriber
            // into later tests.
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals("Wrong password", subscriber.loginFailed.getMessage());
        assertEquals("reader@example.com", subscriber.loginFailed.getEmail());
    }

    @Test
    public void restoreMarkerReachesAppEventBusSubscriber() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // An AppEventBus instance is posted as the event itself.
            EventBus.getDefault().post(new AppEventBus());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertNotNull(subscriber.restored);
    }
}
