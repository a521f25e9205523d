// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (plain, for building and running the mod here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final List<Component> messages = new ArrayList<>();
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    public final List<SentParticle> particles = new ArrayList<>();
    public final List<SentSound> sounds = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        // Where the game sends a chat packet, this stub only appends the message to the messages
        // list.
        messages.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), this, position(), permissions(), getGameProfile().name(), this::sendSystemMessage);
    }

    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(this, level(), hand, hit);
        if (result != InteractionResult.PASS) return result;
        // Unlike the game, which lets the clicked block handle the use before the held item gets
        // it, this stub goes straight from the callback to the item's useOn.
        ItemStack stack = getItemInHand(hand);
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, hand, hit));
    }

    /** The game's entity use path: UseEntityCallback first, then the entity's own interaction. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(this, level(), hand, entity, new EntityHitResult(entity, location));
        // The game then tries the held item's interaction with a living entity when the entity
        // passes; this stub stops at the entity.
        return result != InteractionResult.PASS ? result : entity.interact(this, hand, location);
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || isSpectator() || !isCreative() && state.getDestroyProgress(this, level, pos) <= 0.0F) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, this);
        if (!level.removeBlock(pos, false)) return false;
        if (!isCreative()) destroyed.getBlock().playerDestroy(level, this, pos, destroyed, blockEntity, getMainHandItem().copy());
        return true;
    }

    public record SentParticle(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public record SentSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }
}
