/*
 * A LinkedList capped at a fixed size through add and addLast.
 */
package com.dorrefen.bk.service.chat;

import java.util.LinkedList;

/**
 * A list that keeps only its newest entries: adding beyond the limit drops the oldest.
 */
public class LimitedLinkedList<E> extends LinkedList<E> {

    private final int limit;

    public LimitedLinkedList(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        // For example, with limit 100 the 101st add removes the first entry; the return value is
        // still the one from super.
        while (size() > limit) {
            removeFirst();
        }
        return added;
    }

    @Override
    public void addLast(E e) {
        add(e);
    }
}
