// Stand-in for the Facebook SDK 3 GraphUser (Facebook is not available here, so none is ever read).
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    Object getProperty(String name);
}
