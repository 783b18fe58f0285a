// Stand-in for Forge 47's IEventBus (not Forge): listeners keyed by the event type they take.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers a listener; its event type is read from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls, in registration order, every listener whose event type accepts the event. */
    void post(Event event);
}
