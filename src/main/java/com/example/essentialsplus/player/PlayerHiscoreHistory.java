/*
 * Keeps a JSON list of timestamped XP snapshots per player in the plugin's config and derives XP
 * gains from it. record reads the list, drops entries older than the monthly range, appends a
 * snapshot of the given hiscore result and writes the list back. gains reads the same list and
 * subtracts the oldest snapshot inside the chosen range from a fresh result. Every time comes from
 * the Clock passed in, and record, gains and clear all use the same key, built from the
 * lower-cased player name.
 */
package com.example.essentialsplus.player;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.google.gson.Gson;

import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.runelite.client.config.ConfigManager;
import net.runelite.client.hiscore.HiscoreResult;
import net.runelite.client.hiscore.HiscoreSkill;
import net.runelite.client.hiscore.Skill;

/** Snapshots of tracked players' skill XP, kept in config, and the gains over a range. */
public class PlayerHiscoreHistory
{
    public enum Range
    {
        DAILY("Day", 1),
        WEEKLY("Week", 7),
        MONTHLY("Month", 30);

        private final String label;
        private final int days;

        Range(String label, int days)
        {
            this.label = label;
            this.days = days;
        }

        long sinceMillis(Clock clock)
        {
            // The L makes the product a long, because 30 days is 2,592,000,000 ms, which is past
            // int's range; WEEKLY gives now minus 604,800,000.
            return clock.millis() - days * 86_400_000L;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    private static final Gson GSON = new Gson();

    private final ConfigManager configManager;
    private final Clock clock;

    public PlayerHiscoreHistory(ConfigManager configManager, Clock clock)
    {
        this.configManager = configManager;
        this.clock = clock;
    }

    /** keeps the player's XP now, and drops the snapshots older than the longest range */
    public void record(HiscoreResult result)
    {
        List<Snapshot> snapshots = snapshots(result.getPlayer());
        // Pruning by the longest range still leaves enough history for the daily and weekly
        // ranges.
        snapshots.removeIf(s -> s.time < Range.MONTHLY.sinceMillis(clock));
        Snapshot now = new Snapshot();
        now.time = clock.millis();
        now.xp = new EnumMap<>(HiscoreSkill.class);
        for (HiscoreSkill skill : HiscoreSkill.values())
        {
            // A skill the result has no entry for is left out of the snapshot, and gains then
            // skips it.
            if (result.getSkill(skill) != null)
            {
                now.xp.put(skill, result.getSkill(skill).getExperience());
            }
        }
        snapshots.add(now);
        configManager.setConfiguration(EssentialsPlusPlugin.CONFIG_GROUP, key(result.getPlayer()), GSON.toJson(snapshots));
    }

    /** XP gained per skill over the range: now less the oldest snapshot inside it; none without one */
    public Map<HiscoreSkill, Long> gains(HiscoreResult now, Range range)
    {
        Map<HiscoreSkill, Long> gains = new EnumMap<>(HiscoreSkill.class);
        // With no snapshot at or after the cutoff the map stays empty. Example: if the oldest
        // snapshot in range holds 1,000 XP and the result now holds 1,500, the gain is 500.
        snapshots(now.getPlayer()).stream()
            .filter(s -> s.time >= range.sinceMillis(clock))
            .min(Comparator.comparingLong(s -> s.time))
            .ifPresent(oldest -> oldest.xp.forEach((skill, xp) ->
            {
                Skill current = now.getSkill(skill);
                if (current != null)
                {
                    gains.put(skill, current.getExperience() - xp);
                }
            }));
        return gains;
    }

    public void clear(String player)
    {
        configManager.unsetConfiguration(EssentialsPlusPlugin.CONFIG_GROUP, key(player));
    }

    private List<Snapshot> snapshots(String player)
    {
        String json = configManager.getConfiguration(EssentialsPlusPlugin.CONFIG_GROUP, key(player));
        // The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and record adds to it and removes from it.
        return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(GSON.fromJson(json, Snapshot[].class)));
    }

    private static String key(String player)
    {
        // Locale.ROOT keeps the lower-casing free of locale rules, so one player maps to one key
        // whatever case was typed.
        return "hiscoreHistory." + player.toLowerCase(Locale.ROOT);
    }

    private static class Snapshot
    {
        long time;
        Map<HiscoreSkill, Long> xp;
    }
}
