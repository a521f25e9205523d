// Stand-in for Immersive Vehicles' minecrafttransportsimulator.mcinterface.IWrapperPlayer (plain, for running the mod here).
package minecrafttransportsimulator.mcinterface;

public interface IWrapperPlayer {
}
