package ru.alrobex.dungeons.model;

import java.util.List;

/**
 * Defines a specific group of mobs to be spawned.
 * <p>
 * We use these small "instructions" to spawn 5 skeletons here, or 2 zombies there.
 *
 * @param mythicMob   The MythicMobs ID (e.g., "Undead/Skeleton_Archer").
 * @param amount      How many of this specific mob to spawn.
 * @param spawnPoints A list of IDs found in the dungeon's spawn point map.
 */
public record WaveMob(String mythicMob, int amount, List<String> spawnPoints) {}
