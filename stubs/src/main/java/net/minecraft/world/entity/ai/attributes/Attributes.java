// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (plain, for building and running the mod here).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * Plain Attribute fields, where Minecraft exposes Holder<Attribute> constants and many more
     * attributes.
     */
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute ARMOR = new Attribute("attribute.name.armor", 0.0, 0.0, 30.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.attack_damage", 2.0, 0.0, 2048.0);

    private Attributes() {
    }
}
