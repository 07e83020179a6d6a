// Stand-in for Minecraft's mutable component; translations resolve on each read.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    @Nullable private final String text;
    @Nullable private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String translate() {
        String raw = Language.getInstance().getOrDefault(key);
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format accepts every specifier, while the game's translation parser takes
            // only %s, %n$s and %% and shows the raw text for others.
            return String.format(raw, a);
        } catch (IllegalFormatException e) { return raw; }
    }
    @Override public Style getStyle() { return style; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withStyle(ChatFormatting format) { return withStyle(s -> s.withColor(format)); }
    @Override public String toString() { return getString(); }
}
