/*
 * Checks the edge cases the jobs rest on: refused starts, player limits, deaths, the time limit,
 * region exits, kill tokens, hits on mobs, block rules, bypass removal and skipping a bad config
 * entry. Several tests change one config value through start's edit, such as max-players or tier,
 * to reach a branch the defaults never hit.
 */
package ru.alrobex.dungeons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, related cases grouped. */
class RulesTest extends PluginTestBase {

    @Test
    void startIsRefusedWithoutAnIdForAnUnknownIdMissingPluginsARunACooldownOrAMissingSchematic() throws Exception {
        start();
        // With no id the command has one word, so it answers with the usage line.
        assertTrue(run("dungeon start").contains("Usage: /dungeon <start|stop|reset|cooldown|info> <id> | list | reload"));
        assertTrue(run("dungeon start nowhere").contains("Dungeon not found: nowhere"));
        // Each required plugin is disabled and enabled again before the next check, so only one
        // reason is in play at a time.
        assertTrue(run("disable WorldGuard", "dungeon start crypt").contains("WorldGuard missing. Cannot start dungeon."));
        server.pluginManager.setEnabled("WorldGuard", true);
        assertTrue(run("disable MythicMobs", "dungeon start crypt").contains("MythicMobs missing. Cannot start dungeon."));
        server.pluginManager.setEnabled("MythicMobs", true);

        Path schematic = root.resolve("plugins/MSRDungeons/schematics/crypt.schem");
        // Moving the schematic away makes the restore fail. The crypt must stay IDLE, and the file
        // is put back for the later checks.
        Files.move(schematic, root.resolve("crypt.schem"));
        assertTrue(run("dungeon start crypt").contains("Failed to restore schematic before start."));
        assertEquals("IDLE", state());
        Files.move(root.resolve("crypt.schem"), schematic);

        run("dungeon start crypt");
        assertTrue(run("dungeon start crypt").contains("Dungeon is already running."));
        run("dungeon stop crypt");
        // The stopped run puts the crypt on its 30-second cooldown, and that refuses the next
        // start.
        assertTrue(run("dungeon start crypt").contains("Cooldown: 30s."));
    }

    @Test
    void theQueueStopsAtMaxPlayersAndTheOthersAreSentOutWhenTheWindowCloses() throws Exception {
        // With max-players 1, Steve takes the only slot as starter. Eve, though inside the region,
        // is refused and sent to the safe location when the window closes.
        start(config -> config.replace("max-players: 4", "max-players: 1"));
        run("join Steve 15 64 15", "join Eve 10 64 10", "as Steve dungeon start crypt");
        String out = run("wait 10");
        assertTrue(out.contains("[Eve] [MSRDungeons] Participant limit reached."));
        assertTrue(out.contains("teleport Eve -> world -10.0 64.0 0.0"));
        assertTrue(run("dungeon info crypt").contains("participants=1"));
    }

    @Test
    void tooFewParticipantsWhenTheWindowClosesFailTheRun() throws Exception {
        // Raising min-players to 2 leaves Steve alone, so the run fails and still goes on
        // cooldown.
        start(config -> config.replace("min-players: 1", "min-players: 2"));
        assertTrue(steveRun().contains("Failed: Not enough participants for start."));
        assertEquals("COOLDOWN", state());
    }

    @Test
    void aDeathWithOthersAliveGoesOnAndTheLastOneOutFailsTheRun() throws Exception {
        start();
        run("join Alex 15 64 15");
        steveRun();
        // Alex is told of the death and the run stays ACTIVE. Once Alex quits, nobody is left and
        // the run fails.
        assertTrue(run("die Steve").contains("[Alex] [MSRDungeons] Player died."));
        assertEquals("ACTIVE", state());
        run("quit Alex");
        assertEquals("COOLDOWN", state());
    }

    @Test
    void aHardcoreDeathKillsTheOthersAndFailsTheRun() throws Exception {
        start(config -> config.replace("tier: EASY", "tier: HARDCORE"));
        run("join Alex 15 64 15");
        steveRun();
        // On HARDCORE, one death kills Alex too and fails the run.
        assertTrue(run("die Steve").contains("Alex died and respawned"));
        assertEquals("COOLDOWN", state());
    }

    @Test
    void theTimeLimitWithMobsAliveAndLeavingTheRegionFailTheRun() throws Exception {
        // A zero cooldown lets the second run start right after the first one fails.
        start(config -> config.replace("time-limit-seconds: 120", "time-limit-seconds: 5").replace("cooldown-seconds: 30", "cooldown-seconds: 0"));
        steveRun();
        assertTrue(run("wait 5").contains("Failed: Time limit reached. Not all enemies were killed."));
        assertTrue(mobs().isEmpty());

        run("move Steve 15 64 15", "as Steve dungeon start crypt", "wait 10");
        assertTrue(run("move Steve 0 64 0").contains("Failed: Participant Steve left the dungeon region."));
        // With no cooldown, the crypt is already IDLE after this second failure.
        assertEquals("IDLE", state());
    }

    @Test
    void killTokensGoOnlyToParticipants() throws Exception {
        start();
        run("join Eve 0 64 0");
        steveRun();
        run("wait 3");
        // Eve, outside the region and not a participant, kills the first mob. Steve kills every
        // remaining mob of both waves.
        run("kill " + mobs().get(0) + " Eve", "kill all Steve", "wait 5");
        String out = run("kill all Steve");
        // Steve's 2 kills give 6 kill tokens and Eve's kill pays nothing. The 6 plus the
        // completion reward of 10 makes the 16 saved.
        assertTrue(out.contains("- Steve: kills=2, killTokens=6"));
        assertFalse(out.contains("- Eve"));
        assertTrue(tokens().contains(": 16"));
    }

    @Test
    void aWaveWhoseSpawnPointsAreAllUnknownFailsTheRun() throws Exception {
        // The wave whose group lists only north now points at an unknown name, so none of its mobs
        // can spawn once it begins.
        start(config -> config.replace("spawn-points: [north]", "spawn-points: [nowhere]"));
        steveRun();
        String out = run("wait 3", "kill all Steve", "wait 5");
        assertTrue(out.contains("Missing spawn point nowhere for dungeon crypt"));
        assertTrue(out.contains("Failed: Failed to spawn wave mobs."));
        assertEquals("COOLDOWN", state());
    }

    @Test
    void blocksFollowTheDungeonStateItsAllowFlagsAndTheBypass() throws Exception {
        start();
        run("join Steve 15 64 15");
        // Before any run, placing and using blocks inside the region are refused, while breaking
        // outside it at 0 64 0 is allowed.
        assertTrue(run("place Steve 10 64 10").endsWith("cancelled"));
        assertTrue(run("use Steve 10 64 10").endsWith("cancelled"));
        assertTrue(run("break Steve 0 64 0").endsWith("allowed"));

        run("as Steve dungeon start crypt");
        // During the run, the crypt's flags allow placing but not breaking, and a place outside
        // the region is refused.
        assertTrue(run("break Steve 10 64 10").endsWith("cancelled"));
        assertTrue(run("place Steve 10 64 10").endsWith("allowed"));
        assertTrue(run("use Steve 10 64 10").endsWith("allowed"));
        assertTrue(run("place Steve 0 64 0").endsWith("cancelled"));
    }

    @Test
    void dungeonMobsAreHurtOnlyByParticipants() throws Exception {
        start();
        run("join Eve 0 64 0");
        steveRun();
        run("wait 3");
        assertTrue(run("hit Steve " + mobs().get(0)).endsWith("allowed"));
        // Eve is not a participant, so her hit on the same mob is cancelled.
        assertTrue(run("hit Eve " + mobs().get(0)).endsWith("cancelled"));
    }

    @Test
    void theBypassIsRevokedOnDeathQuitResetAndReload() throws Exception {
        start();
        run("join Alex 15 64 15", "join Bob 15 64 15");
        steveRun();
        Player alex = server.online.get("Alex");
        // A death and a quit each revoke the bypass. Alex is offline, so the kept Player is asked
        // directly instead of through the perm line.
        run("die Steve", "quit Alex");
        assertFalse(bypass("Steve"));
        assertFalse(alex.hasPermission("worldguard.region.bypass.world"));
        assertTrue(bypass("Bob"));
        run("dungeon reset crypt");
        assertFalse(bypass("Bob"));

        run("dungeon start crypt", "move Bob 15 64 15");
        assertTrue(bypass("Bob"));
        // A reload also takes the bypass away from Bob, who was queued by moving in.
        run("dungeon reload");
        assertFalse(bypass("Bob"));
    }

    @Test
    void aConfigEntryWithAnUnknownWorldIsSkippedWhileTheOthersLoad() throws Exception {
        // Copies the crypt as lost and changes the first world value after lost's key to nether,
        // which is not loaded. Lost is then skipped with the logged reason while crypt still
        // loads.
        start(config -> withCopy(config, "lost").replaceFirst("(?s)(lost:.*?world: )world", "$1nether"));
        assertTrue(String.join("\n", server.output).contains("Dungeon lost skipped: no such world 'nether' in start-location"));
        assertTrue(run("dungeon list").endsWith("Dungeons: crypt"));
    }
}
