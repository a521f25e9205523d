// Stand-in for Immersive Vehicles' 1.21 interface mcinterface1211.WrapperNBT (plain: IWrapperNBT over a CompoundTag).
package mcinterface1211;

import minecrafttransportsimulator.mcinterface.IWrapperNBT;
import net.minecraft.nbt.CompoundTag;

public class WrapperNBT implements IWrapperNBT {
    final CompoundTag tag;

    WrapperNBT(CompoundTag tag) { this.tag = tag; }

    @Override public String getString(String key) { return tag.getStringOr(key, ""); }
    @Override public void setString(String key, String value) { tag.putString(key, value); }
    @Override public double getDouble(String key) { return tag.getDoubleOr(key, 0); }
    @Override public void setDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public boolean getBoolean(String key) { return tag.getBooleanOr(key, false); }
    @Override public void setBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public boolean has(String key) { return tag.contains(key); }
}
