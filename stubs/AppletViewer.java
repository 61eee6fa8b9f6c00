// Stand-in for a browser's Java plug-in: the applet host that no current JDK or browser ships.
// It reads the first <applet> tag of a page, hands the applet its <param> values, document base
// and code base, shows it in a window and calls init() and start(); it does nothing more.
// Run: java -cp target/classes stubs/AppletViewer.java example/menu.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {

	static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)(</applet>|$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	final URL documentBase;
	final Map<String, String> params = new HashMap<>();
	Applet applet;

	AppletViewer(URL documentBase) {
		this.documentBase = documentBase;
	}

	// Attribute names in lower case, as HTML matches them in any case.
	static Map<String, String> attributes(String tag) {
		Map<String, String> found = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(tag);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			found.put(m.group(1).toLowerCase(), value);
		}
		return found;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -cp target/classes stubs/AppletViewer.java PAGE (a file path or a URL)");
			System.exit(2);
		}
		URL page = args[0].matches("[A-Za-z][A-Za-z0-9+.-]+:.*") ? new URL(args[0]) : new File(args[0]).getAbsoluteFile().toURI().toURL();
		String html;
		try (InputStream in = page.openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher tag = APPLET.matcher(html);
		if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + page);
		Map<String, String> attrs = attributes(tag.group(1));
		AppletViewer viewer = new AppletViewer(page);
		Matcher param = PARAM.matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			if (p.containsKey("name")) viewer.params.put(p.get("name").toLowerCase(), p.getOrDefault("value", ""));
		}

		String code = attrs.get("code").replaceFirst("\\.class$", "");
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		viewer.applet = applet;
		applet.setStub(viewer);
		applet.setPreferredSize(new Dimension(Integer.parseInt(attrs.get("width")), Integer.parseInt(attrs.get("height"))));

		Frame frame = new Frame("Applet " + code + ": " + page);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) { applet.stop(); }
			public void windowDeiconified(WindowEvent e) { applet.start(); }
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() {
		try {
			return new URL(documentBase, ".");
		} catch (Exception e) {
			return documentBase;
		}
	}
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	/**
	 * A browser's applet context returns an Image for the URL, whereas this one always gives null.
	 */
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	/**
	 * This returns null, where a browser's context gives an enumeration of the page's applets that
	 * includes this one.
	 */
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	/**
	 * The URL is only printed, whereas a browser opens it in the named window or frame.
	 */
	public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
