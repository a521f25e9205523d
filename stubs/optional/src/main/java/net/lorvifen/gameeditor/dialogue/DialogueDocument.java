// Stand-in for DRM's net.lorvifen.gameeditor.dialogue.DialogueDocument (plain, for running the mod here).
package net.lorvifen.gameeditor.dialogue;

import com.google.gson.JsonObject;

public final class DialogueDocument {
    public final JsonObject root;

    private DialogueDocument(JsonObject root) { this.root = root; }

    public static DialogueDocument empty() { return new DialogueDocument(new JsonObject()); }
}
