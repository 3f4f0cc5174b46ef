/*
 * Unchecked exception type with no added fields, constructors or message.
 */
package com.dorrefen.bk.ext;

@SuppressWarnings("serial")
public class NotImplementedException extends RuntimeException {

}
