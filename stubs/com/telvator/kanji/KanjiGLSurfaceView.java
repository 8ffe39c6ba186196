// Stand-in for the game engine's GL view (the engine is native and not rebuilt): a plain View that
// queues the engine's user events, which its GL thread hands on to the log.
package com.telvator.kanji;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

public class KanjiGLSurfaceView extends View {
	private final ConcurrentLinkedQueue<Integer> m_events = new ConcurrentLinkedQueue<Integer>();
	private final GLThread m_glThread = new GLThread();

	public KanjiGLSurfaceView(Context context) {
		super(context);
	}

	public void onUserEvent(int nEvent) {
		m_events.add(nEvent);
	}

	public GLThread getGLThread() {
		return m_glThread;
	}

	public class GLThread {
		public void processEvents() {
			Integer nEvent;
			while ((nEvent = m_events.poll()) != null)
				Log.v("Kanji", "engine event " + nEvent);
		}
	}
}
