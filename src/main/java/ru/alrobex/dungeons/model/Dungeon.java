package ru.alrobex.dungeons.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.scheduler.BukkitTask;

/**
 * The {@code Dungeon} class is the "live" instance of a {@link DungeonDefinition}.
 * <p>
 * While the definition is the "blueprint", this class tracks everything happening inside a specific run:
 * who is playing, which mobs are alive, which tasks are scheduled, and the cooldown.
 * <p>
 * <b>Lifecycle:</b>
 * <ol>
 *     <li>Object created as {@link DungeonState#IDLE}.</li>
 *     <li>Players gather in {@link DungeonState#WAITING}.</li>
 *     <li>The run itself is {@link DungeonState#ACTIVE}.</li>
 *     <li>Finishes as {@link DungeonState#COMPLETED} or {@link DungeonState#FAILED}.</li>
 *     <li>State changes to {@link DungeonState#RESETTING} during cleanup.</li>
 *     <li>Finally set to {@link DungeonState#COOLDOWN} or back to {@link DungeonState#IDLE}.</li>
 * </ol>
 * <p>
 * <b>Example Usage:</b>
 * <pre>{@code
 * Dungeon instance = new Dungeon(myDefinition);
 * instance.getParticipants().add(player.getUniqueId());
 * instance.setState(DungeonState.ACTIVE);
 *
 * // Schedule a task
 * instance.setWaveTask(Bukkit.getScheduler().runTaskLater(...));
 * }</pre>
 */
public class Dungeon {

    /**
     * Fixed for the life of the instance; clearRuntime never touches it, so the same blueprint
     * serves every run.
     */
    private final DungeonDefinition definition;

    /** All players who have joined this instance. */
    private final Set<UUID> participants = new HashSet<>();

    /** Players who are currently in the arena and haven't died or left. */
    private final Set<UUID> aliveParticipants = new HashSet<>();

    /** UUIDs of mobs currently spawned and tracked for wave progression. */
    private final Set<UUID> trackedMobs = new HashSet<>();

    /** Maps mob UUIDs to their MythicMob type IDs. */
    private final Map<UUID, String> trackedMobTypes = new HashMap<>();

    /** Keeps track of which player killed how many mobs in this run. */
    private final Map<UUID, Integer> playerKillCounts = new HashMap<>();

    /** Keeps track of total tokens earned from kills by players in this run. */
    private final Map<UUID, Integer> playerKillTokens = new HashMap<>();

    /**
     * Starts as IDLE; the class does not check transitions, so callers are responsible for keeping
     * the lifecycle order.
     */
    private DungeonState state;

    /** Whether the participant list is locked. */
    private boolean participantsLocked;

    /** Number of waves started so far (0 = no waves yet). */
    private int currentWave;

    /** Timestamp (ms) when the cooldown of this instance ends. */
    private long cooldownUntil;

    /*
     * RUNTIME TASKS
     * ==============
     * We track these so we can cancel them if the dungeon is reset or completed early.
     */
    private BukkitTask entryTask;
    /**
     * Every task field is cancelled and set to null by cancelTasks, so a new setter call after a
     * reset starts from an empty slot.
     */
    private BukkitTask waitingScanTask;
    private BukkitTask waveTask;
    private BukkitTask timeLimitTask;

    public Dungeon(DungeonDefinition definition) {
        this.definition = definition;
        this.state = DungeonState.IDLE;
        this.participantsLocked = false;
        this.currentWave = 0;
    }

    public DungeonDefinition getDefinition() {
        return definition;
    }

    /** All players who have joined this instance so far. */
    public Set<UUID> getParticipants() {
        // Returns the live mutable set and not a copy; callers that iterate it while it may be
        // cleared must copy it first.
        return participants;
    }

    /** Players currently still alive in this run. */
    public Set<UUID> getAliveParticipants() {
        return aliveParticipants;
    }

    /** Currently tracked mobs for wave progression. */
    public Set<UUID> getTrackedMobs() {
        return trackedMobs;
    }

    public Map<UUID, String> getTrackedMobTypes() {
        return trackedMobTypes;
    }

    public Map<UUID, Integer> getPlayerKillCounts() {
        return playerKillCounts;
    }

    public Map<UUID, Integer> getPlayerKillTokens() {
        return playerKillTokens;
    }

    public DungeonState getState() {
        return state;
    }

    public void setState(DungeonState state) {
        this.state = state;
    }

    public boolean isParticipantsLocked() {
        return participantsLocked;
    }

    public void setParticipantsLocked(boolean participantsLocked) {
        this.participantsLocked = participantsLocked;
    }

    public int getCurrentWave() {
        return currentWave;
    }

    public void setCurrentWave(int currentWave) {
        this.currentWave = currentWave;
    }

    public long getCooldownUntil() {
        return cooldownUntil;
    }

    public void setCooldownUntil(long cooldownUntil) {
        this.cooldownUntil = cooldownUntil;
    }

    public BukkitTask getEntryTask() {
        return entryTask;
    }

    public void setEntryTask(BukkitTask entryTask) {
        this.entryTask = entryTask;
    }

    public BukkitTask getWaveTask() {
        return waveTask;
    }

    public void setWaveTask(BukkitTask waveTask) {
        this.waveTask = waveTask;
    }

    public BukkitTask getWaitingScanTask() {
        return waitingScanTask;
    }

    public void setWaitingScanTask(BukkitTask waitingScanTask) {
        this.waitingScanTask = waitingScanTask;
    }

    public BukkitTask getTimeLimitTask() {
        return timeLimitTask;
    }

    public void setTimeLimitTask(BukkitTask timeLimitTask) {
        this.timeLimitTask = timeLimitTask;
    }

    /** Quick way to check if this specific instance is still "cooling down". */
    public boolean isOnCooldown() {
        // Zero, the default, is always in the past, so a fresh instance is never on cooldown.
        return cooldownUntil > System.currentTimeMillis();
    }

    /** Tells you how many seconds until this instance is ready for a new run. */
    public long getRemainingCooldownSeconds() {
        long ms = cooldownUntil - System.currentTimeMillis();
        // Rounds up so a partial second is never shown as 0; for example, 1500 ms remaining gives
        // (1500+999)/1000 = 2 seconds.
        return ms <= 0 ? 0 : (ms + 999) / 1000; // Round up to the nearest second
    }

    /**
     * Thoroughly wipes all runtime data from the instance.
     * <p>
     * Call this when you're ready for a fresh start or during cleanup.
     */
    public void clearRuntime() {
        // Tasks are cancelled before the collections are emptied so that no callback runs against
        // half-cleared data.
        cancelTasks();
        participants.clear();
        aliveParticipants.clear();
        trackedMobs.clear();
        trackedMobTypes.clear();
        playerKillCounts.clear();
        playerKillTokens.clear();
        // cooldownUntil and state are kept, so a cooldown set before or after this call still
        // applies.
        currentWave = 0;
        participantsLocked = false;
    }

    /**
     * Cancels any active Bukkit tasks associated with this dungeon.
     * <p>
     * <b>Critical:</b> always call this before resetting or deleting a dungeon instance
     * to prevent "ghost" tasks.
     */
    public void cancelTasks() {
        // Each reference is set to null after cancelling, so calling this twice is harmless.
        if (entryTask != null) {
            entryTask.cancel();
            entryTask = null;
        }
        if (waveTask != null) {
            waveTask.cancel();
            waveTask = null;
        }
        if (waitingScanTask != null) {
            waitingScanTask.cancel();
            waitingScanTask = null;
        }
        if (timeLimitTask != null) {
            timeLimitTask.cancel();
            timeLimitTask = null;
        }
    }
}
