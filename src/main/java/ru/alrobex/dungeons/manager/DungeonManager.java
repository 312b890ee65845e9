/*
 * Runs the lifecycle of dungeons loaded from config. startDungeon restores the area, opens a timed
 * entry window and queues online players standing in the region. When the window closes,
 * lockParticipants fixes the roster, teleports it to the start and hands off to WaveManager.
 * Player moves, quits and deaths, mob deaths and protection checks come in through the handle and
 * can methods. These read the shared dungeon, mob and bypass maps and can end a run through
 * failDungeon or completeDungeon, which pass to ResetManager.
 */
package ru.alrobex.dungeons.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import ru.alrobex.dungeons.config.DungeonConfigLoader;
import ru.alrobex.dungeons.hook.MythicMobsHook;
import ru.alrobex.dungeons.hook.WorldGuardHook;
import ru.alrobex.dungeons.model.Dungeon;
import ru.alrobex.dungeons.model.DungeonState;
import ru.alrobex.dungeons.model.DungeonTier;

/**
 * Keeps every piece of runtime state in plain HashMaps. Callers are expected to use it from the
 * server thread, as the Bukkit event handlers and scheduler tasks it starts do.
 */
public class DungeonManager {

    private final JavaPlugin plugin;
    private final DungeonConfigLoader configLoader;
    private final WaveManager waveManager;
    private final ResetManager resetManager;
    private final RewardManager rewardManager;
    private final WorldGuardHook worldGuardHook;
    private final MythicMobsHook mythicMobsHook;

    /**
     * Filled only by reload. Lookups go through getDungeon, which lowercases the id, so only
     * entries stored under a lowercase key can be found.
     */
    private final Map<String, Dungeon> dungeons = new HashMap<>();
    /**
     * Index from a spawned mob's UUID to its dungeon id, stored lowercased by registerDungeonMob.
     * A mob whose entry is gone is no longer treated as a dungeon mob by any check here.
     */
    private final Map<UUID, String> mobToDungeon = new HashMap<>();
    /**
     * One attachment per player, shared by every dungeon that player joins. A key present here
     * also marks the player as holding a runtime bypass, which canBreakOrPlaceBlock checks.
     */
    private final Map<UUID, PermissionAttachment> protectionBypassAttachments = new HashMap<>();
    /**
     * Players already told the queue is full, keyed by dungeon definition id. The set for a
     * dungeon is dropped only when startDungeon opens a new entry window.
     */
    private final Map<String, Set<UUID>> limitMessageSent = new HashMap<>();

    public DungeonManager(JavaPlugin plugin,
                          DungeonConfigLoader configLoader,
                          WaveManager waveManager,
                          ResetManager resetManager,
                          RewardManager rewardManager,
                          WorldGuardHook worldGuardHook,
                          MythicMobsHook mythicMobsHook) {
        this.plugin = plugin;
        this.configLoader = configLoader;
        this.waveManager = waveManager;
        this.resetManager = resetManager;
        this.rewardManager = rewardManager;
        this.worldGuardHook = worldGuardHook;
        this.mythicMobsHook = mythicMobsHook;
    }

    /**
     * shutdown runs first so tasks and bypasses of the old Dungeon objects are released before the
     * map is refilled with new ones from the loader.
     */
    public void reload() {
        shutdown();
        plugin.reloadConfig();
        dungeons.clear();
        dungeons.putAll(configLoader.loadDungeons());
    }

    /**
     * Leaves the dungeons map in place but clears the mob index. Death events for mobs spawned
     * earlier are then ignored by handleMobDeath and canDamageDungeonMob.
     */
    public void shutdown() {
        for (Dungeon dungeon : dungeons.values()) {
            dungeon.cancelTasks();
            revokeDungeonBypasses(dungeon);
        }
        mobToDungeon.clear();
    }

    public Set<String> getDungeonIds() {
        // Returns the map's live key view, so it reflects the next reload.
        return dungeons.keySet();
    }

    public Optional<Dungeon> getDungeon(String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(dungeons.get(id.toLowerCase()));
    }

    /**
     * Checks run in a set order: existence, both hooks, a running state, cooldown, then schematic
     * restore. The dungeon state changes only after all of them pass, so a failed start leaves it
     * as it was. COMPLETED, FAILED, IDLE and COOLDOWN can all start once the cooldown has expired.
     */
    public boolean startDungeon(String id, CommandSender sender) {
        Optional<Dungeon> maybe = getDungeon(id);
        if (maybe.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] Dungeon not found: " + id);
            return false;
        }

        Dungeon dungeon = maybe.get();
        if (!worldGuardHook.isAvailable()) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] WorldGuard missing. Cannot start dungeon.");
            return false;
        }
        if (!mythicMobsHook.isAvailable()) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] MythicMobs missing. Cannot start dungeon.");
            return false;
        }

        if (dungeon.getState() == DungeonState.WAITING || dungeon.getState() == DungeonState.ACTIVE || dungeon.getState() == DungeonState.RESETTING) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] Dungeon is already running.");
            return false;
        }
        if (dungeon.isOnCooldown()) {
            sender.sendMessage(ChatColor.YELLOW + "[MSRDungeons] Cooldown: " + dungeon.getRemainingCooldownSeconds() + "s.");
            return false;
        }

        // Restoring the area before opening the window means a failed restore aborts with no state
        // change, no broadcast and no scheduled tasks.
        if (!resetManager.prepareDungeonForStart(dungeon)) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] Failed to restore schematic before start.");
            return false;
        }

        dungeon.setState(DungeonState.WAITING);
        limitMessageSent.remove(dungeon.getDefinition().id());
        dungeon.setParticipantsLocked(false);
        // A player who starts the dungeon joins at once, even when standing outside the region.
        if (sender instanceof Player player) {
            addParticipantIfPossible(dungeon, player);
        }

        int entrySeconds = dungeon.getDefinition().entryWindowSeconds();
        broadcastGlobal(ChatColor.GOLD + "[MSRDungeons] Dungeon " + dungeon.getDefinition().displayName() + " opened for " + entrySeconds + "s.");
        startWaitingParticipantScan(dungeon);

        // Seconds become server ticks at 20 per second, so a 60-second window fires after 1200
        // ticks. The task is kept on the dungeon next to the scan task.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> lockParticipants(dungeon), entrySeconds * 20L);
        dungeon.setEntryTask(task);
        return true;
    }

    public boolean stopDungeon(String id, CommandSender sender) {
        Optional<Dungeon> maybe = getDungeon(id);
        if (maybe.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] Dungeon not found: " + id);
            return false;
        }

        Dungeon dungeon = maybe.get();
        // Goes through the normal failure path, so it does nothing when the dungeon is already
        // FAILED or RESETTING.
        failDungeon(dungeon, "Stopped by administrator.");
        sender.sendMessage(ChatColor.YELLOW + "[MSRDungeons] Dungeon stopped: " + id);
        return true;
    }

    public boolean forceReset(String id, CommandSender sender) {
        Optional<Dungeon> maybe = getDungeon(id);
        if (maybe.isEmpty()) {
            sender.sendMessage(ChatColor.RED + "[MSRDungeons] Dungeon not found: " + id);
            return false;
        }

        Dungeon dungeon = maybe.get();
        // Resets directly without a state check. Unlike stopDungeon, the dungeon is not marked
        // FAILED and participants get no message.
        resetManager.resetDungeon(dungeon, false);
        sender.sendMessage(ChatColor.YELLOW + "[MSRDungeons] Dungeon reset: " + id);
        return true;
    }

    public String getCooldownInfo(String id) {
        Optional<Dungeon> maybe = getDungeon(id);
        if (maybe.isEmpty()) {
            return ChatColor.RED + "[MSRDungeons] Dungeon not found: " + id;
        }
        Dungeon dungeon = maybe.get();
        if (!dungeon.isOnCooldown()) {
            return ChatColor.GREEN + "[MSRDungeons] Dungeon is ready.";
        }
        return ChatColor.YELLOW + "[MSRDungeons] Remaining cooldown: " + dungeon.getRemainingCooldownSeconds() + "s.";
    }

    /**
     * Reports the remaining cooldown even when the dungeon is not cooling down, whatever the
     * Dungeon returns in that case.
     */
    public String getInfo(String id) {
        Optional<Dungeon> maybe = getDungeon(id);
        if (maybe.isEmpty()) {
            return ChatColor.RED + "[MSRDungeons] Dungeon not found: " + id;
        }
        Dungeon dungeon = maybe.get();
        return ChatColor.GOLD + "[MSRDungeons] " + dungeon.getDefinition().displayName()
                + ChatColor.GRAY + " | state=" + ChatColor.WHITE + dungeon.getState()
                + ChatColor.GRAY + " | participants=" + ChatColor.WHITE + dungeon.getParticipants().size()
                + ChatColor.GRAY + " | wave=" + ChatColor.WHITE + dungeon.getCurrentWave()
                + ChatColor.GRAY + " | cooldown=" + ChatColor.WHITE + dungeon.getRemainingCooldownSeconds() + "s";
    }

    /**
     * Runs once, from the entry-window task. The WAITING check makes a leftover task do nothing if
     * the run was stopped in the meantime.
     */
    private void lockParticipants(Dungeon dungeon) {
        if (dungeon.getState() != DungeonState.WAITING) {
            return;
        }
        if (dungeon.getWaitingScanTask() != null) {
            dungeon.getWaitingScanTask().cancel();
            dungeon.setWaitingScanTask(null);
        }
        // This final scan must come before the lock, because scanWaitingParticipants returns early
        // once participants are locked.
        scanWaitingParticipants(dungeon);
        dungeon.setParticipantsLocked(true);

        // Example: with minPlayers 2 and one queued player the run fails here. It never reaches
        // ACTIVE, so no wave or time limit starts.
        if (dungeon.getParticipants().size() < dungeon.getDefinition().minPlayers()) {
            failDungeon(dungeon, "Not enough participants for start.");
            return;
        }

        // The alive set starts as a copy of the roster. Deaths and quits remove players from it,
        // and completeDungeon rewards whoever is left.
        dungeon.getAliveParticipants().clear();
        dungeon.getAliveParticipants().addAll(dungeon.getParticipants());
        dungeon.setState(DungeonState.ACTIVE);

        for (UUID playerId : dungeon.getParticipants()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.teleport(dungeon.getDefinition().startLocation());
            }
        }

        // Anyone who was in the region but not on the roster is pushed out once the run starts.
        for (Player online : Bukkit.getOnlinePlayers()) {
            boolean inRegion = worldGuardHook.isInRegion(online.getLocation(), dungeon.getDefinition().region());
            if (inRegion && !dungeon.getParticipants().contains(online.getUniqueId())) {
                teleportOutsideDungeon(online, dungeon,
                        ChatColor.RED + "[MSRDungeons] Access denied: you are not a participant.");
            }
        }

        broadcastToParticipants(dungeon, ChatColor.GREEN + "[MSRDungeons] Entry window closed. Dungeon started.");
        // The time-limit task is scheduled before the first wave is requested.
        startTimeLimitIfNeeded(dungeon);
        waveManager.startNextWave(dungeon);
    }

    private void startWaitingParticipantScan(Dungeon dungeon) {
        // Repeats every 20 ticks, about once per second, starting with no delay. This catches
        // players who stand still in the region and so send no move events.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> scanWaitingParticipants(dungeon), 0L, 20L);
        dungeon.setWaitingScanTask(task);
    }

    private void scanWaitingParticipants(Dungeon dungeon) {
        if (dungeon == null || dungeon.getState() != DungeonState.WAITING || dungeon.isParticipantsLocked()) {
            return;
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            Location location = online.getLocation();
            if (!worldGuardHook.isInRegion(location, dungeon.getDefinition().region())) {
                continue;
            }
            addParticipantIfPossible(dungeon, online);
        }
    }

    /**
     * Called with the destination location of a move. The bypass is refreshed before any dungeon
     * is checked, so permissions follow the player's position.
     */
    public void handlePlayerMove(Player player, Location location) {
        if (player == null || location == null) {
            return;
        }
        // A dead player's moves are ignored, so a death cannot also count as leaving the region.
        if (player.isDead()) {
            return;
        }
        updateRuntimeBypass(player, location);
        for (Dungeon dungeon : dungeons.values()) {
            boolean inRegion = worldGuardHook.isInRegion(location, dungeon.getDefinition().region());

            // While the entry window is open, stepping into the region is enough to join the
            // queue.
            if (dungeon.getState() == DungeonState.WAITING && inRegion && !dungeon.isParticipantsLocked()) {
                addParticipantIfPossible(dungeon, player);
            }

            if (dungeon.getState() != DungeonState.ACTIVE) {
                continue;
            }

            boolean participant = dungeon.getParticipants().contains(player.getUniqueId());
            if (inRegion && !participant) {
                teleportOutsideDungeon(player, dungeon,
                        ChatColor.RED + "[MSRDungeons] Access denied: you are not a participant.");
                // After teleporting an intruder, processing stops and no other dungeon is checked
                // for this move.
                return;
            }

            boolean alive = dungeon.getAliveParticipants().contains(player.getUniqueId());
            // Only alive participants count. One of them stepping outside the region fails the
            // whole run for everyone.
            if (!inRegion && alive) {
                failDungeon(dungeon, "Participant " + player.getName() + " left the dungeon region.");
            }
        }
    }

    /**
     * Returns true when either argument is null, which leaves such events unrestricted.
     */
    public boolean canBreakOrPlaceBlock(Player player, Location location, boolean place) {
        if (player == null || location == null) {
            return true;
        }
        for (Dungeon dungeon : dungeons.values()) {
            if (!worldGuardHook.isInRegion(location, dungeon.getDefinition().region())) {
                continue;
            }
            // Inside a dungeon region, building is allowed only while that dungeon is WAITING or
            // ACTIVE, and then as its allow-block-place or allow-block-break says. The first region
            // that matches decides the answer.
            if (dungeon.getState() != DungeonState.ACTIVE && dungeon.getState() != DungeonState.WAITING) {
                return false;
            }
            return place ? dungeon.getDefinition().allowBlockPlace() : dungeon.getDefinition().allowBlockBreak();
        }
        // Outside every dungeon region, a player holding a runtime bypass attachment is refused.
        // The WorldGuard bypass is granted for the whole world, and this keeps it from letting
        // them build elsewhere.
        return !protectionBypassAttachments.containsKey(player.getUniqueId());
    }

    public void handlePlayerQuit(Player player) {
        if (player == null) {
            return;
        }
        // The attachment is dropped for every quit, whatever the dungeon state.
        revokeRuntimeBypass(player.getUniqueId());
        for (Dungeon dungeon : dungeons.values()) {
            // A player who leaves during the entry window drops out of the queue.
            if (dungeon.getState() == DungeonState.WAITING) {
                dungeon.getParticipants().remove(player.getUniqueId());
            }
            if (dungeon.getState() != DungeonState.ACTIVE) {
                continue;
            }
            if (!dungeon.getAliveParticipants().contains(player.getUniqueId())) {
                continue;
            }
            // Inside an active run a disconnect is treated like a death, including the hardcore
            // wipe and the failure when nobody is left.
            handleParticipantDeath(dungeon, player.getUniqueId(), "Player disconnected.");
        }
    }

    public void handlePlayerDeath(Player player) {
        if (player == null) {
            return;
        }
        for (Dungeon dungeon : dungeons.values()) {
            if (dungeon.getState() != DungeonState.ACTIVE) {
                continue;
            }
            if (!dungeon.getAliveParticipants().contains(player.getUniqueId())) {
                continue;
            }
            handleParticipantDeath(dungeon, player.getUniqueId(), "Player died.");
        }
    }

    /**
     * The mob entry is removed before any other check. A repeated event for the same mob, or a
     * death after the run has left ACTIVE, still clears the index and then stops.
     */
    public void handleMobDeath(UUID mobId, Player killer) {
        if (mobId == null) {
            return;
        }
        String dungeonId = mobToDungeon.remove(mobId);
        if (dungeonId == null) {
            return;
        }
        Optional<Dungeon> maybe = getDungeon(dungeonId);
        if (maybe.isEmpty()) {
            return;
        }

        Dungeon dungeon = maybe.get();
        if (dungeon.getState() != DungeonState.ACTIVE) {
            return;
        }
        dungeon.getTrackedMobs().remove(mobId);
        String mobType = dungeon.getTrackedMobTypes().remove(mobId);

        // Kills count only for players on the roster. The killer does not have to be alive in the
        // run.
        if (killer != null && dungeon.getParticipants().contains(killer.getUniqueId())) {
            UUID killerId = killer.getUniqueId();
            dungeon.getPlayerKillCounts().merge(killerId, 1, Integer::sum);
            int killTokenGain = 0;
            if (mobType != null && !mobType.isBlank()) {
                // Example: with default reward 2 and per-type map {Boss=10}, a Boss kill gives 10,
                // an unlisted type gives 2, and a mob with no recorded type also gives 2. The kill
                // count grows by one even when the gain is 0 or less.
                killTokenGain = dungeon.getDefinition().mobKillTokenRewards()
                        .getOrDefault(mobType, dungeon.getDefinition().defaultKillTokenReward());
            } else {
                killTokenGain = dungeon.getDefinition().defaultKillTokenReward();
            }
            if (killTokenGain > 0) {
                dungeon.getPlayerKillTokens().merge(killerId, killTokenGain, Integer::sum);
            }
        }

        // The next wave is requested only when the last tracked mob of the current one dies.
        if (dungeon.getTrackedMobs().isEmpty()) {
            waveManager.startNextWave(dungeon);
        }
    }

    /**
     * Mobs that are not in the index can be damaged by anyone. A tracked mob whose dungeon id has
     * no loaded dungeon cannot be damaged at all. Otherwise only roster members can hurt it, and
     * only while the run is ACTIVE.
     */
    public boolean canDamageDungeonMob(Player attacker, UUID victimId) {
        if (attacker == null || victimId == null) {
            return true;
        }
        String dungeonId = mobToDungeon.get(victimId);
        if (dungeonId == null) {
            return true;
        }
        Optional<Dungeon> maybe = getDungeon(dungeonId);
        if (maybe.isEmpty()) {
            return false;
        }
        Dungeon dungeon = maybe.get();
        return dungeon.getState() == DungeonState.ACTIVE && dungeon.getParticipants().contains(attacker.getUniqueId());
    }

    /**
     * A null dungeonId fails on the lowercase call before anything is stored.
     */
    public void registerDungeonMob(UUID mobId, String dungeonId) {
        mobToDungeon.put(mobId, dungeonId.toLowerCase());
    }

    public void unregisterDungeonMob(UUID mobId) {
        mobToDungeon.remove(mobId);
    }

    /**
     * The first dungeon region containing the location decides. Interaction there is allowed only
     * while that dungeon is WAITING or ACTIVE, and a location outside all regions is always
     * allowed.
     */
    public boolean canInteractInDungeonRegion(Player player, Location location) {
        if (player == null || location == null) {
            return true;
        }
        for (Dungeon dungeon : dungeons.values()) {
            if (!worldGuardHook.isInRegion(location, dungeon.getDefinition().region())) {
                continue;
            }
            if (dungeon.getState() == DungeonState.WAITING || dungeon.getState() == DungeonState.ACTIVE) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The first dungeon region containing the location decides. It returns true only when that
     * dungeon is in neither WAITING nor ACTIVE, and false outside all regions.
     */
    public boolean shouldForceAllowPvp(Location location) {
        if (location == null) {
            return false;
        }
        for (Dungeon dungeon : dungeons.values()) {
            if (!worldGuardHook.isInRegion(location, dungeon.getDefinition().region())) {
                continue;
            }
            return dungeon.getState() != DungeonState.WAITING && dungeon.getState() != DungeonState.ACTIVE;
        }
        return false;
    }

    /**
     * Only an ACTIVE run can complete. The state becomes COMPLETED first, so failDungeon still
     * runs if called later, since it only ignores FAILED and RESETTING.
     */
    public void completeDungeon(Dungeon dungeon) {
        if (dungeon == null || dungeon.getState() != DungeonState.ACTIVE) {
            return;
        }
        dungeon.setState(DungeonState.COMPLETED);
        // Winners are the alive participants at this moment, copied so the reward call gets a set
        // that later changes to the alive set do not affect.
        Set<UUID> winners = new HashSet<>(dungeon.getAliveParticipants());
        rewardManager.rewardWinners(dungeon, winners, dungeon.getPlayerKillTokens());
        broadcastKillStatistics(dungeon);
        broadcastToParticipants(dungeon, ChatColor.GREEN + "[MSRDungeons] Dungeon completed.");
        resetManager.resetDungeon(dungeon, true);
    }

    /**
     * Applies to any state except FAILED and RESETTING. That guard lets nested calls, such as
     * several hardcore deaths or a leave followed by a quit, fail a run only once.
     */
    public void failDungeon(Dungeon dungeon, String reason) {
        if (dungeon == null) {
            return;
        }
        if (dungeon.getState() == DungeonState.FAILED || dungeon.getState() == DungeonState.RESETTING) {
            return;
        }

        dungeon.setState(DungeonState.FAILED);
        broadcastToParticipants(dungeon, ChatColor.RED + "[MSRDungeons] Failed: " + reason);
        resetManager.resetDungeon(dungeon, true);
    }

    /**
     * The player is taken off the roster before the broadcast, so they do not get the message,
     * kill-stat broadcasts or completion rewards.
     */
    private void handleParticipantDeath(Dungeon dungeon, UUID playerId, String reason) {
        dungeon.getParticipants().remove(playerId);
        dungeon.getAliveParticipants().remove(playerId);
        revokeRuntimeBypass(playerId);
        broadcastToParticipants(dungeon, ChatColor.YELLOW + "[MSRDungeons] " + reason);

        if (dungeon.getDefinition().tier() == DungeonTier.HARDCORE) {
            // Loops over a copy, so removals from the alive set while the loop runs do not affect
            // it. Each remaining online participant has health set to zero before the run is
            // failed.
            for (UUID alivePlayerId : new ArrayList<>(dungeon.getAliveParticipants())) {
                Player alivePlayer = Bukkit.getPlayer(alivePlayerId);
                if (alivePlayer != null && alivePlayer.isOnline()) {
                    alivePlayer.setHealth(0.0D);
                }
            }
            failDungeon(dungeon, "Hardcore: one participant died.");
            return;
        }

        // Outside hardcore, the run continues until the alive set is empty.
        if (dungeon.getAliveParticipants().isEmpty()) {
            failDungeon(dungeon, "All participants are out.");
        }
    }

    private void addParticipantIfPossible(Dungeon dungeon, Player player) {
        if (dungeon == null || player == null || dungeon.isParticipantsLocked()) {
            return;
        }
        if (dungeon.getParticipants().contains(player.getUniqueId())) {
            return;
        }
        // The limit counts everyone in the queue, and the player is told when it is reached. A
        // player already in the queue is not counted twice and gets no message. The message goes
        // out once per entry window, not on every move or scan.
        if (dungeon.getParticipants().size() >= dungeon.getDefinition().maxPlayers()) {
            // Example: with maxPlayers 4 and four players queued, a fifth player is added to this
            // set and warned once. Later moves and scans find the add returning false and stay
            // silent.
            if (limitMessageSent.computeIfAbsent(dungeon.getDefinition().id(), key -> new HashSet<>()).add(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "[MSRDungeons] Participant limit reached.");
            }
            return;
        }
        dungeon.getParticipants().add(player.getUniqueId());
        // Joining grants the bypass at once, so queued players can act in the region during the
        // entry window.
        grantRuntimeBypass(player, dungeon);
        player.sendMessage(ChatColor.GREEN + "[MSRDungeons] Joined dungeon queue: " + dungeon.getDefinition().displayName());
    }

    /**
     * Sends only to roster members who are online, so players removed by death or quit get
     * nothing.
     */
    public void broadcastToParticipants(Dungeon dungeon, String message) {
        for (UUID playerId : dungeon.getParticipants()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.sendMessage(message);
            }
        }
    }

    /**
     * Goes to every online player and to the server log with colour codes removed.
     */
    private void broadcastGlobal(String message) {
        Bukkit.getOnlinePlayers().forEach(player -> player.sendMessage(message));
        plugin.getLogger().info(ChatColor.stripColor(message));
    }

    /**
     * Only COOLDOWN changes here: once isOnCooldown reports false the dungeon goes back to IDLE,
     * and all other states are left alone.
     */
    public void cleanupExpiredCooldowns() {
        for (Dungeon dungeon : dungeons.values()) {
            if (dungeon.getState() == DungeonState.COOLDOWN && !dungeon.isOnCooldown()) {
                dungeon.setState(DungeonState.IDLE);
            }
        }
    }

    public boolean isDungeonMob(Entity entity) {
        return entity != null && mobToDungeon.containsKey(entity.getUniqueId());
    }

    /**
     * Iterates over a copy of the roster. It removes only attachments of current participants, so
     * players already dropped from the roster were cleared when they left.
     */
    public void revokeDungeonBypasses(Dungeon dungeon) {
        if (dungeon == null) {
            return;
        }
        for (UUID playerId : new ArrayList<>(dungeon.getParticipants())) {
            revokeRuntimeBypass(playerId);
        }
    }

    /**
     * A limit of zero or less means no limit. Example: 300 seconds schedules the check after 6000
     * ticks.
     */
    private void startTimeLimitIfNeeded(Dungeon dungeon) {
        int timeLimit = dungeon.getDefinition().timeLimitSeconds();
        if (timeLimit <= 0) {
            return;
        }

        BukkitTask timeTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // When the limit fires the run fails only if it is still ACTIVE and mobs are alive. An
            // empty tracked set at that moment lets the run go on.
            if (dungeon.getState() == DungeonState.ACTIVE && !dungeon.getTrackedMobs().isEmpty()) {
                failDungeon(dungeon, "Time limit reached. Not all enemies were killed.");
            }
        }, timeLimit * 20L);
        dungeon.setTimeLimitTask(timeTask);
        broadcastToParticipants(dungeon, ChatColor.YELLOW + "[MSRDungeons] Time limit: " + timeLimit + "s.");
    }

    private void broadcastKillStatistics(Dungeon dungeon) {
        if (dungeon == null) {
            return;
        }
        broadcastToParticipants(dungeon, ChatColor.GOLD + "[MSRDungeons] Run stats:");
        if (dungeon.getPlayerKillCounts().isEmpty()) {
            broadcastToParticipants(dungeon, ChatColor.GRAY + "- no registered kills");
            return;
        }

        List<Map.Entry<UUID, Integer>> entries = new ArrayList<>(dungeon.getPlayerKillCounts().entrySet());
        // Sorted by kill count, highest first. Players with equal counts keep the map's iteration
        // order.
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        for (Map.Entry<UUID, Integer> entry : entries) {
            Player player = Bukkit.getPlayer(entry.getKey());
            // The name comes from the online player, then from the offline record, and falls back
            // to the UUID text when neither gives a name.
            String name = player != null ? player.getName() : Bukkit.getOfflinePlayer(entry.getKey()).getName();
            if (name == null || name.isBlank()) {
                name = entry.getKey().toString();
            }
            int kills = entry.getValue();
            int killTokens = dungeon.getPlayerKillTokens().getOrDefault(entry.getKey(), 0);
            broadcastToParticipants(dungeon, ChatColor.YELLOW + "- " + ChatColor.WHITE + name
                    + ChatColor.GRAY + ": kills=" + ChatColor.WHITE + kills
                    + ChatColor.GRAY + ", killTokens=" + ChatColor.WHITE + killTokens);
        }
    }

    private void teleportOutsideDungeon(Player player, Dungeon dungeon, String message) {
        if (player == null || dungeon == null) {
            return;
        }
        Location safe = dungeon.getDefinition().safeLocation();
        // The configured safe location is used only when it is set, has a world and lies outside
        // the region. Otherwise the target is the spawn of the start location's world, then the
        // spawn of the player's own world.
        if (safe == null || safe.getWorld() == null || worldGuardHook.isInRegion(safe, dungeon.getDefinition().region())) {
            Location start = dungeon.getDefinition().startLocation();
            if (start != null && start.getWorld() != null) {
                safe = start.getWorld().getSpawnLocation();
            } else if (player.getWorld() != null) {
                safe = player.getWorld().getSpawnLocation();
            }
        }
        // If no target can be found the player stays where they are, but still gets the message.
        if (safe != null) {
            player.teleport(safe);
        }
        if (message != null && !message.isBlank()) {
            player.sendMessage(message);
        }
    }

    private void grantRuntimeBypass(Player player, Dungeon dungeon) {
        // Without a start location in a loaded world there is no world name to build the
        // permission from, so no attachment is made.
        if (player == null || dungeon == null || dungeon.getDefinition().startLocation() == null || dungeon.getDefinition().startLocation().getWorld() == null) {
            return;
        }
        // The attachment is created only once per player. Joining more dungeons adds permissions
        // to the same attachment instead of making new ones.
        PermissionAttachment attachment = protectionBypassAttachments.computeIfAbsent(
                player.getUniqueId(),
                ignored -> player.addAttachment(plugin)
        );
        String world = dungeon.getDefinition().startLocation().getWorld().getName();
        // The world name is set both as-is and lowercased. When the name is already lowercase both
        // calls set the same node.
        attachment.setPermission("worldguard.region.bypass." + world, true);
        attachment.setPermission("worldguard.region.bypass." + world.toLowerCase(), true);
    }

    /**
     * The bypass is kept only while the player is on the roster of a WAITING or ACTIVE dungeon and
     * inside its region. The first such dungeon wins; in every other case the bypass is revoked.
     */
    private void updateRuntimeBypass(Player player, Location location) {
        for (Dungeon dungeon : dungeons.values()) {
            boolean running = dungeon.getState() == DungeonState.WAITING || dungeon.getState() == DungeonState.ACTIVE;
            if (running
                    && dungeon.getParticipants().contains(player.getUniqueId())
                    && worldGuardHook.isInRegion(location, dungeon.getDefinition().region())) {
                // An existing attachment is not refreshed, so a player who is already bypassing
                // keeps the permissions it holds.
                if (!protectionBypassAttachments.containsKey(player.getUniqueId())) {
                    grantRuntimeBypass(player, dungeon);
                }
                return;
            }
        }
        revokeRuntimeBypass(player.getUniqueId());
    }

    /**
     * The map entry is removed first, so repeat calls for the same player do nothing.
     */
    private void revokeRuntimeBypass(UUID playerId) {
        PermissionAttachment attachment = protectionBypassAttachments.remove(playerId);
        if (attachment == null) {
            return;
        }

        // An online player removes the attachment through their own permissible. In any other case
        // the attachment removes itself.
        if (attachment.getPermissible() instanceof Player player && player.isOnline()) {
            player.removeAttachment(attachment);
        } else {
            attachment.remove();
        }
    }
}
