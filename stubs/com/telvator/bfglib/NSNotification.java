// Stand-in for the publisher's bfglib (not served by any registry): a posted notification.
package com.telvator.bfglib;

public class NSNotification {
	public final String m_sName;
	public final Object m_object;

	NSNotification(String sName, Object object) {
		m_sName = sName;
		m_object = object;
	}
}
