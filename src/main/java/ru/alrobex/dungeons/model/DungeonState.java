package ru.alrobex.dungeons.model;

/**
 * This is the "heartbeat" of every dungeon instance.
 * <p>
 * It tells you where the dungeon is in its lifecycle—whether it's waiting
 * for players, actively running, or resetting.
 * <p>
 * <b>Example Usage:</b>
 * <pre>{@code
 * dungeon.setState(DungeonState.ACTIVE);
 * if (dungeon.getState() == DungeonState.WAITING) {
 *     // ...
 * }
 * }</pre>
 */
public enum DungeonState {

    /**
     * The instance is quiet and ready for a new run.
     */
    IDLE,

    /**
     * Players are gathering before the run starts.
     */
    WAITING,

    /**
     * The run is in progress.
     */
    ACTIVE,

    /**
     * The run was completed successfully.
     */
    COMPLETED,

    /**
     * The run failed.
     */
    FAILED,

    /**
     * The "Cleanup Crew" state. We're currently deleting mobs,
     * pasting schematics, or teleporting participants.
     */
    RESETTING,

    /**
     * The "Backoff" state. The dungeon has finished its run and is
     * now waiting for its {@code cooldownSeconds} to expire.
     */
    COOLDOWN
}
