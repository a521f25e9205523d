/*
 * Declares a two-constant enum; ordinals follow declaration order, zero then one.
 */
package net.lorvifen.spawncontrol.network.compat;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
