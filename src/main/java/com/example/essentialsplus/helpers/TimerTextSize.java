package com.example.essentialsplus.helpers;

/** Text size of the timers and labels the helpers draw. */
public enum TimerTextSize
{
	SMALL("Small"),
	NORMAL("Normal"),
	LARGE("Large");

	private final String label;

	TimerTextSize(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
