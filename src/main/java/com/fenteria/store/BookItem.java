/*
 * Holds the display data for one row of the book list, as public fields set once by the
 * constructor and read directly by the list adapter when it binds a row.
 */
package com.fenteria.store;

/**
 * VO

 */
public class BookItem {
    public String productId;
    public String title;
    public String author;
    public String publisher;
    public String thumbnailUrl;
    public String localPrice;
    public String rating;
    /**
     * A string resource id, not literal text: the adapter passes it to the buy button's
     * setText(int).
     */
    public int buyButtonText;
    /**
     * A string resource id for the sample button, or -1, which makes the adapter skip setting its
     * text.
     */
    public int sampleButtonText;
    public boolean showTTIcon;
    public boolean showSampleButton;
    public boolean showRating;
    /**
     * A drawable resource id that the adapter sets as the buy button background.
     */
    public int buyButtonDrawable;

    /**
     * The arguments come in a different order from the fields: the button settings come before
     * showRating and rating.
     */
    public BookItem(String productId, String title,
                    String author, String publisher,
                    String thumbnailUrl, String localPrice,
                    int buyButtonText,int sampleButtonText,boolean showTTIcon,
                    boolean showSampleButton,int buyButtonDrawable, boolean showRating,
                    String rating) {
        this.productId = productId;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.thumbnailUrl = thumbnailUrl;
        this.localPrice = localPrice;
        this.buyButtonText = buyButtonText;
        this.sampleButtonText = sampleButtonText;
        this.showTTIcon = showTTIcon;
        this.showSampleButton = showSampleButton;
        this.buyButtonDrawable = buyButtonDrawable;
        this.showRating = showRating;
        this.rating = rating;
    }
}
