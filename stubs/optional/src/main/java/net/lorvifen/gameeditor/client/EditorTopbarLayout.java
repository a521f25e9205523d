// Stand-in for DRM's net.lorvifen.gameeditor.client.EditorTopbarLayout (plain: DRM's shared toolbar slots).
package net.lorvifen.gameeditor.client;

public final class EditorTopbarLayout {
    public static int Y = 12, ICON_SIZE = 22, ICON_GAP = 4;
    public static int BACK_X = 12, EDITORS_X = 64, CREATE_NEW_X = 90, LOAD_X = 116, SAVE_X = 142, SAVE_AS_X = 168, RESET_X = 194, ACTION_X = 226;
}
