/*
 * Keeps observers in a list guarded by its own lock. Null and duplicate registrations are ignored,
 * and notifications go out in registration order.
 */
package com.dorrefen.bk.ext;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of observers and tells each of them when the object changed.
 */
public class Observable {

    public interface Observer {
        void update();
    }

    private final List<Observer> observers = new ArrayList<Observer>();

    public void addObserver(Observer observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(Observer observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void notifyObservers() {
        Observer[] copy;
        synchronized (observers) {
            // Observers are called on a snapshot and outside the lock. An observer may therefore
            // add or remove observers inside update without a ConcurrentModificationException and
            // without blocking other threads.
            copy = observers.toArray(new Observer[0]);
        }
        for (Observer observer : copy) {
            observer.update();
        }
    }
}
