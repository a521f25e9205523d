/*
 * Turns a particle id and an options text into ParticleOptions for spawner effects. resolve
 * accepts SNBT decoded by the particle type's own codec or, for eight particle ids, a short
 * space-separated form. Every failure surfaces as IllegalArgumentException. defaultData and
 * hasSuggestedOptions cover those same eight ids, and isValid and requiresData test a text by
 * calling resolve.
 */
package net.lorvifen.spawncontrol.spawner;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SculkChargeParticleOptions;
import net.minecraft.core.particles.ShriekParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStackTemplate;

import org.joml.Vector3f;

public final class SpawnerParticles {
    private SpawnerParticles() {}

    public static ParticleOptions resolve(String particleId, String particleData) {
        // Null or over-long input (id over 256, options over 2048 characters) is refused before
        // any parsing.
        if (particleId == null || particleData == null || particleId.length() > 256 || particleData.length() > 2048)
            throw new IllegalArgumentException("particle_data");
        Identifier id = Identifier.tryParse(particleId);
        ParticleType<?> type = id == null ? null : BuiltInRegistries.PARTICLE_TYPE.getOptional(id).orElse(null);
        if (type == null) throw new IllegalArgumentException("Unknown particle: " + id);
        String args = particleData.trim();
        try {
            StringReader reader = new StringReader(args);
            ParticleOptions options;
            // Empty options or text starting with "{" take the SNBT route; empty options decode an
            // empty compound with the type's codec.
            if (args.isEmpty() || args.startsWith("{")) {
                CompoundTag tag = args.isEmpty() ? new CompoundTag() : TagParser.parseCompoundAsArgument(reader);
                // Registry access is built from the built-in registries, so decoding needs no
                // running level.
                RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
                options = type.codec().codec().parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
            } else options = switch (id.toString()) {
                case "minecraft:block", "minecraft:block_marker", "minecraft:falling_dust" ->
                        new BlockParticleOption((ParticleType<BlockParticleOption>) type,
                                BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, reader, false).blockState());
                case "minecraft:item" -> {
                    RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
                    CommandBuildContext context = CommandBuildContext.simple(registries, FeatureFlags.DEFAULT_FLAGS);
                    yield new ItemParticleOption((ParticleType<ItemParticleOption>) type,
                            ItemStackTemplate.fromNonEmptyStack(ItemArgument.item(context).parse(reader).createItemStack(1)));
                }
                // The floats are packed into a color with full alpha. "1 0.3 0.1 1" gives red 1,
                // green 0.3, blue 0.1 and scale 1.
                case "minecraft:dust" -> new DustParticleOptions(ARGB.colorFromFloat(1, number(reader), number(reader), number(reader)), number(reader));
                case "minecraft:dust_color_transition" -> {
                    // The scale sits between the two colors. "1 0.3 0.1 1 0.1 0.3 1" goes from (1,
                    // 0.3, 0.1) to (0.1, 0.3, 1) at scale 1.
                    Vector3f from = color(reader); float scale = number(reader); Vector3f to = color(reader);
                    yield new DustColorTransitionOptions(ARGB.colorFromFloat(1, from.x, from.y, from.z), ARGB.colorFromFloat(1, to.x, to.y, to.z), scale);
                }
                case "minecraft:sculk_charge" -> new SculkChargeParticleOptions(number(reader));
                case "minecraft:shriek" -> new ShriekParticleOption(reader.readInt());
                default -> throw new IllegalArgumentException("Use this particle's 1.21 SNBT options: " + id);
            };
            // Anything but trailing whitespace after the options fails, so "1 0.3 0.1 1 5" is
            // refused for dust.
            reader.skipWhitespace();
            if (reader.canRead()) throw new IllegalArgumentException("Unexpected particle options: " + args);
            return options;
        } catch (CommandSyntaxException | IllegalStateException error) {
            throw new IllegalArgumentException("Particle options required for " + id + ": " + error.getMessage());
        }
    }
    private static float number(StringReader reader) throws CommandSyntaxException {
        // Whitespace is skipped before each number, and NaN and infinities are refused.
        reader.skipWhitespace(); float value = reader.readFloat();
        if (!Float.isFinite(value)) throw new IllegalArgumentException("Particle number must be finite.");
        return value;
    }
    private static Vector3f color(StringReader reader) throws CommandSyntaxException {
        return new Vector3f(number(reader), number(reader), number(reader));
    }
    public static String defaultData(String id) {
        return switch (id) {
            case "minecraft:block", "minecraft:block_marker", "minecraft:falling_dust" -> "minecraft:stone";
            case "minecraft:item" -> "minecraft:diamond";
            case "minecraft:dust" -> "1 0.3 0.1 1";
            case "minecraft:dust_color_transition" -> "1 0.3 0.1 1 0.1 0.3 1";
            case "minecraft:sculk_charge", "minecraft:shriek" -> "0";
            default -> "";
        };
    }
    public static boolean hasSuggestedOptions(String id) {
        // Trims the id, unlike defaultData, and treats null as empty.
        return switch (id == null ? "" : id.trim()) {
            case "minecraft:block", "minecraft:block_marker", "minecraft:falling_dust", "minecraft:item",
                    "minecraft:dust", "minecraft:dust_color_transition", "minecraft:sculk_charge",
                    "minecraft:shriek" -> true;
            default -> false;
        };
    }
    /**
     * True whenever empty options fail, which includes unknown or malformed ids as well as types
     * that need options.
     */
    public static boolean requiresData(String id) { return !isValid(id, ""); }
    public static boolean isValid(String id, String data) {
        // A null id or null data becomes an empty string. Only IllegalArgumentException is caught,
        // and it is reported as false.
        try { resolve(id == null ? "" : id, data == null ? "" : data); return true; }
        catch (IllegalArgumentException ignored) { return false; }
    }
}
