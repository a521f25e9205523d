package net.lorvifen.spawncontrol.client;

public final class LorvifenKeyCategoryOrder {

	private LorvifenKeyCategoryOrder() {}

	/**
	 * Returns null when this ordering has no opinion: the same category, or neither is a lorvifen
	 * category. Other categories sort before lorvifen ones. Lorvifen categories order by rank, then id,
	 * then full category string.
	 */
	public static Integer compare(final String leftCategory, final String rightCategory) {
		if (leftCategory.equals(rightCategory)) return null;
		final String left = identifier(leftCategory);
		final String right = identifier(rightCategory);
		final boolean lorvifenLeft = isLorvifen(left);
		final boolean lorvifenRight = isLorvifen(right);
		if (!lorvifenLeft && !lorvifenRight) return null;
		if (!lorvifenLeft) return -1;
		if (!lorvifenRight) return 1;
		int result = Integer.compare(rank(left), rank(right));
		if (result != 0) return result;
		result = left.compareTo(right);
		return result != 0 ? result : leftCategory.compareTo(rightCategory);
	}

	private static String identifier(final String category) {
		final String prefix = "key.categories.";
		// A category without the "key.categories." prefix is used unchanged.
		return category.startsWith(prefix) ? category.substring(prefix.length()) : category;
	}

	private static String namespace(final String id) {
		final int colon = id.indexOf(':');
		// The namespace is the text before the first colon, or the whole id when there is no
		// colon.
		return colon < 0 ? id : id.substring(0, colon);
	}

	private static boolean isLorvifen(final String id) {
		final String namespace = namespace(id);
		return namespace.startsWith("lorvifen_") || namespace.equals("drm_spawn_control");
	}

	private static int rank(final String id) {
		return switch (namespace(id)) {
			case "lorvifen_rpg_maker" -> 0;
			case "lorvifen_npc" -> 1;
			case "lorvifen_battleworks" -> 2;
			case "lorvifen_warfare", "lorvifen_warfare_vehicle" -> 3;
			case "drm_spawn_control" -> 4;
			case "lorvifen_minigames" -> 5;
			// Unknown lorvifen_ namespaces rank after all the listed ones.
			default -> 6;
		};
	}
}
