/*
 * Counts spawn work against configured limits, answering each take call with whether that unit
 * still fits; reserveSquad carves out a child budget for one squad.
 */
package net.lorvifen.spawncontrol.scheduler;

import net.lorvifen.spawncontrol.profile.SpawnControlDocument;

public final class SpawnBudget {
    private final SpawnControlDocument.BudgetSettings limits;

    private int ruleChecks;
    private int positionChecks;
    private int entityCreates;
    private int successfulSpawns;
    private int squadEntities;

    public SpawnBudget(SpawnControlDocument.BudgetSettings limits) {
        this.limits = limits;
    }

    /**
     * Post-increment means a limit of 3 allows calls one to three (counts 0, 1, 2) and refuses the
     * fourth; counts keep rising after refusal.
     */
    public boolean takeRuleCheck() {
        return ruleChecks++ < limits.maxRuleChecksPerTick;
    }

    public boolean takePositionCheck() {
        return positionChecks++ < limits.maxPositionChecksPerTick;
    }

    public boolean takeEntityCreate() {
        return entityCreates++ < limits.maxEntityCreatesPerTick;
    }

    public boolean takeSuccessfulSpawn() {
        return successfulSpawns++ < limits.maxSuccessfulSpawnsPerTick;
    }

    public SpawnBudget reserveSquad(int requested) {
        // With a squad limit of 10 and 6 reserved, a request for 5 exceeds the remaining 4 and is
        // refused.
        if (requested < 1 || requested > limits.maxSquadEntitiesPerTick - squadEntities) return null;
        squadEntities += requested;

        // child budget limited to the reserved squad size
        SpawnControlDocument.BudgetSettings child = new SpawnControlDocument.BudgetSettings();
        child.maxEntityCreatesPerTick = requested;
        child.maxSuccessfulSpawnsPerTick = requested;
        // The child's position checks use its own count, so they are not charged to the parent.
        child.maxPositionChecksPerTick = limits.maxPositionChecksPerTick;
        return new SpawnBudget(child);
    }

    public boolean exhausted() {
        return ruleChecks >= limits.maxRuleChecksPerTick
                || positionChecks >= limits.maxPositionChecksPerTick
                || entityCreates >= limits.maxEntityCreatesPerTick
                || successfulSpawns >= limits.maxSuccessfulSpawnsPerTick;
    }
}
