// Stand-in for Minecraft's net.minecraft.world.entity.Mob (plain, for building and running the mod here).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Mob extends LivingEntity {
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private boolean leftHanded;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_DAMAGE);
    }

    @Override protected AttributeSupplier.Builder defaultAttributes() { return createMobAttributes(); }

    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setLeftHanded(boolean leftHanded) { this.leftHanded = leftHanded; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public boolean checkSpawnRules(Level level, EntitySpawnReason reason) { return true; }

    public boolean checkSpawnObstruction(Level level) { return level.noCollision(this, getBoundingBox()); }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Only rolls handedness, while the game's finalizeSpawn also adds a random follow-range
        // bonus.
        setLeftHanded(getRandom().nextFloat() < 0.05F);
        return groupData;
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Drops each item unchanged at its plain chance, while the game also raises chances with
        // looting and randomly damages dropped gear.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty() && getRandom().nextFloat() < getDropChance(slot)) {
                spawnAtLocation(level, stack.copy());
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("CanPickUpLoot", canPickUpLoot);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("LeftHanded", leftHanded);
        CompoundTag chances = new CompoundTag();
        dropChances.forEach((slot, chance) -> chances.putFloat(slot.getName(), chance));
        if (!chances.isEmpty()) output.store("drop_chances", CompoundTag.CODEC, chances);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        canPickUpLoot = input.getBooleanOr("CanPickUpLoot", false);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        leftHanded = input.getBooleanOr("LeftHanded", false);
        CompoundTag chances = input.read("drop_chances", CompoundTag.CODEC).orElseGet(CompoundTag::new);
        for (String key : chances.keySet()) dropChances.put(EquipmentSlot.byName(key), chances.getFloatOr(key, 0.085F));
    }
}
