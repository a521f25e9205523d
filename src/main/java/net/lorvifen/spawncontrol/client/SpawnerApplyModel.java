/*
 * Holds the state for applying one chosen file to a target given by id and revision: a
 * deduplicated file list, a lowercase search filter, the selection and an in-flight flag. Changing
 * files or search clears a selection that no longer fits, and beginApply blocks selection until
 * finished is called.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

final class SpawnerApplyModel {
    private String id; private String search=""; private String selected=""; private long revision;
    private List<String> files = List.of(); private boolean pending;
    SpawnerApplyModel(JsonObject target) { updateTarget(target); }
    void updateTarget(JsonObject target) { id=target.get("id").getAsString(); revision=target.get("revision").getAsLong(); }
    /**
     * Deduplicates while keeping first-seen order, e.g. [a, b, a] becomes [a, b].
     */
    void files(List<String> next) { files=List.copyOf(new LinkedHashSet<>(next)); if (!files.contains(selected)) selected=""; }
    void search(String value) { search=value.toLowerCase(Locale.ROOT); if (!visible().contains(selected)) selected=""; }
    /**
     * Case-insensitive substring match, so an empty search shows every file.
     */
    List<String> visible() { return files.stream().filter(s->s.toLowerCase(Locale.ROOT).contains(search)).toList(); }
    void select(String value) { if (!pending && visible().contains(value)) selected=value; }
    String selected() { return selected; }
    boolean pending() { return pending; }
    boolean canApply() { return !pending && !id.isBlank() && !selected.isBlank() && files.contains(selected); }
    JsonObject target() { JsonObject data=new JsonObject(); data.addProperty("id",id); data.addProperty("revision",revision); return data; }
    JsonObject beginApply() { if (!canApply()) throw new IllegalStateException("selection"); JsonObject data=target(); data.addProperty("path",selected); pending=true; return data; }
    void finished() { pending=false; }
}
