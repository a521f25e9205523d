// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents (plain, for building and running the mod here).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(l -> (e, s, a) -> {
        for (AllowDamage c : l) if (!c.allowDamage(e, s, a)) return false;
        return true;
    });
    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(l -> (e, s, base, taken, blocked) -> { for (AfterDamage c : l) c.afterDamage(e, s, base, taken, blocked); });
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(l -> (e, s, a) -> {
        for (AllowDeath c : l) if (!c.allowDeath(e, s, a)) return false;
        return true;
    });
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(l -> (e, s) -> { for (AfterDeath c : l) c.afterDeath(e, s); });

    private ServerLivingEntityEvents() {}

    public interface AllowDamage { boolean allowDamage(LivingEntity entity, DamageSource source, float amount); }
    public interface AfterDamage { void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked); }
    public interface AllowDeath { boolean allowDeath(LivingEntity entity, DamageSource source, float damageAmount); }
    public interface AfterDeath { void afterDeath(LivingEntity entity, DamageSource source); }
}
