// Stand-in for Cobblemon's EventObservable: subscribers called on each posted event, by priority.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Subscriber<T>(Priority priority, Function1<T, Unit> handler) {}

    private final List<Subscriber<T>> subscribers = new ArrayList<>();

    /**
     * This returns the observable itself rather than a subscription as in Cobblemon, so no handler
     * can be removed.
     */
    public EventObservable<T> subscribe(Priority priority, Function1<T, Unit> handler) {
        subscribers.add(new Subscriber<>(priority, handler));
        subscribers.sort(Comparator.comparing(Subscriber::priority));
        return this;
    }

    public void post(T event) {
        for (Subscriber<T> subscriber : List.copyOf(subscribers)) {
            subscriber.handler().invoke(event);
        }
    }
}
