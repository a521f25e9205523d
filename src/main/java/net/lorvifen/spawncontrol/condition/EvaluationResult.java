/*
 * Records named pass/fail checks in call order, then reduces them to one verdict and a
 * line-per-step text report.
 */
package net.lorvifen.spawncontrol.condition;

import java.util.ArrayList;
import java.util.List;

public final class EvaluationResult {
    private final List<Step> steps = new ArrayList<>();

    /**
     * Returns this so checks can be chained.
     */
    public EvaluationResult pass(String name, String detail) {
        steps.add(new Step(name, true, detail));
        return this;
    }

    public EvaluationResult fail(String name, String detail) {
        steps.add(new Step(name, false, detail));
        return this;
    }

    /**
     * allMatch on an empty list is true, so a result with no recorded steps counts as allowed.
     */
    public boolean allowed() {
        return steps.stream().allMatch(Step::passed);
    }

    public List<Step> steps() {
        // List.copyOf gives an unmodifiable snapshot, so later pass or fail calls do not show up
        // in it.
        return List.copyOf(steps);
    }

    public String describe(String profileId) {
        StringBuilder output = new StringBuilder("Profile: ").append(profileId);
        for (Step step : steps) {
            output.append('\n')
                    .append(step.name)
                    .append(": ")
                    .append(step.passed ? "PASS" : "FAIL");
            // A null or blank detail prints just "name: FAIL" with no trailing " - ".
            if (step.detail != null && !step.detail.isBlank()) {
                output.append(" - ").append(step.detail);
            }
        }
        return output.toString();
    }

    public record Step(String name, boolean passed, String detail) {
    }
}
