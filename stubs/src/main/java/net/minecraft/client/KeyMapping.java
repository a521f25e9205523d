// Stand-in for Minecraft's net.minecraft.client.KeyMapping (plain: counts presses of its key).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

public class KeyMapping implements Comparable<KeyMapping> {
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private int clickCount;
    private boolean down;

    public record Category(Identifier id) {
        public static final List<Category> SORT_ORDER = new ArrayList<>();
        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category MISC = register(Identifier.withDefaultNamespace("misc"));
        public static final Category MULTIPLAYER = register(Identifier.withDefaultNamespace("multiplayer"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));
        public static final Category INVENTORY = register(Identifier.withDefaultNamespace("inventory"));

        public static Category register(Identifier id) {
            Category category = new Category(id);
            SORT_ORDER.add(category);
            return category;
        }
    }

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name; this.type = type; this.key = key; this.category = category;
        ALL.add(this);
    }

    public Category getCategory() { return category; }
    public String getName() { return name; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * Unlike the game, where set only updates the held state and a separate click call counts
     * presses, this stub counts a press on each up-to-down change.
     */
    public static void set(int key, boolean pressed) {
        for (KeyMapping m : ALL) if (m.type == InputConstants.Type.KEYBOARD && m.key == key) {
            if (pressed && !m.down) m.clickCount++;
            m.down = pressed;
        }
    }

    /**
     * Names are compared as raw keys, not as translated text as in the game.
     */
    @Override public int compareTo(KeyMapping other) {
        if (category.equals(other.category)) return name.compareTo(other.name);
        return Integer.compare(Category.SORT_ORDER.indexOf(category), Category.SORT_ORDER.indexOf(other.category));
    }
}
