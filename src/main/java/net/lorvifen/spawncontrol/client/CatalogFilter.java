/*
 * Immutable filter for the spawn catalog that decides whether an entity entry or a clone entry is
 * shown, from a source choice, a set of mod ids and a support level. The compact constructor
 * normalizes all three parts so the matches methods can compare directly, and the enums' next
 * methods let a button cycle through their values.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.lorvifen.spawncontrol.catalog.EditorSnapshot;

record CatalogFilter(CatalogFilter.Source source, Set<String> modIds, CatalogFilter.Support support) {

  /**
   * Null source or support becomes ALL; mod ids are trimmed, lowercased with the root locale,
   * stripped of null and blank entries, deduplicated in first-seen order and wrapped read-only, so
   * " CustomNPCs " and "customnpcs" become one id.
   */
  CatalogFilter {
    source = source == null ? Source.ALL : source;
    LinkedHashSet<String> normalized = new LinkedHashSet<>();
    if (modIds != null) {
      for (String modId : modIds) {
        if (modId == null) continue;
        String value = modId.trim().toLowerCase(Locale.ROOT);
        if (!value.isBlank()) normalized.add(value);
      }
    }
    modIds = Collections.unmodifiableSet(normalized);
    support = support == null ? Support.ALL : support;
  }

  static CatalogFilter all() {
    return new CatalogFilter(Source.ALL, Set.of(), Support.ALL);
  }

  boolean matches(EditorSnapshot.EntityEntry entry) {
    if (entry == null || source == Source.CLONES) return false;
    // Entry ids are lowercased but not trimmed; a null id becomes the empty string, which the
    // normalized set never holds, so it fails any nonempty mod filter.
    String candidate = entry.modId == null ? "" : entry.modId.toLowerCase(Locale.ROOT);
    if (!modIds.isEmpty() && !modIds.contains(candidate)) return false;
    return support.matches(entry.support);
  }

  boolean matches(EditorSnapshot.CloneEntry entry) {
    if (entry == null || source == Source.ENTITIES) return false;
    // Clone entries are checked as if their mod id were customnpcs, so a mod filter keeps them
    // only when that id is selected.
    if (!modIds.isEmpty() && !modIds.contains("customnpcs")) return false;
    return support.matches(entry.support);
  }

  /**
   * Each selected mod counts once, plus one for a non-ALL source and one for a non-ALL support;
   * two mods with source ENTITIES give 3.
   */
  int activeCount() {
    int count = modIds.size();
    if (source != Source.ALL) count++;
    if (support != Support.ALL) count++;
    return count;
  }

  enum Source {
    ALL("editor.drm_spawn_control.filter.source.all"),
    ENTITIES("editor.drm_spawn_control.filter.source.entities"),
    CLONES("editor.drm_spawn_control.filter.source.clones");

    private final String translationKey;

    Source(String translationKey) {
      this.translationKey = translationKey;
    }

    String translationKey() {
      return translationKey;
    }

    Source next() {
      Source[] values = values();
      return values[(ordinal() + 1) % values.length];
    }
  }

  enum Support {
    ALL("editor.drm_spawn_control.filter.support.all", ""),
    SUPPORTED(
        "editor.drm_spawn_control.filter.support.supported", "SUPPORTED"),
    EXPERIMENTAL(
        "editor.drm_spawn_control.filter.support.experimental",
        "EXPERIMENTAL"),
    ADAPTER(
        "editor.drm_spawn_control.filter.support.adapter",
        "ADAPTER_REQUIRED");

    private final String translationKey;
    private final String value;

    Support(String translationKey, String value) {
      this.translationKey = translationKey;
      this.value = value;
    }

    String translationKey() {
      return translationKey;
    }

    boolean matches(String candidate) {
      // ALL accepts anything, even null; other values compare ignoring case, with null read as
      // empty, so a null support matches no other value.
      return this == ALL || value.equalsIgnoreCase(candidate == null ? "" : candidate);
    }

    Support next() {
      Support[] values = values();
      return values[(ordinal() + 1) % values.length];
    }
  }
}
