package com.fenteria;

import java.util.Comparator;

/** Best average rating first; books without reviews last; ties by title. */
public class BookComparator implements Comparator<StoreBook> {

    @Override
    public int compare(StoreBook a, StoreBook b) {
        int byRating = Double.compare(average(b), average(a));
        return byRating != 0 ? byRating : String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
    }

    private static double average(StoreBook book) {
        return book.reviewCount > 0 ? book.rating / book.reviewCount : 0;
    }
}
