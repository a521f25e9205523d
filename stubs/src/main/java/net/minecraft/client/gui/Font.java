// Stand-in for Minecraft's net.minecraft.client.gui.Font (plain: deterministic glyph widths, 9-px lines).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /**
     * Widths come from this fixed table instead of the loaded font's glyphs: 4 for a space, 2 or 4
     * for a few narrow characters, otherwise 6 or 9.
     */
    public static int advance(int cp) {
        if (cp == ' ') return 4;
        if ("il.,:;!|'`".indexOf(cp) >= 0) return 2;
        if ("It[]()".indexOf(cp) >= 0) return 4;
        return cp < 0x2000 ? 6 : 9;
    }

    public static String string(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((i, style, cp) -> { out.appendCodePoint(cp); return true; });
        return out.toString();
    }

    public int width(String text) { return text == null ? 0 : text.codePoints().map(Font::advance).sum(); }

    public int width(Component text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(string(text)); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0, i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            if ((w += advance(cp)) > maxWidth) break;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String line = "";
            for (String word : para.split("(?<= )")) {
                if (!line.isEmpty() && width(line + word.stripTrailing()) > maxWidth) { lines.add(line.stripTrailing()); line = ""; }
                while (line.isEmpty() && width(word.stripTrailing()) > maxWidth) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, Character.charCount(word.codePointAt(0)));
                    if (head.length() >= word.length()) break;
                    lines.add(head);
                    word = word.substring(head.length());
                }
                line += word;
            }
            lines.add(line.stripTrailing());
        }
        return lines;
    }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Each line keeps only the component's top-level style, unlike the game's splitter.
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, text.getStyle()));
        return out;
    }
}
