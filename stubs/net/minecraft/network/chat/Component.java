// Stand-in for Minecraft's text component.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    Style getStyle();
    MutableComponent copy();
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** Args that are Components are read with getString; the text is String.format'ed over the Language entry. */
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent empty() { return literal(""); }
}
