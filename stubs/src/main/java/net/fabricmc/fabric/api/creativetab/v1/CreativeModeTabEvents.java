// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.creativetab.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    public static final Event<ModifyOutputAll> MODIFY_OUTPUT_ALL = new Event<>(l -> (t, o) -> { for (ModifyOutputAll c : l) c.modifyOutput(t, o); });

    private CreativeModeTabEvents() {}

    public interface ModifyOutputAll { void modifyOutput(CreativeModeTab tab, CreativeModeTab.Output output); }
}
