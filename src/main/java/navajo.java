/*
 * Draws a vertical text menu into an offscreen image and copies it to the screen, with a marker
 * that follows the mouse and a highlight bar on the item under it. A press on a selectable item
 * plays sounds, and the release opens that item's link in a browser frame. init reads the display
 * settings and the numbered ItemN/LinkN/TargetN parameters into three parallel vectors, then runs
 * the license check. start launches a thread whose loop redraws the panel, marker, items and any
 * license notice, then copies the image to the screen. The mouse handlers only set shared fields
 * that this loop reads, and drawItems sets markItem to the item under the marker, which mouseDown
 * then uses.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Also acts as the Runnable for its own redraw thread, so run() and the AWT mouse handlers read
 * and write the same fields without locking.
 */
public class navajo extends Applet implements Runnable {

	// Registration
	boolean registered = false;
	/**
	 * Set by checkLicense when a decoded key token is found in the page URL, when the page loads
	 * from a file, or when the free version is in use.
	 */
	boolean keyOk = false;
	/**
	 * True only when the Notice parameter matches the expected text, compared without regard to
	 * case.
	 */
	boolean noticeOk = false;
	/**
	 * Set when KeyCode is missing or starts with "FREE"; this also forces keyOk and enables the
	 * splash screen.
	 */
	boolean FreeVersion = false;
	String hostName = "This URL";
	/**
	 * Set for pages loaded through the file protocol; it suppresses the splash screen.
	 */
	boolean fromDisk = false;
	boolean FirstPass = true;                 // to show free splash
	
	/**
	 * The redraw thread; null when no thread is running, so start() can tell whether to create
	 * one.
	 */
	Thread Navajo = null;
	int aWide, aHigh;

	Color bgColor = Color.black;
	URL url;
	
	String defaultTarget;

	// audio
	AudioClip A_down, A_up;

   	// graphics
   	Image buffI;
   	/**
   	 * Graphics of buffI; every draw method paints here, and paint() only copies the finished
   	 * image.
   	 */
   	Graphics gfx;

	// Panel
	Color panelColor, panelVBarColor;
	int VBarStyle = 1;                       // 1 = raised, 2= recessed
	Color arrowColor;
	Color textHotBarColor;
	Color separatorColor;
	Color headerBoxColor;

	int panelX = 0, panelY = 0, panelW, panelH;

	// Default Parameters
	boolean cursorMode = false;              // false = java cursor ; true = hand pointer
	int FormStyle = 1;                       // 0: right justified, 1: centered, 2: left justified
	boolean PanelStyle = true;               // false = flat
	int ArrowStyle = 0;                      // 0: bar, 1: filled arrowhead, 2: outlined arrowhead
	int HotBarStyle = 2;                     // 0 = none ; 1= underbar; 2= bar above and below
	int HeaderBoxShow = 1;                   // 1 = show the header box

	int sliderFromEdge = 7;

	// Item Format
	boolean FirstClick = false;

	int itemFromEdge = 25;
	Color itemHeaderColor;
	Color itemColor;
	Color itemHotColor;
	Color itemSelectedColor;
	Color itemDownColor;
	Color itemDeadColor;
	Color itemSpecialColor;       

	Font itemFont;
	/**
	 * Values outside 8..100 from the parameter are also reset to -999, so init then derives the
	 * spacing from the font.
	 */
	int itemVSpacing = -999;                 // -999: derive from font height
	int FontSize = 12;
	int FontStyle = 0;
	String FontName = "Dialog";

	/**
	 * Zero-based index of the item last pressed, or taken from ItemSelected; -1 means none.
	 * drawItems paints this item in itemSelectedColor and drawArrow uses it to place a sticky
	 * marker.
	 */
	int rememberItemSelected = -1;
	int currentMenuItem = 1;       
	/**
	 * Index of the item under the cursor at press time, copied from markItem; mouseUp uses it to
	 * find the link and target.
	 */
	int itemSelected = -1;
	/**
	 * Index of the item whose baseline lay in the marker band during the last drawItems pass.
	 */
	int markItem = 0;

	int indent = 10;   // ^I indent 1
 
   	// Menu Items
   	Vector v_Item = new Vector();                
	/**
	 * Item count; it matches the size of all three vectors because init adds to each of them once
	 * per item.
	 */
	int v_lineCount = 0;
	/**
	 * Entries may be null when an item has no LinkN parameter, which keeps the indexes aligned
	 * with v_Item.
	 */
	Vector v_URL = new Vector();
	Vector v_Targ = new Vector();

	int mouseX, mouseY;
	/**
	 * mouseIsAway starts true, so the marker uses its away placement until the mouse first enters.
	 */
	boolean mouseIsDown=false, mouseIsAway= true;

	// Arrow Coordinates
	int oldArrowY, arrowY, ArrowSticky = 1, CarryArrowY;

    // On html load
	public void init() {
    	// The panel fills the whole applet, so panelW and panelH equal the applet size.
    	aWide = size().width;
    	aHigh = size().height;
    	panelW = aWide;
    	panelH = aHigh;

    	// create graphics offscreen context
      	buffI = createImage(aWide, aHigh);
      	gfx = buffI.getGraphics();
  
     	// check notice and license
      	checkLicense();

      	// get audio files 
      	String gotParam;
      	// Sound files are resolved relative to the applet's code base; a missing parameter leaves
      	// the clip null, and every play or stop call checks for null.
      	gotParam = getParameter("SoundDown");
      	if (gotParam != null) A_down = getAudioClip(getCodeBase(), gotParam );

      	gotParam = getParameter("SoundUp");
      	if (gotParam != null) A_up = getAudioClip(getCodeBase(), gotParam );

		// set default target
		defaultTarget = "_top";
		gotParam = getParameter("DefaultTarget");
		if (gotParam != null) defaultTarget = gotParam;

		// Collect Menu Items
		int recordCount = 1;
		String ItemGot;
  		// Reads Item1, Item2 and so on until the first missing number, so a gap ends the list:
  		// with Item1, Item2 and Item4 only two items load.
  		do {
  			
  			ItemGot = getParameter("Item" + Integer.toString(recordCount));
  			if (ItemGot != null) {
  				v_Item.addElement(ItemGot); v_lineCount++ ;

				// LinkN and TargetN are stored even when null so their indexes stay in step with
				// v_Item.
				String LinkGot = getParameter("Link" + Integer.toString(recordCount));
				v_URL.addElement(LinkGot);
			
				String TargGot = getParameter("Target" + Integer.toString(recordCount));
				v_Targ.addElement(TargGot);
			
				recordCount++;
  			}
  		
		} while (ItemGot != null);

  		gotParam = getParameter("FormStyle");
  		if (gotParam != null) {               
	  		FormStyle = Integer.parseInt(gotParam);
   			// FormStyle values outside 0..2 fall back to 0 (right-justified), not to the field's
   			// default of 1.
   			if (FormStyle > 2 || FormStyle < 0) FormStyle = 0;
  		};

  		gotParam = getParameter("CursorMode");
  		if (gotParam != null) {                                       
	  		// Any nonzero CursorMode turns on the hand cursor over selectable items.
	  		if (Integer.parseInt(gotParam) == 0) cursorMode = false;
     		else cursorMode = true;};

  		// parseColor returns the default for a missing or badly formed value, so every color
  		// parameter is optional.
  		panelColor = parseColor(getParameter("PanelColor"), Color.darkGray);

  		gotParam = getParameter("PanelStyle");
  		if (gotParam != null) {                                       
	  		if (Integer.parseInt(gotParam) == 0) PanelStyle = false;
     		else PanelStyle = true;};

  		// The bar, separator, hot bar, arrow and header box colors all default to the panel color,
  		// so each is invisible against the panel until it is set.
  		panelVBarColor = parseColor(getParameter("VBarColor"), panelColor);

  		gotParam = getParameter("VBarStyle");
  		if (gotParam != null) VBarStyle =	Integer.parseInt(gotParam);

  		separatorColor = parseColor(getParameter("SeparatorColor"), panelColor);

  		textHotBarColor = parseColor(getParameter("HotBarColor"), panelColor);
  		gotParam = getParameter("HotBarStyle");
  		if (gotParam != null) HotBarStyle = Integer.parseInt(gotParam);

  		arrowColor = parseColor(getParameter("ArrowColor"), panelColor);

  		gotParam = getParameter("ArrowStyle");
  		if (gotParam != null) {                                       
	  		ArrowStyle = Integer.parseInt(gotParam);
  		};

  		gotParam = getParameter("ArrowSticky");
  		if (gotParam != null) ArrowSticky = Integer.parseInt(gotParam); 

  		headerBoxColor = parseColor(getParameter("HeaderBoxColor"), panelColor);

  		gotParam = getParameter("HeaderBoxShow");
   		if (gotParam != null) {                                       
	  		HeaderBoxShow = Integer.parseInt(gotParam);
	   	};

   		gotParam = getParameter("SliderFromEdge");
   		if (gotParam != null) sliderFromEdge = Integer.parseInt(gotParam);

  		gotParam = getParameter("FontSize");
  		if (gotParam != null) FontSize = Integer.parseInt(gotParam);

  		gotParam = getParameter("FontStyle");
  		if (gotParam != null) FontStyle = Integer.parseInt(gotParam);
   		// Values 0..3 map to plain, bold, italic and bold-italic in AWT's Font style flags;
   		// anything else becomes plain.
   		if (FontStyle > 3 || FontStyle < 0) FontStyle = 0;

   		gotParam = getParameter("FontName");
   		if (gotParam != null) {
   			// standard fonts
   			if (gotParam.toUpperCase().startsWith("COURIER")) FontName = "Courier";
   			if (gotParam.toUpperCase().startsWith("DIALOG")) FontName = "Dialog";
   			if (gotParam.toUpperCase().startsWith("TIMESROMAN")) FontName = "TimesRoman";
   		};
   
		// The font is set on gfx before the metrics are read, so the derived spacing and itemFont
		// below use it.
		gfx.setFont(new Font(FontName, FontStyle, FontSize));

		gotParam = getParameter("ItemIndent");
  		if (gotParam != null) indent = Integer.parseInt(gotParam);

  		gotParam = getParameter("ItemFromEdge");
  		if (gotParam != null) itemFromEdge = Integer.parseInt(gotParam);

  		itemHeaderColor = parseColor(getParameter("ItemHeaderColor"), Color.yellow);
  		itemColor = parseColor(getParameter("ItemNormalColor"), Color.white);
  		itemHotColor = parseColor(getParameter("ItemHotColor"), Color.orange);       
  		itemSelectedColor = parseColor(getParameter("ItemSelectedColor"), Color.green);  
  		itemDownColor = parseColor(getParameter("ItemDownColor"), Color.green.darker());
  		itemDeadColor = parseColor(getParameter("ItemInactiveColor"), Color.gray);

  		gotParam = getParameter("ItemSelected");
    	if (gotParam != null) {
   	   		int selectStart = Integer.parseInt(gotParam);
			// ItemSelected is one-based and is capped at the item count; 3 becomes index 2, and 0
			// gives -1, which means no initial selection.
			if (selectStart > v_lineCount) selectStart = v_lineCount;
	   
	   		rememberItemSelected = selectStart - 1;
    	};

  	 	gotParam = getParameter("ItemVSpacing");
   		if (gotParam != null) {
  	  		itemVSpacing = Integer.parseInt(gotParam);
   	  		if (itemVSpacing > 100 || itemVSpacing < 8) itemVSpacing = -999; 
   	 	};

		FontMetrics fontData = gfx.getFontMetrics();
		// Example: a font height of 15 gives 15 + (15/3)*2 = 25 pixels between baselines.
		if (itemVSpacing == -999) itemVSpacing = fontData.getHeight() + (fontData.getHeight()/3) * 2;

		// Places the marker near the panel top before any mouse input; CarryArrowY starts at the
		// same value so that sticky mode begins there.
		oldArrowY = panelY + 8;
		arrowY = panelY + 8;
		CarryArrowY = arrowY;
	
		// Kept so drawItems and showSplash can restore the base font after per-item or splash
		// fonts.
		itemFont = gfx.getFont();

   	}    // init

    /**
     * Uses markItem from the last redraw rather than the click coordinates, so the item under the
     * marker is the one pressed.
     */
    public boolean mouseDown(Event evt, int x, int y) {
    	mouseIsDown = true;
      	itemSelected = markItem;
     
      	// check for special commands
      	String item;
      	item = (String) v_Item.elementAt(itemSelected);
      	// Separators, headers, spacers and inactive items cancel the press at once, so none of
      	// them draws as pressed or plays a sound.
      	if (item.startsWith("^-") || item.startsWith("^H") || item.startsWith("^S") || item.startsWith("^X")) {
       		mouseIsDown = false;
      	}
      	else
      	{
	      	// FirstClick makes drawArrow stop using the initial ItemSelected placement once the
	      	// user has chosen an item.
	      	rememberItemSelected = itemSelected;
	      	FirstClick = true;     // to handle arrow appearance on new menu
	      	// The release sound is stopped first so the press sound is not mixed with a release
	      	// sound that is still playing.
	      	if (A_up != null) A_up.stop();
         	if (A_down != null) A_down.play();
         	
         	return true;          // event handled
      	};
      	
      	return true;
    
	}

    /**
     * Depends on itemSelected from the matching mouseDown; the same prefix test skips the items
     * that cannot be chosen.
     */
    public boolean mouseUp(Event evt, int x, int y) {
    
    	mouseIsDown = false;
      	String item;
      	item = (String) v_Item.elementAt(itemSelected);
    
      	// check for special commands
      	if (!item.startsWith("^-") && !item.startsWith("^H") && !item.startsWith("^S") && !item.startsWith("^X"))
     	{

	  		String addressURL;
      		String tg;

	  		addressURL = (String) v_URL.elementAt(itemSelected);
	  	  	tg = (String) v_Targ.elementAt(itemSelected);
	  	  	// A missing TargetN uses the DefaultTarget parameter, or "_top" when that is also
	  	  	// missing.
	  	  	if (tg == null) tg = defaultTarget;
      		// A missing link, or one starting with NOLINK in any case, makes the item clickable
      		// without opening a page.
      		if (addressURL != null && !addressURL.toUpperCase().startsWith("NOLINK")) {
         		try  {
            		// The link must be an absolute URL; a malformed one is ignored without a sound
            		// or any message.
            		url = new URL(addressURL);
         		} catch (MalformedURLException e) {                                              
         			return true;
         		}
	         
         		if (tg != null) 
         			getAppletContext().showDocument(url, tg);
	        	else 
	        		getAppletContext().showDocument(url);
	        	if (A_up != null) A_up.play();

				return true;
		    }	   		    
       	}
       	return true;
    }

    /**
     * Only records the position; updateArrow and drawItems use it on the next pass of the loop.
     */
    public boolean mouseMove(Event evt, int x, int y) {  
        mouseX=x;
        mouseY=y;
        return true;
    }
    
    /**
     * Clearing mouseIsDown cancels a press when the mouse is dragged out, so that item stops
     * drawing as pressed.
     */
    public boolean mouseExit(Event evt, int x, int y) {
      mouseIsDown = false;
      mouseIsAway = true;
      
      return true;
    }

    public boolean mouseEnter(Event evt, int x, int y) {
      mouseIsAway = false;
          
      return true;
    }
    
    /**
     * Only copies the finished offscreen image; synchronized so that calls from the AWT thread and
     * the redraw loop do not overlap.
     */
    public synchronized void paint(Graphics g) {
  		if (buffI != null ) g.drawImage(buffI, 0 , 0, this);
    }

    /**
     * Creates the thread only when none exists, so a repeated start() does not run two loops.
     */
    public void start() {
      	if (A_down != null) A_down.stop();
      	if (A_up != null) A_up.stop();
      	if (Navajo == null) { 
        	Navajo = new Thread(this);
        	Navajo.start(); 
        }
    }

    /**
     * Clearing the reference lets a later start() create a fresh thread.
     */
    public void stop() {
      	if (A_down != null) A_down.stop();
      	if (A_up != null) A_up.stop();
      	if(Navajo != null) { 
        	if(Navajo.isAlive()) Navajo.stop(); 
        }
      	Navajo = null;
    }

    /**
     * Overridden to skip the default background clear, which would make the image flicker between
     * frames.
     */
    public void update(Graphics g) {
       	paint(g);
    }

	/**
	 * The splash, if shown, blocks this thread before the first menu frame is drawn.
	 */
	public void run() {
		showSplash();
		showStatus("");
    	// This repaints every 10ms
     	for (;;) {

      	// clear the offscreen buffer with the current color
        gfx.fillRect(0, 0, aWide, aHigh);

        // The order sets the layering: the panel is drawn first, then the marker, then the item
        // text over both, and the notice on top.
        drawPanel();
        updateArrow();
        drawItems();
		drawNotice();
				
		// The loop draws through getGraphics itself instead of asking AWT to repaint.
		Graphics g = getGraphics();
		update(g);
		g.dispose();
   		try {
    	  	Thread.sleep(10);
		} catch (Exception e) {
		}
     	System.gc();
    	}    
 	} 	

 	/**
 	 * fill3DRect gives the panel a raised bevel; a flat panel uses a plain fill.
 	 */
 	private void drawPanel() {
     	Color oldColor = gfx.getColor();
      	gfx.setColor(panelColor);
      	if (PanelStyle) gfx.fill3DRect(panelX, panelY, panelW, panelH, true);
      	else gfx.fillRect(panelX, panelY, panelW, panelH);

      	drawScrollBars();

      	gfx.setColor(oldColor);
    }

	private void drawScrollBars() {
	    int vBarWidth = 3;
	    int vBarHeight;
	    // Leaves 8 pixels above and below, the same inset used for the bar's top edge.
	    vBarHeight = panelH - 16;    // -8 top and bottom
	    Color oldColor = gfx.getColor();    
	    boolean raised = true;
	    // Style 1 draws raised bars, style 2 sunken ones.
	    if (VBarStyle == 2) raised = false;

		// Any VBarStyle other than 1 or 2 draws no bars at all.
		if (!(VBarStyle > 0 && VBarStyle <= 2)) return;

	    //	VBR
		if (FormStyle == 0 || FormStyle == 1) {
	      	// Example: panelW 150 and sliderFromEdge 7 put the right bar at x = 150 - 7 - 3 - 3 =
	      	// 137.
	      	int vBarLX = panelX + panelW - sliderFromEdge - vBarWidth - 3; 
	      	int vBarTY = panelY + 8;   

			// A recessed bar moves one pixel left of a raised one.
			if (!raised) vBarLX--;

			gfx.setColor(panelVBarColor);
			gfx.fill3DRect(vBarLX, vBarTY, vBarWidth, vBarHeight, raised);
		}
 
	    //	VBL
		if (FormStyle == 2 || FormStyle == 1) {
					      	
		      	// With sliderFromEdge 7 the left bar starts at x = 11.
		      	int vBarLX = panelX + sliderFromEdge + 2 + 2; 
		      	int vBarTY = panelY + 8;   
      
				if (!raised) vBarLX--;

				gfx.setColor(panelVBarColor);
				gfx.fill3DRect(vBarLX, vBarTY, vBarWidth, vBarHeight, raised);
		}
		
		gfx.setColor(oldColor);
	}

	private void updateArrow() {
   	
   		int vArrowSize = 10;

      	// The marker can travel from just above the first baseline to just above the last.
      	// Example: spacing 25 and 4 items give a top of 15 and a bottom of 93.
      	int topLimit = panelY + itemVSpacing - (vArrowSize);
		int botLimit = panelY + v_lineCount * itemVSpacing - 1 - 6;      

		// Move Arrow using mouseY
      	// sets arrowY (int) to mouse position on screen, unless it bumps up against limits
     	arrowY = mouseY;

   		// mouseX and mouseY keep their last values after the mouse leaves, so this branch can
   		// still run with mouseIsAway set; drawArrow then chooses the away position.
   		if (mouseX >= panelX && mouseX <= panelX + panelW && mouseY >= panelY 
   				&& mouseY <= panelY + panelH) { 
    		
    		// find out if item is selectable
			String myITEM = (String) v_Item.elementAt(markItem);         
			boolean safeToSHOW = true;
			if (myITEM.startsWith("^-") || myITEM.startsWith("^H") || myITEM.startsWith("^S")) safeToSHOW = false;
			if (myITEM.startsWith("^X")) safeToSHOW = false;    

			if (cursorMode)
	        {
	        	if (safeToSHOW)  setCursor(new Cursor(Cursor.HAND_CURSOR));
	        	else { setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); }
	        }
        
	        // The clamp keeps the marker within the item rows when the mouse is below the last
	        // item or above the first.
	        if (arrowY > botLimit) arrowY = botLimit;
	        if (arrowY < topLimit) arrowY = topLimit;
        
    	    // now that arrowY is set, draw arrow graphic to gfx 
        	drawArrow(arrowY);
        
        	oldArrowY = arrowY;
      
   		} 
   		else {    
     	 	if (cursorMode) setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   		}

   }  

	/**
	 * The parameter is the mouse-driven position; while the mouse is away, ArrowSticky replaces
	 * it: 0 parks the marker at the top, 1 keeps it at the chosen item, 2 hides it above the
	 * panel.
	 */
	private void drawArrow(int ArrowY) {
   
   		int vArrowSize = 10;
     	Color oldColor = gfx.getColor();

      	gfx.setColor(arrowColor);
      	if (mouseIsAway && ArrowSticky == 0) { ArrowY = panelY + 5; }
      	if (mouseIsAway && ArrowSticky == 1) { ArrowY = CarryArrowY; } 
      	// When rememberItemSelected is 0, the next line also matches and overrides this hide, so
      	// in practice the marker hides only for -1.
      	if (mouseIsAway && ArrowSticky == 1 && !FirstClick && rememberItemSelected <= 0) { ArrowY = panelY - 100; }    // hide
	  	// Example: index 2 with spacing 25 gives 3*25 - 8 = 67, the same offset that drawItems
	  	// stores in CarryArrowY.
	  	if (mouseIsAway && ArrowSticky == 1 && !FirstClick && rememberItemSelected > -1) { ArrowY = (rememberItemSelected + 1) * itemVSpacing - 8;
      		if (ArrowStyle > 0) ArrowY--;
      	}                                                            
	 	if (mouseIsAway && ArrowSticky == 2) { ArrowY = panelY - 100; }               // hide
	    //	VBR
		if (FormStyle == 0 || FormStyle == 1) { 
		
		 	if ( ArrowStyle == 0 ) {
		    
		   		// The square marker sits flush against the right edge minus sliderFromEdge.
		   		int vArrowLX = panelX + panelW - sliderFromEdge - vArrowSize;
		      	gfx.fill3DRect(vArrowLX, ArrowY, vArrowSize, vArrowSize, true);
		    } 
		    
		    if ( ArrowStyle == 1 || ArrowStyle == 2 ) {
			   
			  	int vArrowLX = panelX + panelW - sliderFromEdge - vArrowSize - 2;
			  	
		      	// The three points form a triangle pointing left, with its tip at vArrowLX and its
		      	// vertical edge 11 pixels to the right.
		      	int vArrowXs[] = { vArrowLX+vArrowSize + 1, vArrowLX, vArrowLX + 1 + vArrowSize }; 
		      	int vArrowYs[] = { ArrowY - 1, ArrowY+vArrowSize/2, ArrowY + vArrowSize + 1};                               
		      	int nPoints = vArrowXs.length;
		      				  	
			  	// Style 1 is filled; style 2 draws only the outline, and the drawLine below closes
			  	// the vertical edge, which drawPolyline leaves open.
			  	if ( ArrowStyle == 1 ) gfx.fillPolygon( vArrowXs, vArrowYs, nPoints );
			  	gfx.drawPolyline( vArrowXs, vArrowYs, nPoints );
			  	if (ArrowStyle != 3) gfx.drawLine(vArrowLX+vArrowSize + 1, ArrowY - 1, vArrowLX + vArrowSize + 1, ArrowY + vArrowSize + 1);
		    	
			}
		}    

	    //	VBL
	    if (FormStyle == 2 || FormStyle == 1) { 

		 	if ( ArrowStyle == 0 ) {
		    
		   		int vArrowLX = panelX + sliderFromEdge;
		      	gfx.fill3DRect(vArrowLX, ArrowY, vArrowSize, vArrowSize, true);
		    } 
		    
		    if ( ArrowStyle == 1 || ArrowStyle == 2 ) {
			   
			  	int vArrowLX = panelX + sliderFromEdge;
			  	
		      	// Mirror of the right-side triangle: the vertical edge is at vArrowLX and the tip
		      	// points right.
		      	int vArrowXs[] = { vArrowLX, vArrowLX+vArrowSize+1,vArrowLX };
		      	int vArrowYs[] = { ArrowY+vArrowSize+1, ArrowY+vArrowSize/2, ArrowY-1};                               
		      	int nPoints = vArrowXs.length;
		      				  	
			  	if ( ArrowStyle == 1 ) gfx.fillPolygon( vArrowXs, vArrowYs, nPoints );
			  	gfx.drawPolyline( vArrowXs, vArrowYs, nPoints );
			  	if (ArrowStyle != 3) gfx.drawLine( vArrowLX, ArrowY - 1, vArrowLX, ArrowY + vArrowSize + 1 );
		    }
		}    

   		gfx.setColor(oldColor);
   
   }

    private void drawItems() {    
   
      	int xLoc = 0, yLoc = 0;

	  	// yLoc is the text baseline of each row; the first row sits one spacing below the panel
	  	// top.
	  	yLoc = panelY + itemVSpacing;      

	  	Color oldColor = gfx.getColor();
		String in;
		boolean active = true;

      	// show lines of menu item text
      	// now we need to dig for important items, indented items, active or inactive
      	for (int i = 0; i < v_lineCount; i++) {
        
			boolean colorParamed = false;    // set this TRUE if a color parameter is present in item
			
      		in = (String) v_Item.elementAt(i);
      
            // see if we're dealing with "#FFFFFF" hex color        
	        Color itemColorParam = itemColor;   // in case no parameter
	                                    
	        // A color suffix is the final 7 characters when they start with '#', as in
	        // "News#FF0000"; it is removed before the other checks, so it must come last in the
	        // item text.
	        if (in.length() > 8) {
	         	if (in.substring(in.length() - 7).startsWith("#")) {
		         	// parse 3 hex pairs, 2 byte each (color gun decimal value)
			 		itemColorParam = parseColor(in.substring(in.length() - 7), itemColor);
      		    	in = in.substring(0, in.length() - 7);
					colorParamed = true;
	       		}
	    	}
      
            // font size delta and style suffix
        	FontMetrics itemFontMetrics;
        	// A font suffix is 4 characters: a size digit at the second position, then '^' and a
        	// style digit 0..3. Example: "News^2^1" draws "News" at FontSize+2 in bold. A
        	// non-digit in the size position gives a delta of 0.
        	if (in.endsWith("^0") || in.endsWith("^1") || in.endsWith("^2")|| in.endsWith("^3")) {
        		String fontmodeSTR = in.substring(in.length()-1, in.length());
        		int fontMode;
				try {fontMode = Integer.parseInt(fontmodeSTR);} catch (Exception ex) {fontMode=0;};
				
        		in = in.substring(0, in.length()-2);
        		String fontSizeSTR = in.substring(in.length()-1, in.length());
				int fontSizeDelta;
    			try {fontSizeDelta = Integer.parseInt(fontSizeSTR);} catch (Exception ex) {fontSizeDelta=0;};
    			
				int fontNewSize = FontSize + fontSizeDelta;         			
				in = in.substring(0, in.length()-2);     // back off numbers

				// protect access to ^0-3
				if(fontMode > 3 || fontMode < 0) fontMode = FontStyle;

        		gfx.setFont(new Font(FontName, fontMode, fontNewSize));
				itemFontMetrics = gfx.getFontMetrics();
			}
			else {
      			itemFontMetrics = gfx.getFontMetrics();
			}

			// hot spot
			 if (yLoc >= arrowY && yLoc < arrowY + itemVSpacing && (mouseX > panelX && mouseX < panelX+panelW && !mouseIsAway)) {		 
	      		// The hot item is the one whose baseline falls in [arrowY, arrowY + itemVSpacing)
	      		// while the mouse is over the panel; drawHotBar runs before the text so the text
	      		// is drawn over the bar.
	      		drawHotBar(i, yLoc);
	      		currentMenuItem = i+1;
	      		// Recorded for the next mouseDown and the next updateArrow cursor check.
	      		markItem = i;
				gfx.setColor(itemHotColor);
	      	}
		 	else {
		    	currentMenuItem = 0;
				gfx.setColor(itemColor);
				if (colorParamed) gfx.setColor(itemColorParam);
			}      
      
			// Items starting with "^-" draw only a separator line; every other prefix goes through
			// the text path below.
			if (!in.startsWith("^-") ) {

				// remember arrow position of the selected item
				if (i == itemSelected && !mouseIsDown && !in.startsWith("^H") && !in.startsWith("^S") && !in.startsWith("^X")) {			
					// Stores the marker position for sticky mode once the press has ended; the
					// triangle styles sit one pixel higher, matching the offset drawArrow uses.
					CarryArrowY = yLoc-8;
					if (ArrowStyle > 0 ) CarryArrowY = yLoc-9;
				}

				// Header items lose their prefix, may get a sunken box sized to the text plus 10
				// pixels, and are marked inactive so they never shift when pressed.
				if (in.startsWith("^H")) {
						in = in.substring(2);
						
						if (HeaderBoxShow == 1) {
							// draw shape		
							gfx.setColor(headerBoxColor);
							int shadeW; int shadeH; int shadeX = 0, shadeY;
							shadeW = itemFontMetrics.stringWidth(in) + 10;
							shadeH = itemFontMetrics.getHeight() + 3;
							shadeY = yLoc-itemFontMetrics.getAscent();
							if (FormStyle == 0) {
								shadeX = panelX + panelW - shadeW - (itemFromEdge - 5);							
							}
							if (FormStyle == 1) {
								shadeX = panelX + (panelW/2 - shadeW/2);
							}
							if (FormStyle == 2) {
								shadeX = panelX + itemFromEdge - 4;
							}

							// The box sits one pixel left of the computed position.
							shadeX--;                                          // NUDGE
					
							// The sunken fill is covered by a plain fill, and the outline is then
							// redrawn in the panel color.
							gfx.fill3DRect(shadeX, shadeY, shadeW, shadeH, false);					
							gfx.fillRect(shadeX, shadeY, shadeW, shadeH);					      
							gfx.setColor(panelColor);
		      				gfx.draw3DRect(shadeX, shadeY, shadeW, shadeH, false);
		    			}

					gfx.setColor(itemHeaderColor);
		         	if (colorParamed) gfx.setColor(itemColorParam);
                  	active = false;              
              	}
            
	          	if (in.startsWith("^X")) {
	               in = in.substring(2);

                  	gfx.setColor(itemDeadColor);
		         	if (colorParamed) gfx.setColor(itemColorParam);
	                  	active = false;              
				}
            
				// Spacer items draw an empty string and so leave a blank row.
				if (in.startsWith("^S")) in = "";                      

				// indented items
 				int Indent = 0;
 				// The prefix is always removed, but the extra indent applies only to
 				// left-justified menus; "^i" indents twice as far as "^I".
 				if (in.startsWith("^I") || in.startsWith("^i")) {
                	if (FormStyle == 2) {
                      if (in.startsWith("^I")) Indent = indent;
                      if (in.startsWith("^i")) Indent = indent * 2;
                    };
                    
                   	in = in.substring(2);
 				}

              	// RIGHT
              	if (FormStyle == 0) {
              		// The width comes from the metrics of this item's font, so items with a font
              		// suffix still line up.
              		xLoc = panelX + panelW - itemFromEdge - itemFontMetrics.stringWidth(in);
              	}
              	// CENTER
              	if (FormStyle == 1) {
              		xLoc = panelX + panelW/2 - itemFontMetrics.stringWidth(in)/2;
              	}
              	// LEFT
              	if (FormStyle == 2) {
              		xLoc = panelX + itemFromEdge + Indent ;
              	};
              
              	// shifts the pressed item
			  	int pressShift = 0;      
               	// Only active items move down and right by 2 pixels while pressed; headers and
               	// inactive items do not.
               	if (mouseIsDown && i == itemSelected && active)  { 
               		gfx.setColor(itemDownColor); 
               		pressShift = 2; 
               	};

		      	// The color suffix takes effect only when the item is neither selected nor under
		      	// the marker; the remembered selection color then wins whenever no button is down.
		      	if (colorParamed && i!=itemSelected && i!= markItem) { gfx.setColor(itemColorParam); };
               	if (i == rememberItemSelected && !mouseIsDown) { gfx.setColor(itemSelectedColor); };
          		              
               	gfx.drawString(in, xLoc+pressShift, yLoc+1+pressShift);
				
                // reset
               	active=true;               
               	// Restores the base font so a font suffix affects only this item.
               	gfx.setFont(itemFont);

	        }

        	else {
         		drawSeparator(yLoc);                  
			}

         	yLoc = yLoc + itemVSpacing;

		}		       	
	    gfx.setColor(oldColor);		 
	}
     
    private void drawSeparator(int yLoc) {

		// Reads the base font, since drawItems restores it after each text item.
		FontMetrics fontData = gfx.getFontMetrics();

	    Color oldColor = gfx.getColor();
      	gfx.setColor(separatorColor);

		// this puts line in center of menu
      	// The 2 is for line height and not 3D bevel width
		yLoc = yLoc-fontData.getAscent()/2 + fontData.getDescent()/2;

      	int separatorW = panelW/3;
      
      	// Behavior based on FormStyle
      	// center default
         int borderSpace = panelX + panelW/2 - separatorW/2;
      	// right justified
      	if (FormStyle == 0) borderSpace = panelX + panelW - separatorW - itemFromEdge;
      	// left justified
      	if (FormStyle == 2) borderSpace = panelX + itemFromEdge;

      	// Separators are one third of the panel width and follow the same justification as the
      	// text.
      	gfx.fill3DRect(borderSpace, yLoc, separatorW, 2, false);
      	              
      	gfx.setColor(oldColor);         

    }
    
    private void drawHotBar(int aHot, int yLoc) {     // takes item Hot element and draws underbar at y
		String in;

		Color oldColor = gfx.getColor();
      	// drawItems sets any per-item font before calling this, so these metrics match the item's
      	// own text.
      	FontMetrics fontData = gfx.getFontMetrics();
   		int textSize = fontData.getAscent();            
   		
   		// needs to be same width as text item
   		in = (String) v_Item.elementAt(aHot);
   		// Strips the same suffixes in the same order as drawItems, so the measured width matches
   		// the drawn text.
   		if (in.length() > 8) {
	        if (in.substring(in.length() - 7).startsWith("#")) {
		    	in = in.substring(0, in.length() - 7);
			}
    	}

    	if (in.endsWith("^0") || in.endsWith("^1") || in.endsWith("^2")|| in.endsWith("^3")) {
   			in = in.substring(0, in.length()-4);
       	}
           
		int Indent = 0;
		if (in.startsWith("^I") || in.startsWith("^i")) {
        	if (FormStyle == 2) {
              if (in.startsWith("^I")) Indent = indent;
              if (in.startsWith("^i")) Indent = indent * 2;
            };
            
           	in = in.substring(2);
		}

      	// no hot bar for headers, spacers and inactive items
      	if (!in.startsWith("^H") && !in.startsWith("^S") && !in.startsWith("^X")) {

   			int hotW = fontData.stringWidth(in);

      		int borderSpace = panelX + itemFromEdge + Indent;
      		if (FormStyle == 1) borderSpace = panelX + panelW/2 - fontData.stringWidth(in)/2;
      		if (FormStyle == 0) borderSpace = panelX + panelW - itemFromEdge - fontData.stringWidth(in) - Indent;    
      		gfx.setColor(textHotBarColor); 
      
      		String aItem = (String) v_Item.elementAt(aHot);
      		if (!aItem.startsWith("^-" ) ) {
				// Shifts the bar by the same 2 pixels as pressed text; this applies to any item
				// while a button is held.
				if (mouseIsDown) { yLoc = yLoc + 2; borderSpace = borderSpace + 2; }            
			
    	    	// under or box or none shadowbar
    	    
    	    	if (HotBarStyle == 2) {
                	// The upper bar sits 1 pixel above the text's ascent, and the lower one 3
                	// pixels below its descent.
                	gfx.fill3DRect(borderSpace - 2, yLoc - textSize-1, hotW + 5, 2, true);   
				}    	             
    	    	if (HotBarStyle ==1 || HotBarStyle == 2) {
                	gfx.fill3DRect(borderSpace - 2, yLoc + fontData.getDescent() + 3 , hotW + 5, 2, true);   
            	}
	    	}
      	}
	
	    gfx.setColor(oldColor);

	}
      
    /**
     * Example: "#FF8000" becomes "FF8000" and yields red 255, green 128, blue 0. A null, short or
     * non-hex value throws and is caught, so the default is returned; characters after the sixth
     * are ignored.
     */
    private Color parseColor(String colorIn, Color defaultColor) {
    	// parse "#RRGGBB"; falls back to defaultColor on any error
		Color nColor;

		try {
    		String hexIN = colorIn.replace('#', ' ').trim();
 
 	    	int red = Integer.valueOf(hexIN.substring(0, 2),16).intValue();
     	 	int grn = Integer.valueOf(hexIN.substring(2, 4),16).intValue();
      		int blu = Integer.valueOf(hexIN.substring(4, 6),16).intValue();

    		nColor = new Color(red, grn, blu);	

		} catch (Exception ex) {
			nColor = defaultColor;

		}
		
		return nColor;
				
	}

    private void drawNotice() {

     // Drawn on every frame over the top 28 pixels while the page is not registered; the message
     // shows which check failed.
     if (!registered) {    

     	Font oldFont = gfx.getFont(); 
     	   
     	gfx.setColor(Color.black);
     	gfx.fillRect(1, 1,aWide-4, 28);
     	gfx.setColor(Color.white);                  // text color
  		gfx.setFont(new Font("Dialog", Font.PLAIN, 10)); 

     	if (noticeOk == false && keyOk == true) {
      		gfx.drawString("Notice wrong", 4, 13);
      	    gfx.drawString("or missing...", 4, 24);
      	}
      	if (keyOk == false && noticeOk == true) {
	  		gfx.drawString("Need key for:", 4, 13);
	  		gfx.drawString(hostName, 4, 24);
	  	} 
	  	if (keyOk == false && noticeOk == false) {
	  	    gfx.drawString("Errors:", 4, 13);
	  	    gfx.drawString("Key & Notice", 4, 24);
	  	}
	  	gfx.setColor(Color.red); 
	  	gfx.drawRect(1, 1, aWide-4, 28);
	  	gfx.setColor(Color.black);
	  	gfx.setFont(oldFont);
     }      		 
	}

    private void showSplash() {

  		// Shown once, only for the free version on a page not loaded from a file.
  		if (FreeVersion && !fromDisk && FirstPass ) {	

		  	gfx.setFont(new Font("Dialog", Font.PLAIN, 12));
	     	gfx.setColor(Color.black);

			int LineDown = 15;
			int LineSize = 14;

		    gfx.fillRect(0, 0, aWide, aHigh);
		    gfx.setColor(Color.green);
		    gfx.drawString("N A V A J O", 5, LineDown);
		    gfx.drawString("Menu Applet", 5, LineDown+=LineSize);
		    gfx.drawString("C. 2000", 5, LineDown+=LineSize);
		    gfx.drawString("menuworks.example", 5, LineDown+=LineSize);
		    gfx.drawString("Free Version", 5, LineDown+=2 * LineSize);
		    gfx.drawString("Private and", 5, LineDown+=LineSize);
		    gfx.drawString("Non-Profit", 5, LineDown+=LineSize);            
		    gfx.drawString("Use Only !", 5, LineDown+=LineSize);            

		    // Presents the splash directly because the redraw loop has not started yet.
		    update(getGraphics());
		    
			try {
    		  	// Holds the redraw thread for 25 seconds, so the menu is not drawn during that
    		  	// time.
    		  	Thread.sleep(25000);
		    } 
		    catch (InterruptedException er) {
		    }
		    
		    FirstPass = false;
	     	// Clears the splash with bgColor before the loop draws the first menu frame.
	     	gfx.setColor(bgColor);
		    gfx.fillRect(0, 0, aWide, aHigh);
		    update(getGraphics());
		    gfx.setFont(itemFont);

		} 
		
	}

    /**
     * Sets registered only when both the notice and the key pass; a page loaded from a file or the
     * free version passes the key check but still needs a valid notice.
     */
    private void checkLicense() {
      
      	// reset flags
	  	registered = false;     
	  	noticeOk = false;
	  	keyOk = false;
	  
	  	// 6 digit code
	  	String licenseCode = String.valueOf(562471);      
  
	  	String code = null;
	  
	  	String noticeReceived = "none";
	  	String sicsaReceived = null;

	  	int lAdj = 0;
	  	// The six digits of licenseCode become per-position offsets that the decoding loop applies
	  	// in turn.
	  	int lAdj1 = Integer.parseInt( licenseCode.substring(0, 1) );
	  	int lAdj2 = Integer.parseInt( licenseCode.substring(1, 2) );
    	int lAdj3 = Integer.parseInt( licenseCode.substring(2, 3) );
	  	int lAdj4 = Integer.parseInt( licenseCode.substring(3, 4) );
	  	int lAdj5 = Integer.parseInt( licenseCode.substring(4, 5) );
	  	int lAdj6 = Integer.parseInt( licenseCode.substring(5, 6) );

      	// check allowed domains and set flag
     	URL documentBase;
      
      	documentBase = getDocumentBase();
      	// Used in the "Need key for" notice message.
      	hostName = documentBase.getHost();
      		      
      	// pages loaded from disk are always allowed
      	if ((documentBase.getProtocol()).toUpperCase().indexOf("FILE") > -1) { registered = true; keyOk = true; fromDisk = true; }                                                                                               

		// check for Proper Registration Notice
	  	String  noticeParam = null;

	 	// A missing Notice leaves noticeOk false, so registered cannot be set and the notice
	 	// overlay is drawn.
	 	noticeParam = getParameter("Notice");
      	if (noticeParam == null) registered = false;

      	if (noticeParam != null) {
                if (noticeParam.equalsIgnoreCase("Applet by www.menuworks.example")) 
		    noticeOk = true; 
		    else {
		    	noticeOk = false;  
		    	registered = false; 
		    };
      	};

      	// collect sent code
      	String keyReceived = "MenuWorksRocks";
      	noticeParam = null;
      	noticeParam = getParameter("KeyCode");
        // A missing KeyCode, or one starting with "FREE", turns on the free version, which later
        // forces keyOk.
        if (noticeParam == null) FreeVersion = true;
       	if (noticeParam != null && noticeParam.startsWith("FREE")) FreeVersion = true;
      
      	// Only KeyCode values longer than 10 characters replace the built-in default key string.
      	if (noticeParam != null && noticeParam.length() > 10) keyReceived = noticeParam;

	  	int numURLs = 0;
      	String URLReceived = "";
      
      	// Get Token count
      	for (int hh = 0; hh < keyReceived.length(); hh++) {
        	// Counts the '|' separators; the loops below read one token more than this count.
        	if (keyReceived.substring(hh, hh + 1).indexOf("|") > -1) { numURLs++; };
      	}

      	// A key with no separator gets a second built-in token, so the token loops always have at
      	// least two entries.
      	if (numURLs == 0) { keyReceived = keyReceived + "|WorksMenuRocks"; numURLs = 1; };

      	// Token Collection
     	String vURLs[] = new String[13];                        // room for 13 tokens
      	String tokenSTR = "";
      	int tokXX = 0;
	
      	StringTokenizer st = new StringTokenizer(keyReceived, "|");

      	for (tokXX = 0; tokXX < (numURLs+1); tokXX++) {
        	vURLs[tokXX] = st.nextToken();
      	} 

      	String vURLsDecoded[] = new String[13]; 
      	String URLDecoded = "";
      
       	for (int gg = 0; gg < (numURLs+1); gg++) {

			// drop 3 padding characters at each end
        	URLDecoded = vURLs[gg];
        	// Each token loses 3 characters at each end before decoding.
        	URLDecoded = vURLs[gg].substring(3);
        	URLDecoded = URLDecoded.substring(0, URLDecoded.length()-3);

			// cycle offset 6 digits based on license
	      	String decodedURL = "";
	      	int gLoc = 0;
	      	int asc = 0;
	      
	      	// Adds the six offsets to successive characters in a repeating cycle: the first
	      	// character gets the first digit and the seventh gets it again.
	      	for (int cc = 0; cc < URLDecoded.length(); cc++) {
			
			  	asc = (int) URLDecoded.charAt(cc);
			
			  	// cycle through applied digit of 6
			  	if (gLoc==0) asc += lAdj1;
			  	if (gLoc==1) asc += lAdj2;
			  	if (gLoc==2) asc += lAdj3;
			  	if (gLoc==3) asc += lAdj4;
			  	if (gLoc==4) asc += lAdj5;
			  	if (gLoc==5) asc += lAdj6;

		      	decodedURL = decodedURL + (String) String.valueOf((char) asc);      

			  	gLoc++;
		      	if (gLoc > 5) gLoc = 0;
		  	} 
			
			// shift every character back by 3
		  	gLoc = 0;
		  	asc = 0;      

		  	for (int bb = 0; bb < decodedURL.length(); bb++) {

			  	asc = (int) decodedURL.charAt(bb);

			  	// Then subtracts 3 from every character, with a result of 118 replaced by 126.
			  	asc -= 3;
			    
			  	if (asc == 118) asc = 126;

  		      	decodedURL = decodedURL.substring(0, bb) + (String) String.valueOf((char)asc) + decodedURL.substring(bb+1);

			  	gLoc++;
		      	if (gLoc > 5) gLoc = 0;
		  	}; 

			vURLsDecoded[gg] = decodedURL;

		};
      
    	// -----------------------------------------------      
    	// Authorization  - multiple sites
    	// -----------------------------------------------

      	String URLAddress = "";

		// The URL is upper-cased, so a decoded token matches only if it is also upper case; the
		// match may occur anywhere in the full address.
		URLAddress = String.valueOf(getDocumentBase()).toUpperCase();

      	for (int kk = 0; kk < (numURLs+1); kk++) {
            
            // if any token is found in the full url, then keycode is OK
		    if (URLAddress.indexOf(vURLsDecoded[kk]) > -1 ) {
			  	keyOk = true;
			}
	    }
      
	  	// The free version accepts any page URL; it still needs the notice to be registered.
	  	if (FreeVersion) keyOk = true;
	  	
	  	if (noticeOk && keyOk) registered = true;
	  	
    }                       
  
}
