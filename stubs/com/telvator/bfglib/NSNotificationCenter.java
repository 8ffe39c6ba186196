// Stand-in for the publisher's bfglib (not served by any registry): notifications by name, each
// delivered to the observer's method of the registered name, by reflection.
package com.telvator.bfglib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
	private static final NSNotificationCenter m_defaultCenter = new NSNotificationCenter();
	private final List<Object[]> m_observers = new ArrayList<Object[]>();

	public static NSNotificationCenter defaultCenter() {
		return m_defaultCenter;
	}

	public synchronized void addObserver(Object observer, String sMethodName, String sNotificationName, Object object) {
		m_observers.add(new Object[] { observer, sMethodName, sNotificationName, object });
	}

	public synchronized void removeObserver(Object observer, String sNotificationName, Object object) {
		for (int i = m_observers.size() - 1; i >= 0; i--) {
			Object[] entry = m_observers.get(i);
			if (entry[0] == observer && (sNotificationName == null || sNotificationName.equals(entry[2])) && (object == null || entry[3] == object))
				m_observers.remove(i);
		}
	}

	public void postNotificationName(String sName, Object object) {
		NSNotification notification = new NSNotification(sName, object);
		List<Object[]> observers;
		synchronized (this) {
			observers = new ArrayList<Object[]>(m_observers);
		}
		for (Object[] entry : observers) {
			if (sName.equals(entry[2]) && (entry[3] == null || entry[3] == object)) {
				try {
					entry[0].getClass().getMethod((String) entry[1], NSNotification.class).invoke(entry[0], notification);
				} catch (Exception e) {
					Log.v("bfglib", "cannot deliver " + sName + " to " + entry[1] + ": " + e);
				}
			}
		}
	}
}
