package welratec;

import welratec.operations.AudioNode;
import welratec.operations.Composite;
import welratec.operations.EndAudioClip;
import welratec.operations.Node;
import welratec.operations.PenPlusAudio;

/**
 * TimeManager determines times of events.
 *
 * It finds the current node at
 * a given time and
 * it returns the time of a given tree node.
 */
public class TimeManager extends Visitor {
    double currTime;
    double targetTime;
    double nextDelay;
    Sequencer seq;
    Node res;
    Node targetNode;
    double zoom;
    boolean insidePenAudioGroup;

    public TimeManager(Sequencer seq) {
	this.seq = seq;
    }
    	
    final void init() {
	currTime = 0;
	// The pending gap is reduced by the delay of each intermediate node, so only the part not
	// already covered is added at the next audio node.
	nextDelay = 0; // inside a pen/audio group, the delay between two audio stretches
	targetTime = Integer.MAX_VALUE;
	res = seq.getRootNode();
	targetNode = null;
	zoom =  Scheduler.DEFAULT_ZOOM;
	insidePenAudioGroup = false;
    }

    public void visit(Node node) throws Exception {
	double delta = 0;
	if (node instanceof AudioNode) {
	    AudioNode n = (AudioNode)node;
	    if (nextDelay > 0) {
		// A 1.1 ms tolerance means rounding slack alone never stops the walk too early.
		if  (currTime + nextDelay - targetTime > 1.1) // 1.1 instead of 1 to handle rounding 
		    stop();
		currTime += nextDelay;
	    }
	    nextDelay = n.getNextDelay();
	    if (!insidePenAudioGroup) {
		if  (node instanceof EndAudioClip)
		    zoom = Scheduler.DEFAULT_ZOOM;					
		else
		    zoom = Math.min(n.getZoom(), Scheduler.DEFAULT_ZOOM);					
	    }
	} else 	if  (node instanceof PenPlusAudio) {
	    insidePenAudioGroup = true;	
	    // Inside a pen plus audio group, nodes keep their recorded timing at a zoom of 1.
	    zoom = 1;
	}
	else
	    if (zoom != 0) {
		// A zoom of 0 makes non-audio nodes take no time.
		delta = node.getDelay()*zoom;
		nextDelay -= delta;						
	    }


	// The stop happens before this node's delay is added, so getRealTime gives the time at which
	// the node starts.
	if  (node == targetNode) 
	    stop();

	res = node;
	if  (currTime + delta - targetTime > 1.1) 
	    stop();
	currTime += delta;
    }

    public void postVisit(Composite comp) throws StopException {
	if  (comp instanceof PenPlusAudio) {
	    insidePenAudioGroup = false;
	    zoom = Scheduler.DEFAULT_ZOOM;
	}

	// Any leftover audio gap is charged when a labelled composite ends, and the zoom is reset for
	// whatever follows.
	if (comp.isLabel()) {
	    if (nextDelay > 0) {
		if  (currTime + nextDelay - targetTime > 1.1) // 1.1 instead of 1 to handle rounding 
		    stop();
		currTime += nextDelay;
		nextDelay = 0;
	    }
	    zoom = Scheduler.DEFAULT_ZOOM;
	}
	double delta = comp.getPostDelay()*zoom;
	if  (currTime + delta - targetTime > 1.1) 
	    stop();
	currTime += delta;
	nextDelay -= delta;				
    }

    /**
     * The node at a time in milliseconds 
     */
    public Node seek (int time) {
	// init() resets all state, so the same instance can be reused for each query.
	init();

	targetTime = time;
	traverseFrom(seq.getRootNode());
	return res;
    }

    /**
     * Returns the time in milliseconds at which the target node would be displayed.
     */
    public int getRealTime(Node node) {
	init();

	targetNode = node;
	traverseFrom(seq.getRootNode());
	return (int) currTime;
    }

    /**
     * Format a time in milliseconds to MM:SS
     */
    public static String formatRealTime(int time) {
	// Worked example: 125000 ms gives 125 s, which is 2 minutes and 5 seconds, so "02:05".
	int secs = time/1000;						
	int mins = secs/60;						
	secs -= mins*60;						
	return twoDigits(mins)+":"+twoDigits(secs);
    }

    public static String twoDigits(int t) {
	return (t<10? "0"+t : ""+t);			
    }
}
