/*
 * Filters and sorts spawn profiles for a client-side list. A profile is kept when its state
 * matches. Under SELECTED_TARGET it must also have the given target key. The lowercased query must
 * appear in text built from its fields. The kept profiles are sorted by priority, name or target,
 * with ties broken by lowercase id. A null query, state, scope, target key or source falls back to
 * an empty or default value.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.lorvifen.spawncontrol.profile.SpawnProfile;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class ProfileListFilter {
    enum Scope {
        SELECTED_TARGET,
        ALL_CONFIGURED
    }

    enum State {
        ALL("editor.drm_spawn_control.profile.state.all"),
        ENABLED("editor.drm_spawn_control.profile.state.enabled"),
        DISABLED("editor.drm_spawn_control.profile.state.disabled"),
        ERROR("editor.drm_spawn_control.profile.state.error");

        private final String translationKey;

        State(String translationKey) {
            this.translationKey = translationKey;
        }

        String translationKey() {
            return translationKey;
        }

        /**
         * Cycles through the values in declaration order and wraps around, so ERROR (ordinal 3)
         * gives (3 + 1) % 4 = 0, which is ALL.
         */
        State next() {
            State[] values = values();
            return values[(ordinal() + 1) % values.length];
        }

        boolean matches(SpawnProfile profile) {
            return switch (this) {
                case ALL -> true;
                case ENABLED -> profile.enabled;
                case DISABLED -> !profile.enabled;
                // A reason that is only whitespace does not count as an error.
                case ERROR -> profile.disabledReason != null
                    && !profile.disabledReason.isBlank();
            };
        }
    }

    enum Sort {
        PRIORITY,
        NAME,
        TARGET
    }

    private ProfileListFilter() {
    }

    static List<SpawnProfile> apply(
        List<SpawnProfile> source,
        String query,
        State state,
        Sort sort,
        boolean ascending
    ) {
        // With ALL_CONFIGURED the target key is never read, so the empty string passed here has no
        // effect.
        return apply(
            source,
            query,
            state,
            sort,
            ascending,
            Scope.ALL_CONFIGURED,
            ""
        );
    }

    static List<SpawnProfile> apply(
        List<SpawnProfile> source,
        String query,
        State state,
        Sort sort,
        boolean ascending,
        Scope scope,
        String targetKey
    ) {
        // Trimmed and lowercased once, so the search ignores case; "  Zombie " becomes "zombie".
        String cleanQuery = query == null ? "" : query.trim()
            .toLowerCase(Locale.ROOT);
        State cleanState = state == null ? State.ALL : state;
        Scope cleanScope = scope == null ? Scope.ALL_CONFIGURED : scope;
        String cleanTarget = targetKey == null ? "" : targetKey;
        List<SpawnProfile> result = new ArrayList<>();
        if (source != null) {
            for (SpawnProfile profile : source) {
                if (profile == null || !cleanState.matches(profile)) {
                    continue;
                }
                // A null target key becomes "", so this scope then keeps only profiles whose
                // targetKey() equals "".
                if (cleanScope == Scope.SELECTED_TARGET
                    && !cleanTarget.equals(profile.targetKey())
                ) {
                    continue;
                }
                // Fields are joined with single spaces, so a query such as "foo bar" can match the
                // end of one field and the start of the next.
                String haystack = (
                    profile.displayName + " "
                        + profile.id + " "
                        + profile.targetKey() + " "
                        + profile.entityId + " "
                        + profile.cloneTab + " "
                        + profile.cloneName + " "
                        + (profile.disabledReason == null
                            ? ""
                        : profile.disabledReason)
                ).toLowerCase(Locale.ROOT);
                if (cleanQuery.isBlank() || haystack.contains(cleanQuery)) {
                    result.add(profile);
                }
            }
        }
        Comparator<SpawnProfile> comparator = switch (
            sort == null ? Sort.PRIORITY : sort
        ) {
            case PRIORITY -> Comparator.comparingInt(
                profile -> profile.priority
            );
            case NAME -> Comparator.comparing(
                // A null name sorts as the text "null", as the haystack reads it.
                profile -> String.valueOf(profile.displayName).toLowerCase(Locale.ROOT)
            );
            case TARGET -> Comparator.comparing(
                profile -> profile.targetKey().toLowerCase(Locale.ROOT)
            );
        };
        // Only the chosen key is reversed. The id tie-break added below is applied afterwards and
        // stays ascending.
        if (!ascending) {
            comparator = comparator.reversed();
        }
        // The id tie-break gives profiles with equal priority, name or target a fixed order.
        result.sort(
            comparator.thenComparing(
                profile -> profile.id.toLowerCase(Locale.ROOT)
            )
        );
        return result;
    }
}
