/*
 * An ArrayList of forum threads that can sort itself by last post date.
 */
package com.dorrefen.bk.model.alliance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * Forum threads of the alliance.
 */
public class ForumThreadList extends ArrayList<ForumThread> {

    public ForumThreadList() {
        super();
    }

    public ForumThreadList(Collection<ForumThread> threads) {
        super(threads);
    }

    /** Latest post first. */
    public void sortThreads() {
        Collections.sort(this, new Comparator<ForumThread>() {
            @Override
            public int compare(ForumThread lhs, ForumThread rhs) {
                if (lhs.getLastPostDate() == null || rhs.getLastPostDate() == null) {
                    // Threads without a last post date go to the end: null against a date gives 1.
                    return lhs.getLastPostDate() == null ? (rhs.getLastPostDate() == null ? 0 : 1) : -1;
                }
                // The arguments are swapped so the newest post comes first.
                return rhs.getLastPostDate().compareTo(lhs.getLastPostDate());
            }
        });
    }
}
