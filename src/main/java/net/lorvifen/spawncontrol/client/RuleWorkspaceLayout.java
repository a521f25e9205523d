/*
 * Derives the rule workspace's vertical positions from its top and bottom edges: tabs at top+26,
 * search and form at top+50, the bulk row at top+76, and the list from top+98 down to 55 above
 * bottom.
 */
package net.lorvifen.spawncontrol.client;

record RuleWorkspaceLayout(int searchY, int bulkY, int listTop, int listBottom,
                           int tabsY, int formTop) {
    static final int BULK_BUTTON_WIDTH = 64;

    static RuleWorkspaceLayout at(int top, int bottom) {
        return new RuleWorkspaceLayout(top + 50, top + 76, top + 98,
                bottom - 55, top + 26, top + 50);
    }
}
