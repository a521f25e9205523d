// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance (plain, for building and running the mod here).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() { return attribute; }
    public void setBaseValue(double value) { baseValue = value; }
    public double getValue() { return attribute.sanitizeValue(baseValue); }
}
