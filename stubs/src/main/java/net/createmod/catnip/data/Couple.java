// Stand-in for Catnip 1.0: only what this mod calls; not the real code.
package net.createmod.catnip.data;

/** Two values of one type. */
public record Couple<T>(T first, T second) {
    public static <T> Couple<T> create(T first, T second) { return new Couple<>(first, second); }
    public T getFirst() { return first; }
    public T getSecond() { return second; }
}
