// Stand-in for Minecraft's net.minecraft.nbt.TagParser (plain, for building and running the mod here).
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class TagParser {
    private TagParser() {}

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        CompoundTag tag = parseCompoundAsArgument(reader);
        reader.skipWhitespace();
        if (reader.canRead()) throw error(reader, "Trailing data");
        return tag;
    }

    public static CompoundTag parseCompoundAsArgument(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != '{') throw error(reader, "Expected '{'");
        return (CompoundTag) value(reader);
    }

    private static CommandSyntaxException error(StringReader reader, String message) {
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": " + reader.getString());
    }

    private static Tag value(StringReader r) throws CommandSyntaxException {
        r.skipWhitespace();
        if (!r.canRead()) throw error(r, "Expected value");
        char c = r.peek();
        if (c == '{') {
            r.skip();
            CompoundTag tag = new CompoundTag();
            r.skipWhitespace();
            while (r.canRead() && r.peek() != '}') {
                r.skipWhitespace();
                String key = StringReader.isQuotedStringStart(r.peek()) ? r.readQuotedString() : r.readUnquotedString();
                if (key.isEmpty()) throw error(r, "Expected key");
                r.skipWhitespace();
                r.expect(':');
                tag.put(key, value(r));
                if (!separator(r, '}')) break;
            }
            r.skipWhitespace();
            r.expect('}');
            return tag;
        }
        if (c == '[') {
            r.skip();
            if (r.canRead(2) && "BIL".indexOf(r.peek()) >= 0 && r.peek(1) == ';') r.setCursor(r.getCursor() + 2);
            ListTag list = new ListTag();
            r.skipWhitespace();
            while (r.canRead() && r.peek() != ']') {
                list.add(value(r));
                if (!separator(r, ']')) break;
            }
            r.skipWhitespace();
            r.expect(']');
            return list;
        }
        if (StringReader.isQuotedStringStart(c)) return new StringTag(r.readQuotedString());
        String s = r.readUnquotedString();
        if (s.isEmpty()) throw error(r, "Expected value");
        return scalar(s);
    }

    private static boolean separator(StringReader r, char end) throws CommandSyntaxException {
        r.skipWhitespace();
        if (r.canRead() && r.peek() == ',') {
            r.skip();
            r.skipWhitespace();
            return true;
        }
        if (r.canRead() && r.peek() == end) return false;
        throw error(r, "Expected ',' or '" + end + "'");
    }

    private static Tag scalar(String s) {
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) return NumericTag.of(Tag.TAG_BYTE, (byte) (s.equalsIgnoreCase("true") ? 1 : 0));
        try {
            if (s.matches("[-+]?(0|[1-9][0-9]*)[bBsSlL]?")) {
                char last = Character.toLowerCase(s.charAt(s.length() - 1));
                String digits = Character.isLetter(last) ? s.substring(0, s.length() - 1) : s;
                return switch (last) {
                    case 'b' -> NumericTag.of(Tag.TAG_BYTE, Byte.parseByte(digits));
                    case 's' -> NumericTag.of(Tag.TAG_SHORT, Short.parseShort(digits));
                    case 'l' -> NumericTag.of(Tag.TAG_LONG, Long.parseLong(digits));
                    default -> NumericTag.of(Tag.TAG_INT, Integer.parseInt(digits));
                };
            }
            if (s.matches("[-+]?([0-9]+[.]?[0-9]*|[.][0-9]+)([eE][-+]?[0-9]+)?[fFdD]?")) {
                char last = Character.toLowerCase(s.charAt(s.length() - 1));
                if (last == 'f') return NumericTag.of(Tag.TAG_FLOAT, Float.parseFloat(s.substring(0, s.length() - 1)));
                return NumericTag.of(Tag.TAG_DOUBLE, Double.parseDouble(last == 'd' ? s.substring(0, s.length() - 1) : s));
            }
        } catch (NumberFormatException ignored) {
        }
        return new StringTag(s);
    }
}
