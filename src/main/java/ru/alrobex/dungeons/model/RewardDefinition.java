package ru.alrobex.dungeons.model;

import java.util.List;

/**
 * This record defines what players get for their hard work.
 * <p>
 * Think of it as the "loot table" for a successful dungeon run.
 *
 * @param tokens   The base number of tokens granted for completion.
 * @param commands A list of commands to run as Console when the player wins.
 */
public record RewardDefinition(int tokens, List<String> commands) {}
