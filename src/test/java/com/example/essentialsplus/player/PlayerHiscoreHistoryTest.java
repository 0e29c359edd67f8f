/*
 * Records snapshots at chosen past times through separate history objects that share one config
 * file, then checks the gains for each range against the oldest snapshot inside it, and that clear
 * removes them.
 */
package com.example.essentialsplus.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;

import net.runelite.client.config.ConfigManager;
import net.runelite.client.hiscore.HiscoreResult;
import net.runelite.client.hiscore.HiscoreSkill;
import net.runelite.client.hiscore.Skill;
import org.junit.jupiter.api.Test;

class PlayerHiscoreHistoryTest
{
    /**
     * A result holding only Attack at level 99 with the given XP.
     */
    private static HiscoreResult attack(long xp)
    {
        return new HiscoreResult("Zezima", Map.of(HiscoreSkill.ATTACK, new Skill(99, xp)));
    }

    @Test
    void gainsOverEachRangeStartAtTheOldestSnapshotInsideIt() throws Exception
    {
        ConfigManager config = new ConfigManager(Files.createTempFile("history", ".properties").toFile());
        Instant now = Instant.parse("2026-12-10T12:00:00Z");
        // Hours ago and XP: 40 days, 20 days, 3 days and 12 hours. Against 10,000 now, daily uses
        // the 12-hour snapshot (+1,000), weekly the 3-day one (+5,000) and monthly the 20-day one
        // (+8,000). The 40-day snapshot falls outside every range.
        long[][] hoursAgoAndXp = {{40 * 24, 1_000}, {20 * 24, 2_000}, {3 * 24, 5_000}, {12, 9_000}};
        for (long[] snapshot : hoursAgoAndXp)
        {
            // Each record is stamped with a clock fixed at that snapshot's time.
            Clock then = Clock.fixed(now.minus(Duration.ofHours(snapshot[0])), ZoneOffset.UTC);
            new PlayerHiscoreHistory(config, then).record(attack(snapshot[1]));
        }
        PlayerHiscoreHistory history = new PlayerHiscoreHistory(config, Clock.fixed(now, ZoneOffset.UTC));
        assertEquals(Map.of(HiscoreSkill.ATTACK, 1_000L), history.gains(attack(10_000), PlayerHiscoreHistory.Range.DAILY));
        assertEquals(Map.of(HiscoreSkill.ATTACK, 5_000L), history.gains(attack(10_000), PlayerHiscoreHistory.Range.WEEKLY));
        assertEquals(Map.of(HiscoreSkill.ATTACK, 8_000L), history.gains(attack(10_000), PlayerHiscoreHistory.Range.MONTHLY));

        // The lowercase name is expected to clear the capitalised player's history.
        history.clear("zezima");
        assertTrue(history.gains(attack(10_000), PlayerHiscoreHistory.Range.MONTHLY).isEmpty());
    }
}
