/*
 * Tests whether one equipment entry passes the mod filter and a search query. A query is split on
 * whitespace, and every token must match.
 */
package net.lorvifen.spawncontrol.client;

import java.util.Locale;

final class EquipmentSearch {
    private EquipmentSearch() {
    }

    static boolean matches(String query, String modFilter, String namespace, String search) {
        // A non-blank mod filter must equal the namespace exactly before the query is checked.
        if (!modFilter.isBlank() && !modFilter.equals(namespace)) {
            return false;
        }
        // A token starting with @ must be a substring of the namespace, and any other token a
        // substring of the search text. An empty query yields one empty token, which every string
        // contains, so everything matches.
        for (String token : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (token.startsWith("@")) {
                if (!namespace.contains(token.substring(1))) {
                    return false;
                }
            } else if (!search.contains(token)) {
                return false;
            }
        }
        return true;
    }
}
