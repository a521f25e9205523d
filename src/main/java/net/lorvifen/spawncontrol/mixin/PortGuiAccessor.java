/*
 * Keeps a stack of the active GUI scissor regions so other code can read the current clip through
 * PortGuiAccess. It also gives access to the render state. Each enableScissor pushes its region
 * intersected with the one below it, and each disableScissor pops one entry, so the calls must
 * stay paired.
 */
package net.lorvifen.spawncontrol.mixin;

import java.util.ArrayDeque;

import net.lorvifen.spawncontrol.client.PortGuiAccess;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiGraphicsExtractor.class)
public abstract class PortGuiAccessor implements PortGuiAccess {
    
    @Unique private final ArrayDeque<ScreenRectangle> spawncontrol$clips = new ArrayDeque<>();
    
    @Override @Accessor("guiRenderState") public abstract GuiRenderState spawncontrol$state();
    /**
     * Returns null when no scissor is active.
     */
    @Override public ScreenRectangle spawncontrol$scissor() { return spawncontrol$clips.peek(); }
    
    @Inject(method = "enableScissor", at = @At("TAIL")) // クリップ領域をスタックに記録
    private void spawncontrol$pushClip(int x0, int y0, int x1, int y1, CallbackInfo callback) {
        GuiGraphicsExtractor g = (GuiGraphicsExtractor) (Object) this;
        // Corners become position plus size before being mapped through the current pose. For
        // example, (10,20)-(50,60) becomes a 40x40 rectangle at (10,20).
        ScreenRectangle clip = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(g.pose());
        if (!spawncontrol$clips.isEmpty()) clip = clip.intersection(spawncontrol$clips.peek());
        // A zero-size rectangle stands in when there is no overlap, so every enable still pushes
        // exactly one entry for its matching pop.
        spawncontrol$clips.push(clip == null ? new ScreenRectangle(0, 0, 0, 0) : clip);
    }
    
    @Inject(method = "disableScissor", at = @At("TAIL")) // クリップ終了時に1つ前に戻す
    private void spawncontrol$popClip(CallbackInfo callback) {
        // The guard keeps an unmatched disable from throwing on an empty stack.
        if (!spawncontrol$clips.isEmpty()) spawncontrol$clips.pop();
    }
}
