// Stand-in for Immersive Vehicles' minecrafttransportsimulator.mcinterface.IWrapperNBT (plain, for running the mod here).
package minecrafttransportsimulator.mcinterface;

public interface IWrapperNBT {
    String getString(String key);

    void setString(String key, String value);

    double getDouble(String key);

    void setDouble(String key, double value);

    boolean getBoolean(String key);

    void setBoolean(String key, boolean value);

    boolean has(String key);
}
