// Stand-in for NeoForge's screen events: a screen about to open (cancellable) or closing.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class Opening extends ScreenEvent implements ICancellableEvent {
        /**
         * Drops the current screen; NeoForge's event keeps it and offers setNewScreen.
         */
        public Opening(Screen currentScreen, Screen newScreen) { super(newScreen); }

        public Screen getNewScreen() { return getScreen(); }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) { super(screen); }
    }
}
