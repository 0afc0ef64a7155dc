/*
 * Runs BillingManager's inventory query against StandInStore, which replaces the billing client in
 * the com.android.billingclient.api package. Each callback's inventory and result are recorded in
 * two parallel lists. setUp resets the store and disposes the singleton before taking a new one,
 * and tearDown disposes it again, so queried state does not carry from one test to the next.
 */
package com.fenteria.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final List<Inventory> inventories = new ArrayList<>();
    private final List<BillingResponse> responses = new ArrayList<>();
    private BillingManager billing;

    @Before
    public void setUp() {
        StandInStore.reset();
        Context context = RuntimeEnvironment.getApplication();
        // a fresh manager: the singleton may still hold what earlier tests queried
        BillingManager.getInstance(context, "device-1").dispose();
        billing = BillingManager.getInstance(context, "device-1");
    }

    @After
    public void tearDown() {
        billing.dispose();
    }

    private void queryInventory(List<String> bookIds, List<String> subscriptionIds) {
        billing.queryInventory(bookIds, subscriptionIds, (inventory, result) -> {
            inventories.add(inventory);
            responses.add(result);
        });
        // Idling the main looper lets any callback posted there run before the caller reads the
        // lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inventoryQueryThroughTheStandInFindsNothingOwned() {
        queryInventory(Arrays.asList("book-a", "book-b"),
                Arrays.asList("com.fenteria.chesspub1", "com.fenteria.chesspub3"));

        // One query gives exactly one callback, and it is not an error.
        assertEquals(1, responses.size());
        assertFalse(responses.get(0).isError());
        Inventory inventory = inventories.get(0);
        assertEquals(0, inventory.getPurchaseCount());
        // Two book ids plus two subscription ids give four SKU details, even though nothing is
        // owned and the prices are blank.
        assertEquals(4, inventory.getSkuDetailsCount());
        assertEquals("", inventory.getSkuDetails("book-a").getPrice());
    }

    @Test
    public void emptyBookListStillEndsTheQuery() {
        queryInventory(new ArrayList<>(), Arrays.asList("com.fenteria.chesspub1"));

        // Even with no books, the query must still call back and report nothing owned.
        assertFalse(responses.isEmpty());
        assertEquals(0, inventories.get(0).getPurchaseCount());
    }
}
