// Stand-in for NeoForge 21.1: only what this mod calls; not the real code.
package net.neoforged.fml.event;

// Marks the events that go on a mod's own bus.
public interface IModBusEvent {
}
