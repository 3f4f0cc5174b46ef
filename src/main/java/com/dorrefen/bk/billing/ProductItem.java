/*
 * Plain public-field holder for one product entry: sort, identifier, id and active.
 */
package com.dorrefen.bk.billing;

public class ProductItem {
	public Integer sort;
	public String identifier;
	public String id;
	public String active;
}
