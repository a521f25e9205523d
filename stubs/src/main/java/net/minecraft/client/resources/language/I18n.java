// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n (plain: A's en_us table, key when missing).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.TranslatableContents;

public class I18n {
    public static String get(String key, Object... args) { return TranslatableContents.format(key, args); }

    public static boolean exists(String key) { return TranslatableContents.has(key); }
}
