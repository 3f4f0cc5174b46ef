/*
 * Subscribes handlers by event class; each runs on its Executor, and Handler<? super T> lets a
 * supertype handler take T events.
 */
package events;

import java.util.concurrent.Executor;

/**
 * Lets a component subscribe to events of one type; the handler is called on the executor given.
 */
public interface UnitCountMap {

    interface Handler<T> {
        void handle(T event);
    }

    <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler);
}
