/*
 * Names a list of verified product items; it adds nothing to ArrayList.
 */
package com.dorrefen.bk.store.item;

import java.util.ArrayList;

public class VerifiedProductItems extends ArrayList<VerifiedProductItem> {
}
