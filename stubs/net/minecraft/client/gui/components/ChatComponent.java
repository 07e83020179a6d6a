// Stand-in for Minecraft's chat: keeps the messages it was given.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    /** Stand-in: every message added, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    public void addMessage(Component message) { messages.add(message); }
}
