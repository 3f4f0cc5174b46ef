/*
 * A single accessor for the text a caller can copy.
 */
package com.dorrefen.bk.model;

/**
 * Something whose text can be copied (a post, a message).
 */
public interface TextSource {

    String getContent();
}
