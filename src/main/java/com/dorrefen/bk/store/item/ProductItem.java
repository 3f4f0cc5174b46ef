/*
 * Holds one store product; only the gold amount is computed, from the identifier.
 */
package com.dorrefen.bk.store.item;

/**
 * A gold product of the store: numeric id, identifier ("bkandroid.<prefix>.<n>.gold.<amount>"),
 * display title, gold amount and the time stamp some identifiers carry after a '|'.
 */
public class ProductItem {

    private int productId;
    private String identifier;
    private String title;
    private String timestamp;
    private int amount;

    public int getProductId() {
        return productId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /** The gold amount: the number after ".gold." in the identifier, unless set. */
    public int getAmount() {
        // A non-zero amount wins. Otherwise the number after the last ".gold." is parsed, e.g.
        // "bkandroid.x.1.gold.500" gives 500. Anything after it that is not a whole number, or no
        // ".gold." at all, gives 0.
        if (amount == 0 && identifier != null) {
            int i = identifier.lastIndexOf(".gold.");
            if (i >= 0) {
                try {
                    // i + 6 skips the six characters of ".gold.".
                    return Integer.parseInt(identifier.substring(i + 6));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return amount;
    }
}
