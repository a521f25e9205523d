// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (plain, for building and running the mod here).
package net.minecraft.client.resources.model;

public class ModelManager {
}
