/*
 * Holds the band menu layout as seven XML-mapped maps, one per screen, each keyed by its position
 * in the menu ("Order") with the value "1" meaning the screen is enabled. getMenuOrder walks
 * positions 0..7 and asks getItem for the screen at each one, producing an 8-byte order array of
 * screen codes 1..7, where 0 means the slot is empty or the screen is off. setDefaultMenu fills
 * positions 1..7 in a fixed order, so slot 0 stays 0 unless a map holds key "0".
 */
package com.tallavik.android.nabu.base.db.models;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;

public class Menu implements Comparable<Menu> {
	/**
	 * Inline entries are written as repeated Clock elements carrying an Order attribute and the
	 * on/off text; required=false lets the element be absent from the XML.
	 */
	@ElementMap(entry="Clock", key="Order", attribute=true, inline=true,required=false)
	private Map<String, String> Clock = new HashMap<String, String>();

	@ElementMap(entry="Distance", key="Order", attribute=true, inline=true,required=false)
	private Map<String, String> Distance = new HashMap<String, String>();

	@ElementMap(entry="Steps", key="Order", attribute=true, inline=true,required=false)
	private Map<String, String> Steps = new HashMap<String, String>();

	@ElementMap(entry="BurnCalories", key="Order", attribute=true, inline=true, required=false, name="BurnCalories")
	private Map<String, String> Calories = new HashMap<String, String>();

	@ElementMap(entry="ActiveMinutes", key="Order", attribute=true, inline=true, required=false, name="ActiveMinutes")
	private Map<String, String> Active = new HashMap<String, String>();

	@ElementMap(entry="Stopwatch", key="Order", attribute=true, inline=true,required=false)
	private Map<String, String> Stopwatch = new HashMap<String, String>();

	@ElementMap(entry="Remotecontrol", key="Order", attribute=true, inline=true,required=false)
	private Map<String, String> RemoteControl = new HashMap<String, String>();

	public byte[] getMenuOrder()
	{
		// The array has eight slots while the defaults use keys 1..7, so slot 0 is 0 after
		// setDefaultMenu.
		byte[] menuBytes = new byte[8];

		for (int x = 0; x < menuBytes.length; x++)
		{
			menuBytes[x] = getItem(x);
		}
		return menuBytes;
	}

	public void setDefaultMenu(boolean isWatch)
	{
		// For a watch the clock keeps position 1 but is marked "0", so getMenuOrder puts 0 in slot
		// 1.
		Clock.put("1", isWatch ? "0" : "1");
		Steps.put("2", "1");
		Distance.put("3", "1");
		Calories.put("4", "1");
		Active.put("5", "1");
		Stopwatch.put("6", "0");
		RemoteControl.put("7", "0");
	}

	/**
	 * Maps are checked in a fixed order and the first one containing the key decides, so a key
	 * present in two maps resolves to the earlier map. For example, key "3" mapped to "1" in
	 * Distance yields 3; mapped to "0" it yields 0. Only the text "1", in any case, counts as
	 * enabled. A null value stored under a matching key makes equalsIgnoreCase throw
	 * NullPointerException.
	 */
	private byte getItem(int id)
	{
		String key = String.valueOf(id);
		if (Clock.containsKey(key))
		{
			return (byte)(Clock.get(key).equalsIgnoreCase("1") ? 1 : 0);
		}
		else if (Steps.containsKey(key))
		{
			return (byte)(Steps.get(key).equalsIgnoreCase("1") ? 2 : 0);
		}
		else if (Distance.containsKey(key))
		{
			return (byte)(Distance.get(key).equalsIgnoreCase("1") ? 3 : 0);
		}
		else if (Calories.containsKey(key))
		{
			return (byte)(Calories.get(key).equalsIgnoreCase("1") ? 4 : 0);
		}
		else if (Active.containsKey(key))
		{
			return (byte)(Active.get(key).equalsIgnoreCase("1") ? 5 : 0);
		}
		else if (Stopwatch.containsKey(key))
		{
			return (byte)(Stopwatch.get(key).equalsIgnoreCase("1") ? 6 : 0);
		}
		else if (RemoteControl.containsKey(key))
		{
			return (byte)(RemoteControl.get(key).equalsIgnoreCase("1") ? 7 : 0);
		}
		return 0;
	}

	public Map<String, String> getClock() {
		return Clock;
	}

	/**
	 * Setters replace the map reference instead of merging entries; a null map makes getItem throw
	 * on the next containsKey.
	 */
	public void setClock(Map<String, String> clock) {
		Clock = clock;
	}

	public Map<String, String> getDistance() {
		return Distance;
	}

	public void setDistance(Map<String, String> distance) {
		Distance = distance;
	}

	public Map<String, String> getSteps() {
		return Steps;
	}

	public void setSteps(Map<String, String> steps) {
		Steps = steps;
	}

	public Map<String, String> getCalories() {
		return Calories;
	}

	public void setCalories(Map<String, String> calories) {
		Calories = calories;
	}

	public Map<String, String> getActive() {
		return Active;
	}

	public void setActive(Map<String, String> active) {
		Active = active;
	}

	@Override
	public boolean equals(Object o) {
		// Equality stays Object identity, so two menus with the same entries are not equal.
		return super.equals(o);
	}

	public Map<String, String> getRemoteControl() {
		return RemoteControl;
	}

	public void setRemoteControl(Map<String, String> remoteControl) {
		RemoteControl = remoteControl;
	}

	public Map<String, String> getStopwatch() {
		return Stopwatch;
	}

	public void setStopwatch(Map<String, String> stopwatch) {
		Stopwatch = stopwatch;
	}

	@Override
	public int compareTo(Menu another) {
		// Every menu compares as equal, so sorting leaves their order unchanged.
		return 0;
	}
}
