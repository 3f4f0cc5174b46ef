/*
 * Typed ArrayList of VerifiedProductItem with no added behaviour.
 */
package com.dorrefen.bk.billing;

import java.util.ArrayList;

public class VerifiedProductItems extends ArrayList<VerifiedProductItem>{
}
