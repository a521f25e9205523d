// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (plain, for building and running the mod here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Player extends LivingEntity {
    private static final double REACH = 4.5;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private GameType gameMode = GameType.SURVIVAL;
    private PermissionSet permissions = PermissionSet.NONE;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public GameType gameMode() { return gameMode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public PermissionSet permissions() { return permissions; }
    public void setPermissions(PermissionSet permissions) { this.permissions = permissions; }
    public boolean canUseGameMasterBlocks() { return isCreative() && permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    @Override
    public void tick() {
        super.tick();
        // Item pickup, plain: item entities within the player's reach go into the inventory.
        if (level().isClientSide() || isSpectator()) return;
        // Unlike Minecraft's touch-based pickup with a pickup delay, any item entity within reach
        // is taken at once.
        for (Entity entity : level().getAllEntities()) {
            if (!(entity instanceof ItemEntity item) || distanceToSqr(item) > REACH * REACH) continue;
            inventory.add(item.getItem());
            if (item.getItem().isEmpty()) item.discard();
        }
    }

    public float getDestroySpeed(BlockState state) {
        ItemStack held = getMainHandItem();
        // A fixed 6 or 1 by tool tag; Minecraft uses the held item's own speed plus enchantment,
        // effect, water and ground modifiers.
        return held.is(ItemTags.PICKAXES) || held.is(ItemTags.AXES) || held.is(ItemTags.SHOVELS) ? 6.0F : 1.0F;
    }
}
