// Stand-in for DRM's net.lorvifen.gameeditor.api.EditorDescriptor (plain, for running the mod here).
package net.lorvifen.gameeditor.api;

public record EditorDescriptor(String id, String title, int order, boolean needsDocument, String group) {
}
