package com.dorrefen.bk.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List of product items.
 */
public class ProductList extends ArrayList<ProductItem> {

    /**
     * Filters the product list according to the given prefix. A product is
     * kept if its identifier matches "bkandroid\\." + prefix +
     * "\\..*\\.gold\\.\\d*" or starts with "android.test"; all other products
     * are removed.
     * 
     * @param filteredProductPrefix
     *            the prefix to filter by
     */
    public void filterProductItems(String filteredProductPrefix) {
        // The prefix goes into the pattern unescaped, so regex metacharacters in it change the
        // match. For prefix "de": "bkandroid.de.x.gold.100" is kept.
        Pattern p = Pattern.compile("bkandroid\\." + filteredProductPrefix + "\\..*\\.gold\\.\\d*");
        // Copies the list first because it is cleared and refilled in place; a null identifier
        // throws here.
        List<ProductItem> tmpList = new ArrayList<ProductItem>(this);
        clear();

        for (ProductItem i : tmpList) {
            Matcher m = p.matcher(i.identifier);
            if (m.matches() || i.identifier.startsWith("android.test")) {
                add(i);
            }
        }
    }

}
