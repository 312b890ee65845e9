/*
 * Drives the plugin end to end through console lines and checks what was printed, the dungeon
 * state parsed from info, the bypass permission and the files written. Most tests call start for a
 * fresh server with the crypt region and mob types, and steveRun to bring the crypt to ACTIVE. The
 * region spans 5 to 25 on x and z, so 15 64 15 is inside and 0 64 0 is outside.
 */
package ru.alrobex.dungeons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;

/** One test for each job in JOBS.md, in its order. */
class JobsTest extends PluginTestBase {

    @Test
    void enableWritesTheConfigAndLoadsItsDungeonsDisableCancelsTasksAndBypasses() throws Exception {
        start();
        assertTrue(Files.readString(root.resolve("plugins/MSRDungeons/config.yml")).contains("crypt:"));
        run("join Steve 15 64 15", "as Steve dungeon start crypt");
        // Starting from inside the region queues Steve, and queued players hold the WorldGuard
        // bypass.
        assertTrue(bypass("Steve"));

        run("stop");
        assertFalse(bypass("Steve"));
        // Waiting 15 seconds, past the 10-second window, must not fire the window's close task,
        // which shows that stop cancelled it.
        assertFalse(run("wait 15").contains("Entry window closed"));
    }

    @Test
    void listShowsTheLoadedIds() throws Exception {
        start();
        assertEquals("[console] [MSRDungeons] Dungeons: crypt", run("dungeon list"));
    }

    @Test
    void reloadSeesDungeonsAddedOrChanged() throws Exception {
        start();
        Path config = root.resolve("plugins/MSRDungeons/config.yml");
        // Adds a vault copy of the crypt and renames the crypt, so the reload must pick up both a
        // new id and a changed field.
        Files.writeString(config, withCopy(Files.readString(config), "vault").replaceFirst("Forgotten Crypt", "Sunken Crypt"));

        assertTrue(run("dungeon reload").contains("Reloaded 2 dungeons."));
        assertTrue(run("dungeon list").contains("Dungeons: crypt, vault"));
        assertTrue(run("dungeon info crypt").contains("Sunken Crypt"));
    }

    @Test
    void startRestoresTheSchematicOpensTheWindowAndQueuesTheStarter() throws Exception {
        start();
        String out = run("join Steve 15 64 15", "as Steve dungeon start crypt");
        assertTrue(out.contains("WorldEdit pasted crypt.schem"));
        assertTrue(out.contains("[Steve] [MSRDungeons] Joined dungeon queue: Forgotten Crypt"));
        assertTrue(out.contains("[Steve] [MSRDungeons] Dungeon Forgotten Crypt opened for 10s."));
        assertEquals("WAITING", state());
    }

    @Test
    void playersInTheRegionDuringTheWindowAreQueuedOnMovingOrByTheScan() throws Exception {
        start();
        run("join Alex", "join Bob 10 64 10", "dungeon start crypt");
        // Alex starts outside and is queued by moving in. Bob, already inside at 10 64 10, is
        // queued within one second by the scan.
        assertTrue(run("move Alex 12 64 12").contains("[Alex] [MSRDungeons] Joined dungeon queue"));
        assertTrue(run("wait 1").contains("[Bob] [MSRDungeons] Joined dungeon queue"));
        assertTrue(bypass("Alex"));
        // Quitting drops Bob from the queue, which leaves one participant.
        run("quit Bob");
        assertTrue(run("dungeon info crypt").contains("participants=1"));
    }

    @Test
    void closingTheWindowSendsParticipantsToTheStartArmsTheLimitAndSchedulesWaveOne() throws Exception {
        start();
        String out = steveRun();
        assertTrue(out.contains("teleport Steve -> world 15.0 64.0 15.0"));
        assertTrue(out.contains("Time limit: 120s."));
        assertTrue(out.contains("Wave 1 starts in 3s."));
        assertEquals("ACTIVE", state());
    }

    @Test
    void wavesSpawnRoundRobinAndAClearedWaveSchedulesTheNext() throws Exception {
        start();
        steveRun();
        // Wave 1 begins 3 seconds after the window closes. Its two mobs alternate between spawn
        // points and land at z 24 and z 6.
        String out = run("wait 3", "mobs");
        assertTrue(out.contains("Wave 1 started. Mobs: 2"));
        assertTrue(out.contains("CryptZombie world 15.0 64.0 24.0"));
        assertTrue(out.contains("CryptZombie world 15.0 64.0 6.0"));
        assertTrue(run("kill all Steve").contains("Wave 2 starts in 5s."));
    }

    @Test
    void clearingTheLastWavePaysTokensRunsRewardsAndResetsOntoCooldown() throws Exception {
        // This is the offline-mode UUID for the name Steve, so the seeded balance of 5 belongs to
        // him.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        Files.createDirectories(root.resolve("plugins/MSRDungeons"));
        Files.writeString(root.resolve("plugins/MSRDungeons/tokens.yml"), steve + ": 5\n");
        start();
        steveRun();

        String out = run("wait 3", "kill all Steve", "wait 5", "kill all Steve");
        assertTrue(out.contains("ran: give Steve diamond 1"));
        // The token figures work out as follows: 3 kills earn 7 kill tokens and the completion
        // reward adds 10, giving +17. The seeded 5 plus 17 is the 22 checked below.
        assertTrue(out.contains("[Steve] - Steve: kills=3, killTokens=7"));
        assertTrue(out.contains("[Steve] [MSRDungeons] Rewards granted. Tokens: +17"));
        // The order is asserted: Steve reaches the safe location before the schematic is pasted
        // back.
        assertTrue(out.endsWith("teleport Steve -> world -10.0 64.0 0.0\n"
                + "[Steve] [MSRDungeons] Dungeon finished. Teleported to safe location.\n"
                + "WorldEdit pasted crypt.schem (5 bytes) into world at 0 0 0"));
        assertTrue(tokens().contains(steve + ": 22"));
        assertEquals("COOLDOWN", state());
    }

    @Test
    void stopFailsTheRunAndResetsOntoCooldown() throws Exception {
        start();
        steveRun();
        run("wait 3");
        String out = run("dungeon stop crypt");
        assertTrue(out.contains("[Steve] [MSRDungeons] Failed: Stopped by administrator."));
        assertTrue(out.contains("teleport Steve -> world -10.0 64.0 0.0"));
        // Stopping also removes the spawned wave mobs.
        assertTrue(mobs().isEmpty());
        assertEquals("COOLDOWN", state());
    }

    @Test
    void forcedResetGoesStraightToIdle() throws Exception {
        start();
        steveRun();
        // A forced reset skips the cooldown, so the crypt reports ready at once.
        assertTrue(run("dungeon reset crypt").contains("Dungeon reset: crypt"));
        assertEquals("IDLE", state());
        assertTrue(run("dungeon cooldown crypt").contains("Dungeon is ready."));
    }

    @Test
    void cooldownAndInfoReportTheDungeon() throws Exception {
        start();
        assertTrue(run("dungeon cooldown crypt").contains("Dungeon is ready."));
        steveRun();
        assertTrue(run("dungeon info crypt").contains("Forgotten Crypt | state=ACTIVE | participants=1 | wave=1 | cooldown=0s"));
        run("dungeon stop crypt");
        // Stop applies the full 30-second cooldown from the config.
        assertTrue(run("dungeon cooldown crypt").contains("Remaining cooldown: 30s."));
    }

    @Test
    void aDungeonOnCooldownIsIdleOnceTheCooldownHasPassed() throws Exception {
        start(config -> config.replace("cooldown-seconds: 30", "cooldown-seconds: 1"));
        steveRun();
        run("dungeon stop crypt");
        assertEquals("COOLDOWN", state());
        // The cooldown runs on real time, so the test sleeps past one second before wait 1 lets
        // the repeating cleanup run.
        Thread.sleep(1100);
        run("wait 1");
        assertEquals("IDLE", state());
    }

    /** Stands for region protection that denies PvP, before the plugin's HIGHEST handler. */
    public static class DenyPvp implements Listener {
        @EventHandler
        public void onDamage(EntityDamageByEntityEvent event) {
            event.setCancelled(true);
        }
    }

    @Test
    void nonParticipantsAreSentOutOfARunningRegionAndPvpIsForcedOnlyWhileIdle() throws Exception {
        start();
        // Registered after the plugin, this cancels every hit, and the plugin's HIGHEST handler
        // then settles the outcome.
        server.pluginManager.registerEvents(new DenyPvp(), null);
        run("join Steve 15 64 15", "join Alex 16 64 16");
        // While the crypt is idle, PvP inside its region is forced back on.
        assertTrue(run("hit Steve Alex").endsWith("allowed"));

        run("as Steve dungeon start crypt", "wait 10");
        // Once the run is active, the denial stands.
        assertTrue(run("hit Steve Alex").endsWith("cancelled"));
        String out = run("join Eve", "move Eve 10 64 10");
        assertTrue(out.contains("[Eve] [MSRDungeons] Access denied: you are not a participant."));
        // Eve walks in during the run and is moved to the safe location at -10 64 0.
        assertTrue(out.endsWith("move Eve -> world -10.0 64.0 0.0"));
    }

    @Test
    void theBypassIsGrantedOnJoiningAndRevokedOnLeavingTheRegion() throws Exception {
        start();
        run("join Steve 15 64 15", "as Steve dungeon start crypt");
        assertTrue(bypass("Steve"));
        // Leaving the region at 0 64 0 takes the bypass away.
        run("move Steve 0 64 0");
        assertFalse(bypass("Steve"));
    }
}
