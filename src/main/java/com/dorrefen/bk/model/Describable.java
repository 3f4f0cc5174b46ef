/*
 * Lets an object be shared as a link; unless an implementation overrides getDescription, its
 * description is that same link.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

/**
 * Something that can be shared as a link (an alliance, a support bridge); its description is
 * that link.
 */
public interface Describable {

    String getShareLink(BkContext context);

    default CharSequence getDescription(BkContext context) {
        return getShareLink(context);
    }
}
