// Stand-in for Ponder 1.0: only what this mod calls; not the real code.
package net.createmod.ponder.api.element;

public interface PonderElement {
    boolean isVisible();
    void setVisible(boolean visible);
}
