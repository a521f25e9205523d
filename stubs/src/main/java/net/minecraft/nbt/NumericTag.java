// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (one class for the byte, short, int, long, float and double tags) (plain, for building and running the mod here).
package net.minecraft.nbt;

import java.util.Optional;

public record NumericTag(byte getId, Number value) implements Tag {
    public static NumericTag of(int id, Number value) { return new NumericTag((byte) id, value); }

    public NumericTag copy() { return this; }

    public Optional<Number> asNumber() { return Optional.of(value); }

    public String toString() {
        return switch (getId) {
            case TAG_BYTE -> value.byteValue() + "b";
            case TAG_SHORT -> value.shortValue() + "s";
            case TAG_LONG -> value.longValue() + "L";
            case TAG_FLOAT -> value.floatValue() + "f";
            case TAG_DOUBLE -> value.doubleValue() + "d";
            default -> String.valueOf(value.intValue());
        };
    }
}
