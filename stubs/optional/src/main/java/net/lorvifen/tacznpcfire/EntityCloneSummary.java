// Stand-in for lorvifen_warfare's net.lorvifen.tacznpcfire.EntityCloneSummary (plain, for running the mod here).
package net.lorvifen.tacznpcfire;

public record EntityCloneSummary(String templateId, String name) {}
