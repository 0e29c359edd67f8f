package com.example.essentialsplus.player;

/** Snapshots of tracked players' skill XP, and the gains over a range. */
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

        @Override
        public String toString()
        {
            return label;
        }
    }
}
