/*
 * Exposes a GUI render state and the current scissor rectangle through two prefixed accessor
 * methods.
 */
package net.lorvifen.spawncontrol.client;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

public interface PortGuiAccess {
    GuiRenderState spawncontrol$state();
    ScreenRectangle spawncontrol$scissor();
}
