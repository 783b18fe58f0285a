// Stand-in for Forge 47's eventbus Event (not Forge): base class of everything posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
