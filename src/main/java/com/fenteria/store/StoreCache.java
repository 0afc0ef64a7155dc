/*
 * A single process-wide instance holds in-memory store data as public maps that callers read and
 * write directly. The static helpers look up product ids case-insensitively. InstanceHolder
 * creates the instance on the first getInstance call. purchasedBooks, productIds and purchases
 * start null and need null checks; the other maps start empty.
 */
package com.fenteria.store;

import com.fenteria.StoreBook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This caches books and purchases
 */

public class StoreCache {

    private static final String TAG = "n";
    
    // productId -> StoreBook
    public HashMap<String, StoreBook> books = new HashMap<>();

    // productId -> StoreBook
    public HashMap<String, StoreBook> sampleBooks = new HashMap<>();
    
    public HashMap<String, StoreBook> pendingBooks = new HashMap<>();

    /**
     * Starts null, unlike the maps above.
     */
    public HashMap<String, StoreBook> purchasedBooks;

    public List<String> productIds;

    // cache used for handling purchases on the listener
    public Map<String, String> purchases;

    public Map<String, String> purchaseFlags = new HashMap<>();

    /**
     * Scans books and then sampleBooks case-insensitively, and returns null when neither holds the
     * id. A match in sampleBooks overwrites vo, so it wins: with "abc" in books and "ABC" in
     * sampleBooks, the sample entry is returned.
     */
    public static StoreBook findBook(String productId) {
        StoreBook vo = null;
        if (getInstance().books != null) {
            if (getInstance().books.values().size() > 0) {
                for (String key : getInstance().books.keySet()) {
                    if (key.equalsIgnoreCase(productId)) {
                        vo = getInstance().books.get(key);
                        break;
                    }
                }
            }
        }
        if (getInstance().sampleBooks != null) {
            if (getInstance().sampleBooks.values().size() > 0) {
                for (String key : getInstance().sampleBooks.keySet()) {
                    if (key.equalsIgnoreCase(productId)) {
                        vo = getInstance().sampleBooks.get(key);
                        break;
                    }
                }
            }
        }
        return vo;
    }

    /**
     * Checks only books, not sampleBooks, and ignores case.
     */
    public static boolean hasBook(String productId) {
        if (getInstance().books != null) {
            if (getInstance().books.values().size() > 0) {
                for (String key : getInstance().books.keySet()) {
                    if (key.equalsIgnoreCase(productId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasBooks() {
        // Unlike hasBook, this counts only books and assumes the map is non-null.
        return books.size() > 0;
    }
    
    public boolean hasPurchases() {
        return getInstance().purchases != null && getInstance().purchases.size() > 0;
    }


    public static StoreCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StoreCache() {
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, that is on the first getInstance call. Class
         * initialization guarantees it is created once.
         */
        private static StoreCache INSTANCE = new StoreCache();
    }

}
