package ru.alrobex.dungeons.model;

import java.util.List;

/**
 * A {@code Wave} represents a single "round" of combat inside a dungeon.
 * It defines which mobs spawn, how many of them, and when they appear.
 *
 * @param number       The index/number of this wave (e.g. 1, 2, 3).
 * @param delaySeconds How long to wait after the wave is scheduled before it spawns.
 * @param mobs         The list of mob groups to spawn in this wave.
 */
public record Wave(int number, int delaySeconds, List<WaveMob> mobs) {}
