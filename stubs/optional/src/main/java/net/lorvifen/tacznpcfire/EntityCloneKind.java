// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.EntityCloneKind (plain, for running the mod here).
package net.lorvifen.tacznpcfire;

public enum EntityCloneKind { MOB, NPC }
