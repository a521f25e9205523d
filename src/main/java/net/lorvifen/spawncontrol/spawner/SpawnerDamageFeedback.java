/*
 * Gives hit feedback for one spawner entity to the players tracking it: a boss bar showing health,
 * plus hit particles and a hit sound. startTracking and stopTracking keep the viewer set, which is
 * null rather than empty when nobody watches. refresh creates, updates or removes the bar from the
 * current definition and instance state. damaged calls refresh, plays the sound, and sends
 * particles to each viewer. The particle options are cached per definition object, and removed
 * drops the bar and all viewers.
 */
package net.lorvifen.spawncontrol.spawner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

final class SpawnerDamageFeedback {
    private final SpawnerEntity owner;
    /**
     * Null whenever no player is tracking; refresh and damaged treat null as "nobody to show
     * anything to".
     */
    private Set<ServerPlayer> viewers;
    private ServerBossEvent bossBar;
    /**
     * Compared by reference in damaged, so a new definition object forces the particle to be
     * resolved again, even if its settings are equal.
     */
    private SpawnerDefinition particleDefinition;
    private ParticleOptions particle;

    SpawnerDamageFeedback(SpawnerEntity owner) {
        this.owner = owner;
    }

    void startTracking(ServerPlayer player) {
        if (owner.isRemoved()) return;
        if (viewers == null) viewers = new HashSet<>();
        viewers.add(player);
        // refresh runs first so the bar exists if it should; when it already existed, the loop in
        // refresh did not run for this player, and the next line adds them.
        refresh();
        if (bossBar != null) bossBar.addPlayer(player);
    }

    void stopTracking(ServerPlayer player) {
        if (bossBar != null) bossBar.removePlayer(player);
        if (viewers != null) {
            viewers.remove(player);
            // An empty set is collapsed to null so every other check only has to test for null.
            if (viewers.isEmpty()) viewers = null;
        }
        if (viewers == null) clearBar();
    }

    void refresh() {
        SpawnerInstance state = owner.instance();
        SpawnerDefinition d = state.definition;
        // The bar is shown only for a live, unretired spawner in health break mode with bossBar on
        // and at least one viewer; in any other case an existing bar is taken down.
        if (owner.isRemoved() || state.retired || state.health <= 0f
                || !d.string("breakMode").equals("health")
                || !d.bool("bossBar") || viewers == null) {
            clearBar();
            return;
        }
        // The colour options in the definition are lower-case enum names, so "red" becomes RED
        // here.
        BossEvent.BossBarColor color = BossEvent.BossBarColor.valueOf(d.string("bossBarColor")
                .toUpperCase(Locale.ROOT));
        if (bossBar == null) {
            // A new bar gets a random id and is shown to every current viewer at once.
            bossBar = new ServerBossEvent(UUID.randomUUID(), Component.literal(d.string("name")),
                    color, BossEvent.BossBarOverlay.PROGRESS);
            bossBar.setProgress(progress());
            for (ServerPlayer player : viewers) bossBar.addPlayer(player);
        } else {
            bossBar.setName(Component.literal(d.string("name")));
            bossBar.setColor(color);
            bossBar.setProgress(progress());
        }
    }

    void damaged() {
        refresh();
        SpawnerDefinition d = owner.instance().definition;
        SpawnerEffects.play(owner.instance(), "hitSound");
        if (!d.bool("hitParticles") || viewers == null || !(owner.level() instanceof ServerLevel level)) {
            return;
        }
        // Failed resolution also records the definition, so a bad particle id is tried once per
        // definition object, not on every hit.
        if (particleDefinition != d) {
            particleDefinition = d;
            particle = null;
            try {
                particle = SpawnerParticles.resolve(d.string("hitParticle"), d.string("hitParticleData"));
            } catch (RuntimeException error) {
                // The error text is stored on the instance and particle stays null, so the hits
                // that follow send nothing.
                owner.instance().detail = error.getMessage();
            }
        }
        if (particle == null) return;
        double width = owner.getBbWidth();
        double height = owner.getBbHeight();
        for (ServerPlayer player : viewers) {
            // Particles are centred at mid-height and spread in proportion to the hitbox, with at
            // least 0.15 per axis; a 1.0 by 1.0 box gives spreads of 0.4, 0.35 and 0.4.
            level.sendParticles(player, particle, false, false, owner.getX(),
                    owner.getY() + height * 0.5, owner.getZ(), d.integer("hitParticleCount"),
                    Math.max(0.15, width * 0.4), Math.max(0.15, height * 0.35),
                    Math.max(0.15, width * 0.4), 0.08);
        }
    }

    /**
     * Health over maxHealth, clamped to 0..1; for example, 25 of 100 gives 0.25 and an overhealed
     * 150 gives 1.
     */
    private float progress() {
        return (float) Math.max(0, Math.min(1, owner.instance().health
                / owner.instance().definition.number("maxHealth")));
    }

    private void clearBar() {
        if (bossBar != null) {
            bossBar.removeAllPlayers();
            bossBar = null;
        }
    }

    void removed() {
        clearBar();
        viewers = null;
    }

    ServerBossEvent bossBar() {
        return bossBar;
    }
}
