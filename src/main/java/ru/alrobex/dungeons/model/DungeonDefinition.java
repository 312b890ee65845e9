package ru.alrobex.dungeons.model;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * The {@code DungeonDefinition} is a "mold" or "blueprint" for a dungeon.
 * It defines everything about the dungeon's "identity" and rules, but it does NOT
 * store any live data (like active players).
 * <p>
 * Each {@code Dungeon} live instance is created from one of these definitions.
 *
 * @param id                     Unique ID (e.g. "haunted_mine").
 * @param displayName            Pretty name shown to players.
 * @param tier                   Difficulty level (EASY, HARDCORE).
 * @param region                 WorldGuard region ID.
 * @param schematic              WorldEdit schematic name.
 * @param entryWindowSeconds     How long players have to join.
 * @param timeLimitSeconds       Total time to finish.
 * @param cooldownSeconds        How long before the dungeon is available again.
 * @param minPlayers             Minimum party size.
 * @param maxPlayers             Maximum people allowed inside.
 * @param allowBlockBreak        If false, players can't break blocks.
 * @param allowBlockPlace        If false, players can't place blocks.
 * @param startLocation          Start location of the dungeon.
 * @param safeLocation           Exit point players are teleported to on reset.
 * @param spawnPoints            Mapping of ID -> Location for mob spawns.
 * @param defaultKillTokenReward Bonus reward per kill if not assigned specifically per mob.
 * @param mobKillTokenRewards    Per-mob kill token rewards.
 * @param rewards                Rewards granted on completion.
 * @param waves                  The waves of this dungeon, in order.
 */
public record DungeonDefinition(String id,
                                 String displayName,
                                 DungeonTier tier,
                                 String region,
                                 String schematic,
                                 int entryWindowSeconds,
                                 int timeLimitSeconds,
                                 int cooldownSeconds,
                                 int minPlayers,
                                 int maxPlayers,
                                 boolean allowBlockBreak,
                                 boolean allowBlockPlace,
                                 Location startLocation,
                                 Location safeLocation,
                                 Map<String, Location> spawnPoints,
                                 int defaultKillTokenReward,
                                 Map<String, Integer> mobKillTokenRewards,
                                 RewardDefinition rewards,
                                 List<Wave> waves) {}
