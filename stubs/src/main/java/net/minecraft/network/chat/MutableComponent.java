// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (plain, for building and running the mod here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }


    public String getString() {
        StringBuilder b = new StringBuilder(key == null ? text : TranslatableContents.format(key, args));
        siblings.forEach(s -> b.append(s.getString()));
        return b.toString();
    }

    public Style getStyle() { return style; }

    public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }


    public MutableComponent withColor(int color) { return setStyle(style.withColor(color)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key) && Arrays.equals(c.args, args)
                && c.siblings.equals(siblings) && c.style.equals(style);
    }

    public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings); }

    /**
     * Shows only the text, or the key and args; siblings and style are left out, whereas the
     * game's toString adds them when present.
     */
    public String toString() { return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
