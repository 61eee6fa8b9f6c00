/*
 * Runs the navajo applet the way a browser would and checks what it draws. `open` gives the applet
 * a `TestHost` as its page, adds it to a shown Frame, then calls `init` and `start`. The applet's
 * drawing thread keeps redrawing `buffI`, so each pixel check goes through `waitFor`. Mouse events
 * are dispatched straight to the applet. `pointAt` and `click` wait for `markItem` to show that
 * the row was taken. `close` runs after every test, and the licence test also calls it between its
 * pages; `open` then replaces `applet`, `frame` and `host`.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs the applet as a browser would: in a shown Frame, with a TestHost for its page. */
class NavajoTest {
	/**
	 * The tests expect this exact notice to count as correct: with it, a page on disk comes up
	 * registered with no banner.
	 */
	static final String NOTICE = "Applet by www.menuworks.example";
	/**
	 * A file: page base, which the licence test expects to need no key when the notice is right.
	 */
	static final String DISK = "file:/site/menu.html";
	/**
	 * An http page base on host localhost, which the tests expect to bring the free splash or,
	 * with a bad key, a banner naming "localhost".
	 */
	static final String WEB = "http://localhost/site/menu.html";
	/**
	 * Alpha is masked off so this compares equal to `rgb()`. The tests take a pixel in this colour
	 * as plain menu panel.
	 */
	static final int PANEL = Color.darkGray.getRGB() & 0xFFFFFF;

	Frame frame;
	navajo applet;
	TestHost host;

	void open(String page, String... params) throws Exception {
		host = new TestHost(new URL(page));
		// The params come as name/value pairs. An odd count would throw on `params[i + 1]`.
		for (int i = 0; i < params.length; i += 2) host.params.put(params[i], params[i + 1]);
		applet = new navajo();
		// The stub must be set before `init`, so that the applet's parameter and document-base
		// lookups reach `host`.
		applet.setStub(host);
		// `pack` sizes the frame around this 160x260 preferred size before `init` runs.
		applet.setPreferredSize(new Dimension(160, 260));
		frame = new Frame();
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/**
	 * Calls stop() while the drawing thread sleeps between frames: Thread.stop() landing inside
	 * paint's X11 call would leave AWT's own lock held for good, and the next test would hang.
	 */
	void stopApplet() {
		Thread drawing = applet.Navajo;
		// If the thread never reaches a timed sleep within 10 s, `stop` is called anyway. It is
		// also called at once when the thread is null or dead.
		long end = System.currentTimeMillis() + 10000;
		while (drawing != null && drawing.isAlive() && drawing.getState() != Thread.State.TIMED_WAITING
				&& System.currentTimeMillis() < end) Thread.yield();
		applet.stop();
	}

	@AfterEach
	void close() {
		// The null checks cover an `open` that threw before assigning these fields.
		if (applet != null) stopApplet();
		if (frame != null) frame.dispose();
	}

	/** Polls until the condition holds on two reads a frame apart, as the buffer is drawn live. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms. A true read counts only if a second read 30 ms later also holds.
		// After 10 s, `fail` throws and ends the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			if (condition.getAsBoolean()) {
				Thread.sleep(30);
				if (condition.getAsBoolean()) return;
			}
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	int rgb(int x, int y) {
		// The cast requires `buffI` to be a `BufferedImage`. Alpha is masked so the value can be
		// compared with a masked `Color.getRGB()`.
		return ((BufferedImage) applet.buffI).getRGB(x, y) & 0xFFFFFF;
	}

	boolean drawn(Color c, int x0, int y0, int x1, int y1) {
		// Only y is clamped to the buffer. Callers must keep x between 0 and `aWide`.
		for (int y = Math.max(y0, 0); y < Math.min(y1, applet.aHigh); y++)
			for (int x = x0; x < x1; x++)
				if (rgb(x, y) == (c.getRGB() & 0xFFFFFF)) return true;
		return false;
	}

	/** Row r's band: from below the row above's descent to below its own baseline. */
	boolean inRow(int r, Color c) {
		int spacing = applet.itemVSpacing;
		// For example, with a spacing of 20, row 1 scans y from 29 to 45 across the whole width.
		return drawn(c, 0, r * spacing + 9, applet.aWide, (r + 1) * spacing + 6);
	}

	/** True when every pixel of the text, drawn alone in the given font size, is on the frame in c. */
	boolean shows(String text, Color c, int size, int x, int y) {
		// The reference image starts black and gets the text in white. Only pixels that come out
		// fully white are checked, so antialiased edges are skipped. Text that draws no pixels
		// passes vacuously.
		BufferedImage alone = new BufferedImage(applet.aWide, applet.aHigh, BufferedImage.TYPE_INT_RGB);
		Graphics g = alone.getGraphics();
		g.setFont(new Font("Dialog", Font.PLAIN, size));
		g.setColor(Color.white);
		g.drawString(text, x, y);
		for (int py = 0; py < applet.aHigh; py++)
			for (int px = 0; px < applet.aWide; px++)
				if (alone.getRGB(px, py) == Color.white.getRGB() && rgb(px, py) != (c.getRGB() & 0xFFFFFF)) return false;
		return true;
	}

	void mouse(int id, int x, int y) {
		// `dispatchEvent` delivers the event on the test thread, not through the OS pointer, with
		// no modifiers and a click count of 1.
		applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false));
	}

	/** Points at the middle of row r, waits until the applet takes it as the row under the arrow, returns y. */
	int pointAt(int r) throws InterruptedException {
		// For example, with a spacing of 20, row 2 is pointed at y = 55. ENTERED goes first, so
		// the applet sees the pointer inside before the move.
		int y = (r + 1) * applet.itemVSpacing - 5;
		mouse(MouseEvent.MOUSE_ENTERED, 80, y);
		mouse(MouseEvent.MOUSE_MOVED, 80, y);
		waitFor("row " + r + " under the arrow", () -> applet.markItem == r);
		return y;
	}

	void click(int r) throws InterruptedException {
		// Press and release are sent at the same point, with no MOUSE_CLICKED. The asserts that
		// follow run right after the release with no wait.
		int y = pointAt(r);
		mouse(MouseEvent.MOUSE_PRESSED, 80, y);
		mouse(MouseEvent.MOUSE_RELEASED, 80, y);
	}

	@Test
	void menuDrawsEachRowKindInItsRowUpToTheFirstMissingItem() throws Exception {
		open(DISK, "Notice", NOTICE, "Item1", "^HHead", "Item2", "Plain", "Item3", "^-", "Item4", "^XDead",
				"Item5", "Red#FF0000", "Item7", "After the gap",
				"HeaderBoxColor", "#0000FF", "SeparatorColor", "#00FF00", "ItemInactiveColor", "#808000");
		// Item6 is missing, so Item7 is never counted.
		assertEquals(5, applet.v_lineCount);
		// The separator is sunken, so fill3DRect draws it in the colour's darker shade.
		waitFor("header box, separator, inactive and red rows", () -> inRow(0, Color.blue)
				&& inRow(2, Color.green.darker()) && inRow(3, new Color(0x808000)) && inRow(4, Color.red));
		// The "Plain" row must show neither the red nor the inactive colour.
		assertFalse(inRow(1, Color.red) || inRow(1, new Color(0x808000)), "plain row in the normal colour");
	}

	@Test
	void pointerLightsTheRowUnderItAndArrowSticky2HidesTheArrowWhenItLeaves() throws Exception {
		open(DISK, "Notice", NOTICE, "Item1", "One", "Item2", "Two", "Item3", "Three",
				"ItemHotColor", "#FF00FF", "ArrowColor", "#00FFFF", "ArrowSticky", "2");
		// Row 2 is marked first, so seeing `markItem` become 1 proves that the second move was
		// taken.
		pointAt(2);
		// With the arrow's top on row 1's baseline, row 1 is the one under it.
		mouse(MouseEvent.MOUSE_MOVED, 80, applet.panelY + 2 * applet.itemVSpacing);
		waitFor("row 1 under the arrow", () -> applet.markItem == 1);
		waitFor("hot row with the arrow", () -> inRow(1, Color.magenta) && inRow(1, Color.cyan));
		assertFalse(inRow(0, Color.magenta) || inRow(2, Color.magenta));
		// x = 200 lies outside the 160-pixel-wide applet.
		mouse(MouseEvent.MOUSE_EXITED, 200, 60);
		waitFor("arrow hidden", () -> !drawn(Color.cyan, 0, 0, applet.aWide, applet.aHigh));
	}

	@Test
	void clickShowsTheLinkInItsTargetPlaysTheSoundsAndMarksTheRow() throws Exception {
		open(DISK, "Notice", NOTICE, "DefaultTarget", "main", "SoundDown", "down.au", "SoundUp", "up.au",
				"ItemSelectedColor", "#0080FF",
				"Item1", "One", "Link1", "http://localhost/one.html", "Target1", "left",
				"Item2", "Two", "Link2", "http://localhost/two.html",
				"Item3", "None", "Link3", "NOLINK",
				"Item4", "^HHead", "Link4", "http://localhost/head.html",
				"Item5", "Relative", "Link5", "five.html");
		// Drops any clip calls made during `init` and `start`, so only the click's calls are
		// compared.
		host.sounds.clear();
		click(0);
		// Target1 overrides DefaultTarget here. Row 1, which has no target, is expected to go to
		// "main".
		assertEquals(List.of("http://localhost/one.html left"), host.shown);
		assertEquals(List.of("stop up.au", "play down.au", "play up.au"), host.sounds);
		click(1);
		assertEquals("http://localhost/two.html main", host.shown.get(1));
		waitFor("clicked row in the selected colour", () -> inRow(1, new Color(0x0080FF)));
		click(2);
		click(3);
		click(4);
		assertEquals(2, host.shown.size(), "NOLINK row, header and a link that isn't a full URL go nowhere");
	}

	@Test
	void licenceBannerAndSplashFollowKeyNoticeAndPage() throws Exception {
		open(WEB, "Notice", NOTICE, "KeyCode", "WRONGKEY", "Item1", "One");
		waitFor("key banner", () -> shows("Need key for:", Color.white, 10, 4, 13) && shows("localhost", Color.white, 10, 4, 24));
		assertFalse(applet.registered);
		// Each `close` here is followed by an `open`, so AfterEach later closes only the last
		// page.
		close();

		open(WEB, "Notice", NOTICE, "Item1", "One");
		waitFor("free splash", () -> shows("Free Version", Color.green, 12, 5, 85));
		assertTrue(applet.FreeVersion && applet.registered);
		close();

		open(DISK, "Item1", "One");
		waitFor("notice banner", () -> shows("Notice wrong", Color.white, 10, 4, 13));
		assertFalse(applet.registered);
		close();

		open(DISK, "Notice", NOTICE, "Item1", "One");
		// With no banner, the top of the buffer shows bare panel.
		waitFor("menu without banner", () -> rgb(80, 10) == PANEL);
		assertTrue(applet.registered);
	}

	@Test
	void stopEndsTheThreadAndSilencesTheSoundsStartDrawsAgainWithoutTheSplash() throws Exception {
		open(WEB, "Notice", NOTICE, "SoundDown", "down.au", "SoundUp", "up.au", "Item1", "One");
		waitFor("free splash", () -> shows("Free Version", Color.green, 12, 5, 85));
		applet.Navajo.interrupt(); // ends the 25 s splash early
		waitFor("menu", () -> rgb(80, 100) == PANEL);

		// The thread is kept before `stop`, so it can be joined and checked afterwards.
		Thread drawing = applet.Navajo;
		host.sounds.clear();
		stopApplet();
		drawing.join(5000);
		assertFalse(drawing.isAlive());
		// Both clips are expected to be stopped, in this order.
		assertEquals(List.of("stop down.au", "stop up.au"), host.sounds);

		// Painting the buffer magenta means that only a fresh draw after `start` can bring the
		// panel colour back.
		Graphics g = applet.buffI.getGraphics();
		g.setColor(Color.magenta);
		g.fillRect(0, 0, applet.aWide, applet.aHigh);
		applet.start();
		// A second splash would keep the menu away for 25 s.
		waitFor("menu drawn again", () -> rgb(80, 100) == PANEL);
	}

	@Test
	void coloursParseWithOrWithoutHashAndBadOnesFallBack() throws Exception {
		open(DISK, "Notice", NOTICE, "PanelColor", "#102030", "ItemNormalColor", "405060",
				"ItemHotColor", "#12", "VBarColor", "#GG0000", "Item1", "One");
		assertEquals(new Color(0x102030), applet.panelColor);
		assertEquals(new Color(0x405060), applet.itemColor);
		assertEquals(Color.orange, applet.itemHotColor);
		assertEquals(applet.panelColor, applet.panelVBarColor);
	}

	@Test
	void outOfRangeFormStyleFallsBackToRightJustified() throws Exception {
		// The test expects style 3 to be stored as 0, with the row's white text drawn between x =
		// 120 and x = 160.
		open(DISK, "Notice", NOTICE, "FormStyle", "3", "Item1", "One");
		assertEquals(0, applet.FormStyle);
		waitFor("row drawn at the right", () -> drawn(Color.white, 120, 10, 160, 30));
	}

	@Test
	void itemSelectedIsCappedAtTheRowCount() throws Exception {
		open(DISK, "Notice", NOTICE, "ItemSelected", "9", "ItemSelectedColor", "#0080FF",
				"Item1", "One", "Item2", "Two", "Item3", "Three");
		// Nine rows are asked for but only three exist, so the value is expected to be capped at
		// the last row's index, 2.
		assertEquals(2, applet.rememberItemSelected);
		waitFor("last row selected", () -> inRow(2, new Color(0x0080FF)));
	}
}
