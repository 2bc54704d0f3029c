/*
 * Tracks when each beacon last triggered, to decide whether an action may fire again, and the set
 * of venues the user is currently inside. Trigger times live in memory and are also stored as
 * "beaconId___time" strings in a preference set whose key includes the scope set by loadForUser.
 * onEvent adds or removes venues for arrival, dwell and departure actions and posts a change event
 * on the bus; getDeviceCount reports the size of that set.
 */
package app.beacon;

import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.Venue;

import app.events2.Nav;

import javax.inject.Provider;
import bus.EventBus;
import beacon.InRangeBeaconActionsChangedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static app.util.AndroidUtils.hasText;
import static app.util.LogUtil.logTrace;

public class BeaconTriggerTracker {

	/**
	 * Beacon id to the millisecond time of its last recorded trigger, filled by loadForUser and
	 * recordTrigger.
	 */
	private Map<String, Long> lastTriggerTimes = new ConcurrentHashMap<String, Long>();
	private final Set<Venue> devicesInside = Collections.synchronizedSet(new HashSet<Venue> ());

	private String scope;
	private final GlobalPrefs preferences;
	/**
	 * Time source for canTrigger and recordTrigger; the one-argument constructor uses the current
	 * system time.
	 */
	private final Provider<Date> clock;

	public BeaconTriggerTracker(GlobalPrefs prefs) {
		this(prefs, new Provider<Date>() {

			@Override
			public Date get() {
				return new Date();
			}

		});
	}

	public BeaconTriggerTracker(GlobalPrefs prefs, Provider<Date> clock) {
		preferences = prefs;
		this.clock = clock;
	}

	public boolean canTrigger(TriggerContext action) {
		if (action == null) {
			return false;
		}

		long now = clock.get().getTime();
		// Keyed by the action's beacon id, so all actions of one beacon share one time; a beacon
		// with no recorded time can always trigger.
		Long lastTriggerTime = lastTriggerTimes.get(action.getBeaconId());

		boolean canTrigger = true;
		if (lastTriggerTime != null) {
			long retriggerInterval = action.getInterval();
			// Example: interval 60000, last trigger 1000, now 61000 gives 60000 ≥ 60000, allowed;
			// at 60999 it is blocked. An interval of zero or less blocks any beacon that has a
			// recorded time.
			if (retriggerInterval > 0 && now - lastTriggerTime >= retriggerInterval) {
				canTrigger = true;
			} else {
				canTrigger = false;
			}
		}

		return canTrigger;
	}

	public void clearDevices() {
		devicesInside.clear();
	}

	public void clearLastTriggers() {
		lastTriggerTimes.clear();
	}

	/**
	 * Synchronized so that concurrent calls don't interleave the read, add and write of the stored
	 * set. Older records for the same beacon are replaced, and loadForUser keeps the newest one.
	 */
	public synchronized void recordTrigger(TriggerContext action) {
		recordTrigger(action.getBeaconId(), clock.get().getTime());
	}

	/**
	 * Records that the beacon triggered at the time (a test trigger sent from the beacon debug
	 * screen has no action, only its beacon id).
	 */
	public synchronized void recordTrigger(String beaconId, long triggerTime) {
		TriggerRecord record = new TriggerRecord(beaconId, triggerTime);
		String prefsKey = prefsKey();
		// A copy: the stored set must not be changed in place.
		Set<String> serialization = new HashSet<>(preferences.getStringSet(prefsKey, new HashSet<String>()));
		// Removes any stored record of this beacon, so the new record replaces it instead of
		// sitting beside it.
		for (Iterator<String> it = serialization.iterator(); it.hasNext(); ) {
			String storedId = new TriggerRecord(it.next()).beaconId;
			if (storedId != null && storedId.equals(beaconId)) {
				it.remove();
			}
		}
		serialization.add(record.serialize());
		preferences.putStringSet(prefsKey, serialization);
		lastTriggerTimes.put(beaconId, triggerTime);
	}

	public int getDeviceCount() {
		return devicesInside.size();
	}

	/**
	 * Until loadForUser sets the scope, string concatenation appends the text null.
	 */
	String prefsKey() {
		return "PREFS_BEACON_TRIGGER_SERIALIZATION" + scope;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Long> getLastTriggerTimes() {
		return lastTriggerTimes;
	}

	public List<Venue> getDevicesInside() {
		// Iterating a synchronized set needs its lock held while the copy is made.
		synchronized (devicesInside) {
			return new ArrayList<>(devicesInside);
		}
	}

	public void onEvent(TriggerContext triggerEvent) {
		if (triggerEvent != null && triggerEvent.isTriggerable()) {
			applyEvent(triggerEvent);
		}

	}

	private void applyEvent(TriggerContext triggerEvent) {
		Nav triggerDeepLink = triggerEvent.getNav();
		if (triggerDeepLink != null) {
			Venue triggeredModel = triggerDeepLink.getEventModel();

			if (triggeredModel != null) {

				// ARRIVAL and DWELL both add, so repeated dwells keep one entry; DEPARTURE
				// removes. The change event is posted for every type, even when the set did not
				// change.
				switch (triggerEvent.getType()) {
				case ARRIVAL:
				case DWELL:
					devicesInside.add(triggeredModel);
					break;

				case DEPARTURE:
					devicesInside.remove(triggeredModel);
				default:
					break;
				}

				// fire an event for beacon updates poi updates
				EventBus.post(new InRangeBeaconActionsChangedEvent());
			}
		}
	}

	public void loadForUser(String userId) {
		this.scope = userId;
		// The newest stored time per beacon overwrites the in-memory entry; beacons with nothing
		// stored keep their current times.
		Set<String> serializations = preferences.getStringSet(prefsKey(), new HashSet<String>());
		Map<String, Long> newest = new HashMap<>();
		for (String serialized : serializations) {
			TriggerRecord record = new TriggerRecord(serialized);
			if (hasText(record.beaconId)) {
				Long seen = newest.get(record.beaconId);
				if (seen == null || record.timestamp > seen) {
					newest.put(record.beaconId, record.timestamp);
				}
			}
		}
		lastTriggerTimes.putAll(newest);

	}

	protected static class TriggerRecord {

		private String beaconId;
		private long timestamp;

		public TriggerRecord(String serialized) {
			parse(serialized);
		}

		public TriggerRecord(String beaconId, long timestamp) {
			this.beaconId = beaconId;
			this.timestamp = timestamp;
		}

		public void parse(String serialized) {
			if (hasText(serialized)) {
				// Example: "b7___1500" gives beaconId b7 and timestamp 1500; any other part count
				// leaves beaconId null, and a non-numeric time keeps the id with timestamp 0.
				String[] elements = serialized.split("___");
				if (elements.length == 2) {
					beaconId = elements[0];
					try {
						timestamp = Long.parseLong(elements[1]);
					} catch (NumberFormatException e) {
						logTrace("BeaconHelper", "Invalid time " + elements[1]);
					}
				}
			}
		}

		public String serialize() {
			return beaconId + "___" + timestamp;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}

			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			TriggerRecord that = (TriggerRecord) o;

			if (timestamp != that.timestamp) {
				return false;
			}
			// True when both ids are null or equal.
			return !(beaconId != null ? !beaconId.equals(that.beaconId) : that.beaconId != null);

		}

		@Override
		public int hashCode() {
			int result = beaconId != null ? beaconId.hashCode() : 0;
			result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
			return result;
		}
	}
}
