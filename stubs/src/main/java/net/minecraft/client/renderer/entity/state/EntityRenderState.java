// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState (plain fields the mod touches).
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public int lightCoords = 0xF000F0;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}
