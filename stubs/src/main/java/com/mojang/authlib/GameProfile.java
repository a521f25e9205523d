// Stand-in for Mojang's com.mojang.authlib.GameProfile (plain, for building and running the mod here).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
