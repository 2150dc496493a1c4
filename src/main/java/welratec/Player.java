/*
 * Drives playback of a node tree as a scheduled task. run sets up timing and the drawer, starts
 * audio, and then hands control to the root node's play along the current node's branch. While
 * that runs, the sequencer's timer calls tick once per frame. tick wakes the tasks parked by
 * waitNextFrame, advances scheduler time by the wall-clock delta and publishes the elapsed play
 * time. doBreak pauses audio and the sequencer, and play restarts the frame timer. When run ends,
 * by finishing or by abort, the drawer drops its player and the epilog is queued on the Swing
 * event thread.
 */
package welratec;

import welratec.operations.Node;
import welratec.operations.RootNode;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class Player extends Task {	
	Node currNode;
	Runnable epilog;
	Sequencer sequencer;
	Drawer drawer;
	AudioManager manager;
	
	int width, height;
	int frames = 0;
	long lastTime;
	/**
	 * Play-time offset in milliseconds at the moment timing (re)started; tick adds the wall-clock
	 * time since schedStartTime to it.
	 */
	int nodeStartTime;
	int elapsedTime = 0;
	long schedStartTime;

	
	public Player(Drawer drawer, Node paintedNode, AudioManager manager) {
		currNode = paintedNode;
		this.manager = manager;
		this.drawer = drawer;
		width = drawer.getWidth();
		height = drawer.getHeight();
	}
	public static final int FRAMEPERIOD = 10; // milliseconds
	public final AudioManager getAudioManager() {
		return manager;
	}
	public final Drawer getDrawer() {
		return drawer;
	}
	public final int getElapsedTime() {
		return elapsedTime;
	}
	public void setSequencer(Sequencer sequencer) {
		this.sequencer = sequencer;
	}
	public final Sequencer getSequencer() {
		return sequencer;
	}
	public void setEpilog(Runnable epilog) {
		this.epilog = epilog;
	}
	public void doBreak() {
		sequencer.select(currNode);
		Sequencer.getAudioManager().pause();
		sequencer.setState(sequencer.pauseState);
		sequencer.resetTimer(0);
		sequencer.needsRepaint();		
	}
	/**
	 * Resumes after a pause by taking the last elapsedTime as the new offset, so play time
	 * continues where it stopped; paused at 5000 and ticking 300 ms after this call gives 5300.
	 */
	public void play() {
		lastTime = schedStartTime = System.currentTimeMillis();
		nodeStartTime = elapsedTime;
		sequencer.resetTimer(FRAMEPERIOD);
	}
	public void run() {
	    // Timing starts at the current node's real time, so elapsedTime counts from that node
	    // rather than from zero.
	    nodeStartTime = sequencer.getTimeManager().getRealTime(currNode);
	    schedStartTime = System.currentTimeMillis();
	    try {
		setName("player");
		drawer.setPlayer(this);
		RootNode rootNode = sequencer.getRootNode();
		width = rootNode.width;
		height = rootNode.height;
		System.out.println("Player.run: starting timer");
		lastTime = System.currentTimeMillis();
		sequencer.resetTimer(FRAMEPERIOD);			
		manager.waitPlaying(this);
		currNode.repaint(this);
		manager.startPlay(currNode);
		drawer.touchAll();
		
		TreeNode[] branch = currNode.getBranch();
		// The root plays down the current node's branch starting at index 0; this call occupies
		// the task until playback ends.
		rootNode.play(branch, 0, this);
	    } catch (Scheduler.AbortException e) {
		return;
	    }
		finally {
		long elapsed = System.currentTimeMillis() - schedStartTime;
		// Guards the division by frames, so nothing is printed if no tick ever ran.
		if (frames != 0) {
		    System.out.println("Elapsed time: " + elapsed);
		    System.out.println("Mean time between frames: " + (elapsed / frames));
		}
		drawer.setPlayer(null);
		if (epilog != null) SwingUtilities.invokeLater(epilog);
		}
	}
	public Node getCurrentNode() {
		return currNode;
	}
	
	public void setCurrentNode(Node node) {
		currNode = node;
	}
	
	/**
	 * Used by nodes to pause themselves during playback.
	 */
	public Queue<Task> waitFrameTasks = new ArrayDeque<Task>();
	/**
	 * Parks the calling task in waitFrameTasks, and the scheduler resumes another pending task
	 * until the next tick wakes it.
	 */
	public void waitNextFrame() {
		await(waitFrameTasks);
	}
	
	public final void tick() {
		
		long currTime = sequencer.getTickTime();
		// Ticks at 1000 and 1010 give a delta of 10.
		int delta = (int)(currTime - lastTime);
		Scheduler sched = Scheduler.getScheduler();

		// Wake the tasks waiting for this frame, then advance by the elapsed delta
		sched.wakeupAll(waitFrameTasks);
		// Waking first puts the waiting tasks in pending at the current time, so they can run
		// during the delta that this task sleeps.
		sched.sleep(delta);

		lastTime = currTime;

		sequencer.needsRedraw();
		frames++;


	    sequencer.playerSelect(currNode);

	    // With schedStartTime 1000, a tick at 1250 and nodeStartTime 4000, elapsedTime is 4250.
	    elapsedTime = (int)(currTime - schedStartTime) + nodeStartTime;
	    sequencer.updateCurrentTime(elapsedTime);
	    sequencer.setNextTick(FRAMEPERIOD);
	}

    public static Player makePlayer(final Sequencer seq, Node node) {
	final Player constPlayer = new Player(seq.getDrawer(), 
						    node, 
						    Sequencer.getAudioManager());
	// The epilog reads the current node only when it runs, so it gets the node the player ended
	// on.
	constPlayer.setEpilog(new Runnable() {
		public void run() { seq.playEpilog(constPlayer.getCurrentNode()); }
	    });
	constPlayer.setSequencer(seq);
	return constPlayer;
    }
    
}
