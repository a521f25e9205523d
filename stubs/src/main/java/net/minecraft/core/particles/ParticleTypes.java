// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (plain, for building and running the mod here).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = simple("crit"), FLAME = simple("flame"), SMOKE = simple("smoke"), LARGE_SMOKE = simple("large_smoke"),
            CLOUD = simple("cloud"), POOF = simple("poof"), HEART = simple("heart"), HAPPY_VILLAGER = simple("happy_villager"),
            ANGRY_VILLAGER = simple("angry_villager"), EXPLOSION = simple("explosion"), PORTAL = simple("portal"), END_ROD = simple("end_rod"),
            ENCHANT = simple("enchant"), SOUL_FIRE_FLAME = simple("soul_fire_flame"), WITCH = simple("witch"), NOTE = simple("note"),
            TOTEM_OF_UNDYING = simple("totem_of_undying"), DAMAGE_INDICATOR = simple("damage_indicator");
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", null), BLOCK_MARKER = register("block_marker", null),
            FALLING_DUST = register("falling_dust", null);
    public static final ParticleType<ItemParticleOption> ITEM = register("item", null);
    public static final ParticleType<DustParticleOptions> DUST = register("dust",
            t -> new DustParticleOptions(t.getIntOr("color", 0xFFFFFF), t.getFloatOr("scale", 1)));
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION = register("dust_color_transition",
            t -> new DustColorTransitionOptions(t.getIntOr("from_color", 0xFFFFFF), t.getIntOr("to_color", 0xFFFFFF), t.getFloatOr("scale", 1)));
    public static final ParticleType<SculkChargeParticleOptions> SCULK_CHARGE = register("sculk_charge",
            t -> new SculkChargeParticleOptions(t.getFloatOr("roll", 0)));
    public static final ParticleType<ShriekParticleOption> SHRIEK = register("shriek", t -> new ShriekParticleOption(t.getIntOr("delay", 0)));

    private ParticleTypes() {}

    private static SimpleParticleType simple(String id) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType()); }

    private static <T extends ParticleOptions> ParticleType<T> register(String id, Function<CompoundTag, T> decode) {
        // Decoding reads fields from a CompoundTag with fallback values and encoding always yields
        // an empty tag, unlike Minecraft, whose codecs require and write each option field; block
        // and item options cannot be decoded here at all.
        Codec<T> codec = Codec.of(t -> {
            if (decode == null) throw new IllegalArgumentException("SNBT options are not read for " + id);
            return decode.apply((CompoundTag) t);
        }, o -> new CompoundTag());
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new ParticleType<>(codec));
    }
}
