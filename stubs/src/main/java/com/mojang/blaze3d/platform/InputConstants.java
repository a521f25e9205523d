// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants (plain, for building and running the mod here).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYBOARD, SCANCODE, MOUSE }
}
