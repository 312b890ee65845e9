package ru.alrobex.dungeons.model;

/**
 * This enum defines how tough a dungeon is.
 * <p>
 * <b>Example Usage:</b>
 * <pre>{@code
 * DungeonTier tier = DungeonTier.fromString("hardcore");
 * if (tier == DungeonTier.HARDCORE) {
 *     player.sendMessage("Prepare to die!");
 * }
 * }</pre>
 */
public enum DungeonTier {

    /**
     * The "Gentler" difficulty.
     */
    EASY,

    /**
     * The "Veteran" difficulty.
     */
    HARDCORE;

    /**
     * Safely converts a string into a {@code DungeonTier}.
     * <p>
     * If the string is invalid or null, it just defaults to {@link #EASY}.
     *
     * @param raw The raw string from your config file.
     * @return The corresponding {@code DungeonTier}.
     */
    public static DungeonTier fromString(String raw) {
        // Guard against junk data or empty strings.
        if (raw == null || raw.isBlank()) return EASY;
        // valueOf matches only exact constant names, so the input is upper-cased first; "hardcore"
        // becomes HARDCORE.
        try {
            // Forces to upper case to be nice to config writers.
            return DungeonTier.valueOf(raw.toUpperCase());
        } catch (IllegalArgumentException ex) {
            // Default fallback if someone typed "Secret Level" instead of "HARDCORE".
            return EASY;
        }
    }
}
