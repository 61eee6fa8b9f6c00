/*
 * Acts as both the applet's stub and its context. It answers parameter lookups from `params`,
 * gives the page URL as both document base and code base, and logs page requests and clip calls as
 * strings for the tests to compare. Images, other applets and streams are not supported and return
 * null.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Does a browser's part for the tests: hands the applet the page's params and document base,
 * and records the pages it asks to show and what it does with its sounds.
 */
@SuppressWarnings("removal")
class TestHost implements AppletStub, AppletContext {
	final URL documentBase;
	final Map<String, String> params = new HashMap<>();
	/** "url target" for each showDocument call. */
	final List<String> shown = Collections.synchronizedList(new ArrayList<>());
	/** "play name" or "stop name" for each call on a clip. */
	final List<String> sounds = Collections.synchronizedList(new ArrayList<>());

	TestHost(URL documentBase) {
		this.documentBase = documentBase;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return documentBase; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { }

	public AudioClip getAudioClip(URL url) {
		// Only the last path segment is kept, so ".../down.au" is logged as "down.au". The clip
		// plays no audio; it only records each call.
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		return new AudioClip() {
			public void play() { sounds.add("play " + name); }
			public void loop() { sounds.add("loop " + name); }
			public void stop() { sounds.add("stop " + name); }
		};
	}
	/**
	 * A call with no target is logged with "_self".
	 */
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { shown.add(url + " " + target); }
	public void showStatus(String status) { }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
