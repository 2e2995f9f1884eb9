// Stand-in for Architectury's Event: listeners, and an invoker that calls each in turn.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
