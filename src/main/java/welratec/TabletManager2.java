package welratec;

import as.Jwintab;

import java.awt.GraphicsConfiguration;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class TabletManager2 {
    /**
     * Polling period while the pen is inside but no packet is waiting.
     */
    static final int DELAY = 16;	// millisecs
    /**
     * Sub-pixel factor: event coordinates are in 1/16 pixel units.
     */
    static final int PIXSIZE = 16;

    static int minPenX, maxPenX;
    static int minPenY, maxPenY;


    /**
     * Event triggered by tablet driver
     */
    public static class TabletEvent implements Runnable {
	int x, y;
	int button, pressure;
	Command cmd;
	static int count = 0;
	/**
	 * The serial number is taken from a shared counter with no locking; it only orders events.
	 */
	int serial = count++;
	Sequencer seq;
	TabletEvent() { }

	// x,y in guiCoords of scroller
	public int getX() { return x;}
	public int getY() { return y;}
	public int getPressure() { return pressure;}

	public void run() {
	    cmd.exec(this);
	}
    }

    int[] vals = new int[18];	// vals for tablet library calls
    boolean enabled = false;	// tablet enabled?
    boolean active = false;
    Sequencer seq;
    TabletManager2 mon = this;
    JScrollPane scrollPane;
    Drawer drawer;
    int scrWidth, scrHeight;
    int scrX, scrY;
    TabletThread tabletThread;

    private static TabletManager2 tabletManager = new TabletManager2();
    public static TabletManager2 getTabletManager() {return tabletManager;}
    private TabletManager2() {}

    /**
     * Enable or disable tablet handling.
     * Call from event thread to ensure synchronization.
     */
    public final void enable(Sequencer seq, boolean state) {
	// A repeated call with the same state does nothing.
	if (state == enabled) return;

	if (!Jwintab.hasTablet() && state) 
	    System.err.println("No tablet driver found");

	if (state) {
	    enabled = initTablet(seq);				
	} else {
	    finishTablet();	
	}
	System.out.println("Tablet "+((enabled)?"enabled":"disabled"));
    }

    public final boolean isEnabled() {
	return enabled;
    }

    //this called from Awt 
    boolean initTablet(Sequencer seq) {
	if (!Jwintab.hasTablet())
	    return false;
			
	if (enabled)
	    return true;

	/* get scroller for Jtablet's reporting window 
	   but computations are actually on the whiteboard
	   - since the window is as big as the whiteboard now,
	   maybe they could be the same. */
	JScrollPane scrollPane = seq.getUi().getScrollPane();

	GraphicsConfiguration conf =  scrollPane.getGraphicsConfiguration();
	Rectangle scrBounds = conf.getBounds();
	int scrWidth = scrBounds.width;
	int scrHeight = scrBounds.height;
	int scrX = scrBounds.x, scrY = scrBounds.y;
	System.out.println("screen= ("+scrX+","+scrY+") "+scrWidth+"x"+scrHeight);

	// get tablet values - mainly needed here (pen range)
	if (!Jwintab.tabletQuery(vals)) {
	    System.err.println("tablet query failed");
	    return false;
	}

	minPenX = vals[0] ;
	maxPenX = vals[1] ;
	minPenY = vals[2] ;
	maxPenY = vals[3] ;
	System.out.println("tablet opened "+minPenX+"->"+maxPenX+" x "+minPenY+"->"+maxPenY);

	System.out.println("input="+vals[4] + "x" + vals[5] + "->" + vals[6] +"x" + vals[7]);
	System.out.println("output="+vals[8] + "x" + vals[9] + "->" + vals[10] +"x" + vals[11]);
	System.out.println("sys="+vals[12] + "x" + vals[13]  + "->" + vals[14] +"x" + vals[15]);
	System.out.println("screen="+vals[16] + "x" + vals[17]);

	// set tablet values for entire screen
	vals[12] = 0;
	vals[13] = 0;
	vals[14] = scrWidth;
	vals[15] = scrHeight;

	// Index 11 is set to one past the highest pen Y value reported by the query.
	vals[11] = maxPenY + 1;
	vals[17] = scrHeight;

	System.out.println("New values");
	System.out.println("input="+vals[4] + "x" + vals[5] + "->" + vals[6] +"x" + vals[7]);
	System.out.println("output="+vals[8] + "x" + vals[9] + "->" + vals[10] +"x" + vals[11]);
	System.out.println("sys="+vals[12] + "x" + vals[13]  + "->" + vals[14] +"x" + vals[15]);
	System.out.println("screen="+vals[16] + "x" + vals[17]);

	if (!Jwintab.tabletOpen(vals, false, false)) {
	    System.err.println("tablet open failed");
	    return false;
	}

	// create monitoring thread
	tabletThread = new TabletThread();
	tabletThread.setDaemon(true);
	tabletThread.setName("Tablet manager thread");

	// The thread starts idle in PEN_OUT and waits for start() before it reads any packets.
	active = false;
	enabled = true;
	tabletThread.start();
	return true;
    }

    void finishTablet() {
	if (!enabled)
	    return;

	// stop the tablet manager thread
	try {
	    // Setting enabled and notifying under the monitor wakes the thread from either wait; join
	    // then waits until it has closed the tablet.
	    synchronized(mon) {
		enabled = false;
		mon.notifyAll();
	    }
	    tabletThread.join();
	    tabletThread = null;
	} catch (InterruptedException ex) {
	}
    }

    // called from AWT thread after touching down inside scroller, 
    public boolean start(Sequencer seq)  {
	if ( !enabled)
	    return false;

	/* get scroller for Jtablet's reporting window 
	   but computations are actually on the whiteboard
	   - since the window is as big as the whiteboard now,
	   maybe they could be the same. */
	JScrollPane scrollPane = seq.getUi().getScrollPane();
	Drawer drawer = seq.getDrawer();

	GraphicsConfiguration conf =  scrollPane.getGraphicsConfiguration();
	Rectangle scrBounds = conf.getBounds();
	int scrWidth = scrBounds.width;
	int scrHeight = scrBounds.height;
	int scrX = scrBounds.x, scrY = scrBounds.y;


	// Geometry is published under the monitor because the tablet thread reads it. seq is only
	// replaced when a new stroke session begins.
	synchronized(mon){
	    this.scrollPane = scrollPane;
	    this.drawer = drawer;
	    this.scrWidth = scrWidth;
	    this.scrHeight = scrHeight;
	    this.scrX = scrX;
	    this.scrY = scrY;
	    if (!active){
		this.seq = seq;
		active = true;
		mon.notifyAll();
	    }
	}
	return true;
    }

    // this from AWT thread after touching up 
    public void stop(){
	synchronized (mon) {    
	    if (active){
		System.out.println("stop pen");
		active = false;
		mon.notifyAll();
	    }
	}
    }	

    /**
     * Abstract class for all commands sent to the AWT thread
     */
    abstract static class Command {
	abstract void exec (TabletEvent e);
    }

    // polls the tablet while enabled; waits while not active
    class TabletThread extends Thread  {
	final int PEN_IN = 1, PEN_OUT = 2, NO_PEN = 3;
	int state;
	TabletEvent ev; // for queuing commands in AWT thread

	int winWidth, winHeight;
	int winX, winY;  // x,y of window in respect to desktop screen
	int offsetX, offsetY; // offset of whiteboard 
	long checkTime; // time to get processed packet: ~ DELAY ms

	// throws InterruptedException if tablet handling was disabled
	void checkStop() throws InterruptedException {
	    if (!enabled){
		throw new InterruptedException();
	    }
	}

	// returns once the pen is inside the scroller
	void readPen() throws InterruptedException {
	    // The loop only returns with state PEN_IN and ev filled in. PEN_OUT blocks until start()
	    // sets active, and NO_PEN polls about every DELAY ms.
	    while (true) {
		if (state == PEN_OUT) {
		    Jwintab.enable(false);
		    Jwintab.overlap(false);

		    synchronized (mon) {
			active = false;
			// The wait ends on start(), stop() or finishTablet(); checkStop then exits the thread
			// if the tablet was disabled.
			while (!active && enabled) 
			    mon.wait();
			checkStop();
		    }

		    Jwintab.enable(true);
		    Jwintab.overlap(true);

		    // Window geometry is read again after each wake-up because the scroller may have moved
		    // or been resized while the thread waited.
		    configure(); // need guiCoords -> window size should be same as whiteboard size
		    long currTime = System.currentTimeMillis();
		    state = processPacket();
		    if (state == PEN_IN)
			return;
		    checkTime = currTime+DELAY;
		} else {
		    long currTime = System.currentTimeMillis();
		    if (state == NO_PEN) {
			synchronized (mon) {
			    // A timed wait rather than a sleep, so that stop() or finishTablet() wakes the
			    // poller at once.
			    while (currTime<checkTime && enabled && active) {	
				mon.wait(checkTime-currTime);
				currTime = System.currentTimeMillis();
			    }  
			    checkStop(); //enabled false or active false
			    if (!active) {
				state = PEN_OUT;
				continue;
			    }
			}
			configure();
		    }
		    state = processPacket();
		    if (state == PEN_IN)
			return;
		    checkTime = currTime+DELAY;
		}
	    }
	}

	/** Process the tablet packet and convert
	 *  the coordinates to guiCoords in the whiteboard,
	 *  copy button and pressure to ev,
	 *  return IN/OUT/NO_PEN
	 */
	int processPacket() throws InterruptedException {

	    // A negative result stops the thread through the InterruptedException path, which closes
	    // the tablet in run().
	    int rc = Jwintab.getPacket(vals);
	    if (rc < 0) {
		System.out.println("tablet operation failed");
		throw new InterruptedException();
	    }
	    if (rc==0)
		return NO_PEN;

	    // processed as far as getting the pen and screen (pixel) positions
	    int penX = vals[0];
	    // Pen units are scaled to screen pixels in 1/PIXSIZE fractions, then shifted by the
	    // scroller's left edge relative to the screen origin; the long casts keep penX*scrWidth*16
	    // from overflowing int.
	    int pixelX = (int)((long)penX * scrWidth*PIXSIZE/maxPenX - ((long) winX - scrX) * PIXSIZE);

	    int penY = vals[1];
	    // Tablet Y grows upward while screen Y grows downward, so the pen value is subtracted from
	    // the window's distance to the screen bottom, in the same 1/PIXSIZE units.
	    int pixelY = (int)((((long)scrHeight - winY + scrY) * PIXSIZE - (long)penY * scrHeight*PIXSIZE/maxPenY));

	    ev.button = vals[2];
	    ev.pressure = vals[5];

	    // Any point outside the viewport ends the stroke: the cursor is cleared on the AWT thread
	    // and the caller waits for the next start().
	    if (pixelX<0 || pixelY<0 || pixelX >= winWidth*PIXSIZE || pixelY >= winHeight*PIXSIZE) {
		invoke(penStop);
		return PEN_OUT;
	    }

	    // A zero pen coordinate is treated as no usable sample, so no event is queued for it.
	    if ( penX ==0 || penY ==0)
		return NO_PEN;
	
	    // The scroller-to-whiteboard offset turns scroller coordinates into whiteboard
	    // coordinates, still in 1/PIXSIZE pixel units.
	    ev.x = pixelX + (offsetX+1)*PIXSIZE;
	    ev.y = pixelY + (offsetY+1)*PIXSIZE;
	    return PEN_IN;
	}


	void configure() throws InterruptedException {
	    Rectangle rect;
	    try {
		rect = scrollPane.getViewportBorderBounds();
		winWidth = rect.width;
		winHeight = rect.height;
		// An empty viewport ends the thread the same way a disable does.
		if (winWidth<=0 || winHeight <=0)
		    throw new InterruptedException();
								
		Point scrollLoc = scrollPane.getLocationOnScreen();
		JPanel whiteboard = seq.ui.getWhiteboard();
		Point whiteboardLoc = whiteboard.getLocationOnScreen();

		winX = scrollLoc.x;
		offsetX = scrollLoc.x - whiteboardLoc.x;
		winY = scrollLoc.y;
		offsetY = scrollLoc.y - whiteboardLoc.y;

	    } catch (InterruptedException e) {
		throw e;
	    } catch (IllegalComponentStateException e) {
		// scroll pane not on screen
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// this is called from READPEN: invoke EXEC in AWT, not waiting for it
	void invoke(Command cmd) { 
	    ev.cmd = cmd;
	    ev.seq = seq;
	    SwingUtilities.invokeLater(ev);
	    // The queued event now belongs to the AWT thread, so a fresh one is needed for the next
	    // packet rather than reusing the one still waiting in the queue.
	    ev = new TabletEvent();
	}

	public void run() {
	    state = PEN_OUT;
	    ev = new TabletEvent();

	    checkTime = System.currentTimeMillis();
	    try {
		while (true) {
		    readPen();
		    // Button value 1 begins a stroke: one pressed, then dragged for as long as it stays 1,
		    // then released. Any other value is reported as a move.
		    if (ev.button == 1) {
			invoke(penPressed);    
			while (true) {
			    readPen();
			    if (ev.button != 1)
				break;
			    invoke(penDragged);
			}
			invoke(penReleased); 
		    } else {
			invoke(penMoved);
		    }
		}
	    } catch (InterruptedException e) {
		// stopped
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		// also for interruptException (when not enabled)
		Jwintab.tabletClose();
	    }
	}
    }

    /**
     * Stop pen command
     */
    final Command penStop = new Command() {
	    void exec (TabletEvent e) {
		e.seq.getDrawer().clearCursor();
	    }
	};

    /**
     * Pen moved command
     */
    final Command penMoved = new Command() {
	    void exec (TabletEvent e) {
		e.seq.penMoved(e);
	    }
	};

    /**
     * Pen pressed command
     */
    final Command penPressed = new Command() {
	    void exec (TabletEvent e) {
		e.seq.penPressed(e);
	    }
	};

    /**
     * Pen dragged command
     */
    final Command penDragged = new Command() {
	    void exec (TabletEvent e) {
		e.seq.penDragged(e);
	    }
	};

    /**
     * Pen released command
     */
    final Command penReleased = new Command() {
	    void exec (TabletEvent e) {
		e.seq.penReleased(e);
	    }
	};
}
