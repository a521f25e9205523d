/*
 * Builds item stacks from equipment choices, checks settings against items and mob types, and
 * equips mobs. apply runs validate (the settings alone), then validateTarget (slot support for the
 * mob's type), then a compatibility pass over every non-air choice, all before any slot changes.
 * This way invalid settings throw IllegalArgumentException without leaving the mob half-equipped.
 * The two validate methods return an empty string on success and a message on the first problem.
 */
package net.lorvifen.spawncontrol.runtime;

import com.mojang.serialization.DynamicOps;

import net.lorvifen.spawncontrol.compat.vehicle.VehicleSpawnSupport;
import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.lorvifen.spawncontrol.profile.EquipmentSupport;
import net.lorvifen.spawncontrol.spawner.SpawnerAccess;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

public final class EquipmentService {
    private EquipmentService() {}

    /**
     * Uses the server registries from VehicleSpawnSupport for callers that have no level at hand.
     */
    public static ItemStack stack(EquipmentSettings.Choice choice) {
        return stack(choice, VehicleSpawnSupport.serverRegistries());
    }

    /**
     * An unparsable or unregistered id gives ItemStack.EMPTY, and a blank nbt gives a plain stack
     * of that item. Otherwise the parsed tag must have a components or id key; then id and count
     * are overwritten so the choice's item and a count of 1 win over the tag. getOrThrow throws if
     * the codec cannot decode the result.
     */
    public static ItemStack stack(EquipmentSettings.Choice choice, HolderLookup.Provider registries) {
        Identifier id = Identifier.tryParse(choice.item);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        if (choice.nbt.isBlank()) return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
        CompoundTag tag = SpawnerAccess.parseTag(choice.nbt);
        if (!tag.contains("components") && !tag.contains("id")) throw new IllegalArgumentException("equipment requires modern stack components");
        tag.putString("id", choice.item);
        tag.putInt("count", 1);
        return ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
    }

    /**
     * Empty stacks are always rejected, and hand slots accept any other stack. For other slots the
     * entity must exist. If the slot is a head decoration for this type, stacks with the
     * EQUIPPABLE component are rejected; otherwise the stack is accepted only when the entity
     * itself would put it in that slot. A runtime exception from that lookup counts as a
     * rejection.
     */
    public static boolean accepts(LivingEntity entity, String name, ItemStack stack) {
        if (stack.isEmpty()) return false;
        EquipmentSlot slot = EquipmentSlot.byName(name);
        if (slot.getType() == EquipmentSlot.Type.HAND) return true;
        if (entity == null) return false;
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id != null && EquipmentSupport.slot(id.toString(), false, name) == EquipmentSupport.Support.HEAD_DECORATION) {
            if (stack.has(DataComponents.EQUIPPABLE)) return false;
        }
        try { return entity.getEquipmentSlotForItem(stack) == slot; }
        catch (RuntimeException exception) { return false; }
    }

    /**
     * Only SET slots are checked, and the message names the first slot that EquipmentSupport
     * reports as unsupported for this target.
     */
    public static String validateTarget(EquipmentSettings settings, String entityId, boolean npc) {
        for (String slot : EquipmentSettings.SLOTS) {
            if ("SET".equals(settings.slot(slot).mode)
                    && EquipmentSupport.slot(entityId, npc, slot) == EquipmentSupport.Support.UNSUPPORTED)
                return "UNSUPPORTED EQUIPMENT SLOT: " + entityId + " / " + slot;
        }
        return "";
    }

    /**
     * For each SET slot the pool must be non-empty, every item must be registered, and any
     * non-blank nbt must parse; KEEP and other modes are skipped.
     */
    public static String validate(EquipmentSettings settings) {
        for (String slot : EquipmentSettings.SLOTS) {
            EquipmentSettings.SlotRule rule = settings.slot(slot);
            if (!"SET".equals(rule.mode)) continue;
            if (rule.pool.isEmpty()) return "EMPTY EQUIPMENT POOL: " + slot;
            for (EquipmentSettings.Choice choice : rule.pool) {
                Identifier id = Identifier.tryParse(choice.item);
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return "MISSING ITEM: " + choice.item;
                if (!choice.nbt.isBlank()) {
                    try { TagParser.parseCompoundFully(choice.nbt); }
                    catch (Exception exception) { return "INVALID ITEM NBT: " + choice.item; }
                }
            }
        }
        return "";
    }

    public static void apply(Mob mob, EquipmentSettings settings) {
        String error = validate(settings);
        if (!error.isEmpty()) throw new IllegalArgumentException(error);
        String targetError = validateTarget(settings,
                BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString(), false);
        if (!targetError.isEmpty()) throw new IllegalArgumentException(targetError);
        for (String name : EquipmentSettings.SLOTS) {
            if (!"SET".equals(settings.slot(name).mode)) continue;
            for (EquipmentSettings.Choice choice : settings.slot(name).pool) {
                // An air choice is skipped because it would build an empty stack, which accepts
                // always rejects; this lets air stand for an empty slot in a pool.
                if (!choice.item.equals("minecraft:air")
                        && !accepts(mob, name, stack(choice, mob.level().registryAccess())))
                    throw new IllegalArgumentException("INCOMPATIBLE EQUIPMENT: " + name + " / " + choice.item);
            }
        }
        // In the second pass, KEEP slots stay untouched and every other slot is overwritten. It is
        // cleared unless the mode is SET and the roll is under chance. Example: with chance 0.25,
        // a roll of 0.1 equips a chosen item and a roll of 0.6 leaves the slot empty; the drop
        // chance is set either way.
        for (String name : EquipmentSettings.SLOTS) {
            EquipmentSettings.SlotRule rule = settings.slot(name);
            if ("KEEP".equals(rule.mode)) continue;
            EquipmentSlot slot = EquipmentSlot.byName(name);
            ItemStack stack = ItemStack.EMPTY;
            if ("SET".equals(rule.mode) && mob.getRandom().nextDouble() < rule.chance) {
                // A second random draw picks the pool entry, separate from the chance roll.
                EquipmentSettings.Choice choice = rule.choose(mob.getRandom().nextDouble());
                stack = stack(choice, mob.level().registryAccess());
            }
            mob.setItemSlot(slot, stack);
            mob.setDropChance(slot, (float) rule.dropChance);
        }
        // This only turns pickup off; when preventPickup is false the mob keeps its current pickup
        // setting.
        if (settings.preventPickup) mob.setCanPickUpLoot(false);
    }
}
