/*
 * Plays recorded audio clips in step with an animation, through one shared instance created when
 * the class loads. annotate walks the node tree once and stores on each audio node a sync time, a
 * delay to the next node, a zoom and a coalesced flag. startPlay then has the Coalescer stitch the
 * current clip and the coalesced clips after it into one byte array, and works out how far into
 * that audio to skip. It hands the array to the PlayTask thread, which writes it to a sound line.
 * Pause, resume, abort and shutdown reach that thread through flags guarded by monitor, while
 * waitClip and waitPlaying poll the elapsed time once per Player frame.
 */
package welratec;

import welratec.operations.AudioClip;
import welratec.operations.AudioNode;
import welratec.operations.AudioSync;
import welratec.operations.Composite;
import welratec.operations.EndAudioClip;
import welratec.operations.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class AudioManager {
	/**
	 * coalesce drops PLAY_CHOP ms from each end of a clip and cross-fades PLAY_FADE ms where
	 * adjacent clips meet; clips shorter than the two together are skipped.
	 */
	public static final int PLAY_CHOP = 10; // in milliseconds
	public static final int PLAY_FADE = 60; // in milliseconds 
	/**
	 * Size in bytes of each chunk written to the line and of the read buffer; coalesce raises its
	 * buffer to the fade size if that is larger.
	 */
	static final int BUFSIZE = 4096;

	/**
	 * Each search overwrites this finder's results, so callers read its getters right after the
	 * call that filled them.
	 */
	public static final Finder finder = new Finder();
	Coalescer coalescer = new Coalescer();
	Node.VirtualDelayVisitor delayVis = new Node.VirtualDelayVisitor();

	/**
	 * finished ends the PlayTask thread for good, while active false only holds back further
	 * writes until play sets it again.
	 */
	boolean finished = false;
	boolean active = true;
	PlayTask playTask = new PlayTask();

	Object monitor = new Object(); // synchronizes the playback state

	AudioClip currClip = null; // the clip used in coalescing
	int endTime;


	Set<AudioClip> coalesceClips = new HashSet<AudioClip>(); // clips are added here after coalesced


	/**
	 * Building the instance starts the PlayTask thread, so that thread exists from the moment the
	 * class is loaded.
	 */
	private static AudioManager audioManager = new AudioManager();

	private AudioManager() {
		playTask.start();
	}

	public static AudioManager getAudioManager() {
		return audioManager;
	}

	public boolean wasCoalesced(AudioClip clip) {
		return coalesceClips.contains(clip);
	}

	public void setAudioClip(AudioClip clip) { 
		currClip = clip;
		// Taking the clip out of the set makes wasCoalesced false for the clip that now starts a
		// sequence.
		coalesceClips.remove(clip);
	}

	public final AudioClip currentAudioClip() {
		return currClip;
	}

	public final void abort() {
		// Unlike shutdown, this stops only the current playback and leaves the thread waiting for
		// the next start.
		playTask.abort();
		coalesceClips.clear();
	}

	public final void shutdown() {
		playTask.abort();
		synchronized(monitor) {
			finished = true;
			monitor.notifyAll();
		}
	}

	public final void pause() {
		synchronized(monitor) {
			// PlayTask notices the pause on its next check for line space, which waits at most 16
			// ms.
			active = false;
		}
	}

	public final void play() {
		synchronized(monitor) {
			active = true;
			monitor.notifyAll();
		}
	}

	/* wait until audio stops playing */
	public void waitPlaying(Player player) {
		// isPlaying turns false once PlayTask has drained and closed the line, after which the
		// coalescing state is reset.
		while (playTask.isPlaying())
			player.waitNextFrame();
		currClip = null;
		coalesceClips.clear();
	}

	/* wait until the specified audio node is reached synchronized by time */
	public void waitClip(AudioNode audioNode, Player player) {
		int elapsed = 0;
		if (audioNode == null)
			System.out.println("waiting audio clip of labeled group");
		else System.out.println("waiting "+audioNode.toString()+" for "+audioNode.getSyncTime()
			+ " at "+playTask.getElapsedTime());

		// A null node means a labeled group, so the wait has no time limit and lasts until
		// playback ends.
		int limit = audioNode == null ? Integer.MAX_VALUE: audioNode.getSyncTime();

		while (playTask.isPlaying()) {
			// getElapsedTime returns -1 when no line is playing, which also ends the wait. For
			// example, with a sync time of 5000, an elapsed time of 4990 waits one more frame and
			// 5003 breaks.
			if ((elapsed = playTask.getElapsedTime()) < 0 || elapsed >= limit)
				break;
			player.waitNextFrame();
		}

		if (audioNode == null) // waiting for a labeled group
			Task.setZoom(Scheduler.getScheduler().getDefaultZoom());
		System.out.println("waitClip finished with elapsed= "+elapsed);
	}


	/*
	* Start playing at speed compatible with the destination node
	*/

	public final void startPlay(Node startNode) {
		int skipTime;
		// With no current clip, or with playback starting at an end marker, there is nothing to
		// play and the clip is cleared.
		if(currClip == null || startNode  instanceof EndAudioClip) {
			currClip = null;
			return;
		}

		// current node in audio stream coalescing

		AudioNode currNode = coalescer.coalesce(currClip, startNode, coalesceClips, true);
		// do a forward search to discover destination node and compute virtual time elapsed
		finder.findAudioNode(currNode, startNode);
		Node destNode = finder.getNextNode();
		assert destNode == startNode;

		// Example: virtualTime 2000 ms at gamma 0.5 plus realTime 1500 gives skipTime 2500 ms into
		// the coalesced audio.
		int virtualTime = finder.getVirtualDelay();
		int realTime = currNode.getSyncTime() - currClip.getSyncTime();

		double gamma = currNode.getZoom();
		Task.setZoom(gamma); // speed-up or slow-down animation

		skipTime = (int)(virtualTime*gamma) + realTime;

		System.out.println("Coalesced time: "+coalescer.getAudioTime()+" millis, skipping "+skipTime);

		try {
			active = true;
			// startPlaying returns only after the play thread has taken the request.
			playTask.startPlaying(skipTime, currClip.getSyncTime(), coalescer.getAudioData());
		}
		catch(Scheduler.AbortException ex) {
			throw ex;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			Log.error(ex.toString());
		}
	}

	/*
	* Begin playing for current coalesced nodes
	*/

	public final void playCoalesced(AudioNode node) {
		finder.findAudioNode(node);
		int virtualTime = finder.getVirtualDelay();
		int realTime = node.getNextDelay();
		// The zoom is the real delay over the virtual delay, e.g. 300 over 600 gives 0.5, and 0
		// when either is not positive, as in computeZoom.
		if (realTime <= 0 || virtualTime <= 0)
			Task.setZoom(0.0);
		else Task.setZoom(((double)realTime)/virtualTime);
		System.out.println("play coalesced, realDelay= "+realTime+" virtualDelay= "+virtualTime);
	}

	/**
	 * Loops because a single read may return fewer bytes than asked. It returns the count read,
	 * which is below size only at end of stream or after an IOException.
	 */
	public static int audioRead(InputStream in, byte[] bytes, int size) {
		int rc;
		int nd = 0;
		try {
			while (true) {
				rc = in.read(bytes, nd, size-nd);
				if (rc < 0)
					return nd;
				nd += rc;
				if (nd >= size)
					return nd;
			}
		}
		catch(IOException ex) {ex.printStackTrace();}
		return nd;
	}

	/* add hints to optimize coalescing */
	public void annotate(Node root) {
		boolean status = finder.findAudioNode(root);
		AudioNode prev = null;
		for (Node curr = finder.getNextNode(); curr != null; curr = finder.getNextNode()) {
			// A false status means the last search hit a label, so the walk keeps searching until
			// a clip is found by a search that passed no label.
			if (!status ||  !(curr instanceof AudioClip)) {
				status = finder.findAudioNode(curr);
				continue;
			}

			/* beginning of a sequence of coalesced audio clips */
			AudioClip clip = (AudioClip)curr;
			prev = clip;
			int virtualDelay;
			clip.transientCoalesced(false);
			int prevTime = 0;
			int prevDelay = 0;
			// Each clip adds its length less 20 ms and PLAY_FADE, the bytes Coalescer keeps from
			// it. For example, a 5000 ms clip gives 4920, and a following 3000 ms clip then syncs
			// at 4920 and moves time to 7840.
			int time = clip.getTime() - 20 - PLAY_FADE;
			prev.transientSyncTime(0);
			status = finder.findAudioNode(curr);
			virtualDelay = finder.getVirtualDelay();
			boolean coalesced = true;
			while (coalesced && status) {
				AudioNode node = finder.getAudioNode();
				if (node == null)
					break;
				int syncTime;
				if (node instanceof AudioClip) {
					AudioClip nextClip = (AudioClip)node;
					nextClip.transientCoalesced(true);
					syncTime = time;
					time += nextClip.getTime() - 20 - PLAY_FADE;
					status = finder.findAudioNode(node);
				}
				else if (node instanceof EndAudioClip) {
					status = finder.findAudioNode(node);
					syncTime = time;
					// Virtual delay after the end marker, or a label, ends the sequence, so this
					// node also takes the trailing fade and has no next delay.
					if (finder.getVirtualDelay() > 0 || finder.labelFound) {
						coalesced = false;
						syncTime += PLAY_FADE;
						node.transientNextDelay(0);
					}
				}
				else {
					AudioSync sync = (AudioSync)node;
					int syncDelay = sync.getSyncDelay();
					// A sync point keeps its own delay but is never placed before the previous
					// node; prevTime 4000 with syncDelay 3500 gives 4000.
					syncTime = prevTime < syncDelay ? syncDelay: prevTime;
					status = finder.findAudioNode(node);
				}
				node.transientSyncTime(syncTime);
				// The previous node gets the real gap to this node and a zoom of real over virtual
				// gap; 400 ms real over 800 ms virtual gives 0.4... rather 0.5.
				prevDelay = syncTime - prevTime;
				prev.transientNextDelay(prevDelay);
				prev.transientZoom(computeZoom(prevDelay, virtualDelay));
				prevTime = syncTime;
				virtualDelay = finder.getVirtualDelay();
				prev = node;
			}
			// The sequence ran out without a closing end marker, so the last node takes the time
			// left to the end of audio plus the final fade.
			if (coalesced) {
				time += PLAY_FADE;
				prevDelay = time - prevTime;
				prev.transientNextDelay(prevDelay);
				prev.transientZoom(computeZoom(prevDelay, virtualDelay));
			}
		}
	}

	public double computeZoom(int realDelay, int virtualDelay) {
		if (realDelay <= 0 || virtualDelay <= 0)
			return 0.0;
		else return ((double)realDelay)/virtualDelay;
	}

	/* dump audio samples*/
	void dump(byte[] bytes, int lidx, int ridx) {
		// Prints 16-bit little-endian signed samples, breaking the line at indexes that are
		// multiples of 20 and after the last pair.
		for (int idx = lidx; idx < ridx; idx += 2) {
		   short v = (short)(bytes[idx] & 0xff | bytes[idx+1]<<8);
			System.out.print(v+ " ");
			if (idx%20 == 0 || idx + 2 == ridx)
				System.out.println();
		}
	}

	// class used to gather a list of audio clips starting from some node
	public static class Finder extends Visitor {
		/**
		 * Sum of getDelay of the visited nodes and getPostDelay of the finished composites since
		 * the search began.
		 */
		private int virtualDelay;
		private boolean labelFound;
		private Node found, target;

		public AudioNode getAudioNode() {
			return (AudioNode)found;
		}
		public Node getNextNode() {
			return found;
		}
		public int getVirtualDelay() {
			return virtualDelay;
		}

		/* find the next audio node, label or target after a node */
		public boolean findAudioNode(Node root) {
			return findAudioNode(root, null);
		}

		public boolean findAudioNode(Node root, Node target) {
			virtualDelay = 0;
			labelFound = false;
			found = null;
			// A root that is already the target is found at once with zero virtual delay.
			if (root == target)
				found = target;
			else {
				this.target = target;
				traverseAfter(root);
			}
			// On false, found holds the labeled composite rather than an audio node, so
			// getAudioNode must not be used.
			return !labelFound;
		}

		public void visit(Node node) throws Exception {
			if (node instanceof Composite &&  node.isLabel()) {
				found = node;
				labelFound = true;
				stop();
			}
			// With no target given, the search stops at the first clip, sync point or labeled
			// composite.
			if (node == target || node instanceof AudioClip
				|| node instanceof AudioSync) {
				found = node;
				stop();
			}
			virtualDelay += node.getDelay();
		}

		public void postVisit(Composite comp)  throws StopException {virtualDelay += comp.getPostDelay();}
		
		public final boolean reverseFindAudioNode(Node node) {return reverseFindAudioNode(node, null); }

		public boolean reverseFindAudioNode(Node root, Node target) {
			virtualDelay = 0;
			labelFound = false;
			found = null;
			if (root == target)
				found = target;
			else {
				this.target = target;
				reverseTraversalBefore(root);
			}
			return !labelFound;
		}

		public void reverseVisit(Node node) throws Exception {
			if (node == target || node instanceof AudioClip
				|| node instanceof AudioSync) {
				found = node;
				stop();
			}
			// Unlike visit, a label here sets only the flag and is not stored in found.
			if (node.isLabel()) {
				labelFound = true;
				stop();
			}
			virtualDelay += node.getDelay();
		}

		public void reversePostVisit(Composite comp)  throws StopException {virtualDelay += comp.getPostDelay();}
	}
    
	/**
	 * Waits for a start request or for shutdown, opens a line in the capture format, and writes
	 * the audio from the skip offset in chunks as the line has room. It then waits for the buffer
	 * to play out and closes the line. Its flags are read and changed under monitor.
	 */
	class PlayTask extends Thread {
		SourceDataLine sourceDataLine;
		AudioFormat format = null;
		int skipTime, startSyncTime;
		boolean start = false, playing = false, aborted = false;
		byte[] audioData;
        
		final void startPlaying(int skipTime, int startSyncTime, byte[] audioData) {
			try {
				this.skipTime = skipTime;
				this.startSyncTime = startSyncTime;
				this.audioData = audioData;
			synchronized(monitor) {
				// Only one playback at a time is allowed; starting again while playing throws.
				if (playing)
					throw new RuntimeException("Invalid startPlaying");
				start = true;
				aborted = false;
				monitor.notifyAll();
				// run clears start within the same lock that opens the line, so on return the line
				// is open or the attempt has failed.
				while (start)
					monitor.wait();
			}
			}catch(InterruptedException ex){ex.printStackTrace();}
		}

		final boolean isPlaying() {
			return playing;
		}

		final void abort() {
			synchronized(monitor) {
			aborted = true;
			monitor.notifyAll();
			}
		}
	
		/**
		 * Returns true once the line can take need bytes, checking every 16 ms or parking while
		 * paused, and false on abort. A line that already has room returns true even after an
		 * abort.
		 */
		final boolean waitForAvailability(int need) throws InterruptedException {
		synchronized(monitor) {
			while (true) {
				if (sourceDataLine.available() >= need)
					return true;
				if (!active)
					waitForActivation();
				else monitor.wait(16);
				if (aborted)
					return false;
			}
		}
		}

		/**
		 * Lets the buffer empty while counting 5 ms waits, waits until resumed or aborted, then
		 * waits that time again; 12 drain waits delay the resume by about 60 ms.
		 */
		final void waitForActivation() throws InterruptedException {
		synchronized(monitor) {
			int drainWaits = 0;
			while (sourceDataLine.available() < sourceDataLine.getBufferSize()
			       && sourceDataLine.isRunning()) {
				if (active || aborted)
					break;
				monitor.wait(5);
				drainWaits++;
			}
			while (!active && !aborted)
				monitor.wait();
			if (!aborted)
				monitor.wait(5*drainWaits);
		}
		}

		final int getElapsedTime() {
		synchronized(monitor) {
			if (sourceDataLine == null || !playing)
				return -1;
			long pos = sourceDataLine.getLongFramePosition();
			float rate = format.getFrameRate();
			// Frames played over frame rate, in ms, plus the skip and the start sync time, so the
			// result matches node sync times; 22050 frames at 44100 Hz with skip 2500 and start 0
			// gives 3000.
			int time = (int)((pos/rate)*1000);
			return time+skipTime+startSyncTime;
		}
		}

		public void run() {
			setName("PlayTask");
			setPriority(Thread.MAX_PRIORITY);
		while (true) {
			AudioFormat audioFormat = CaptureManager.audioFormat;
			try {
			synchronized(monitor) {
				// Shutdown sets finished and notifies, which ends the wait as a start request does.
				while (!start && !finished)
					monitor.wait();
				if (finished)
					return;
				playing = true;
				start = false;
				monitor.notifyAll();
				DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat);
				SourceDataLine line = (SourceDataLine)AudioSystem.getLine(dataLineInfo);
				line.open(audioFormat);
				// Kept only once open, so getElapsedTime never reads a line that failed to open.
				sourceDataLine = line;
				format = sourceDataLine.getFormat();
				System.out.println("audio opened, buf size="+sourceDataLine.getBufferSize());
			}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Log.error(ex.toString());
				// A line that could not be had or opened plays nothing, and the next request is awaited.
				synchronized(monitor) {
				playing = false;
				}
				continue;
			}
			sourceDataLine.start();

			int size = BUFSIZE;

			// Byte offset into audioData where the skipped time ends.
			int idx = AudioClip.time2size(audioFormat, skipTime);

		try {
			System.out.println("playing "+audioData.length+" bytes, starting from "+idx);

			while(idx < audioData.length) {
				int limit = audioData.length - idx;
				if (limit > size)
					limit = size;
				if (waitForAvailability(limit)) {
					sourceDataLine.write(audioData, idx, limit);
					idx += limit;
				}
				else break;
			}
			// wait for the line to play out its buffer
			while (sourceDataLine.available() < sourceDataLine.getBufferSize()
			       && sourceDataLine.isRunning()) {
				synchronized(monitor) {
				monitor.wait(16);
				}
			}
		}
		catch(Scheduler.AbortException ex) {
			throw ex;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			Log.error(ex.toString());
		}
		finally {
		// Clearing the line and playing makes getElapsedTime return -1 and lets the next
		// startPlaying proceed.
		synchronized(monitor) {
		sourceDataLine.drain();
		sourceDataLine.close();
		sourceDataLine = null;
		playing = false;
		}
		}
		}
		}
	}
	
	/*
	* Combine multiple audio clips recorded separately
	*/
	public static class Coalescer extends Visitor {
		/**
		 * A separate finder, so coalescing leaves the shared finder's results intact.
		 */
		Finder finder2 = new Finder();

		private int audioTime; // total coalesced audio time in millis
		private byte[] audioData;
		private Queue<AudioClip> clipQueue; // clips are collected here
		
		public final byte[] getAudioData() {return audioData;};
		public final Queue<AudioClip> getClipQueue() {return clipQueue;};
     	public final int getAudioTime() {return audioTime;};
 
		/**
		 * Walks from the start clip toward root, where no clip is expected, and returns the last
		 * sync point passed, or the start clip if there is none; startPlay resumes from this node.
		 */
		public AudioNode collectBefore(AudioClip start, Node root) {
			AudioNode prev = start;
			finder2.findAudioNode(start, root);
			for (Node model = finder2.getNextNode(); model != null && model != root;
				model = finder2.getNextNode()) {

				assert !(model instanceof AudioClip);
				if (model instanceof AudioSync) {
					AudioSync sync = (AudioSync)model;
					prev = sync;
				}
				finder2.findAudioNode(model, root);
			}
			return prev;
		}
		
		public void collectAfter(AudioClip start, Node root, 
			Queue<AudioClip> clipQueue, Set<AudioClip> coalesceClips) {
			AudioClip clip;
			// Adds the next delays of the nodes from root onward while clips are coalesced,
			// stopping at the first clip that is not, at a label or at the end.
			audioTime = start.getNextDelay();
			boolean status = finder2.findAudioNode(root);
			Node model = finder2.getNextNode();
			while(model != null && status) {
				if (model instanceof AudioClip) {
					clip = (AudioClip)model;
					if (!clip.getCoalesced())
						break;
					if(clipQueue != null)
						clipQueue.add(clip);
					if(coalesceClips != null)
						coalesceClips.add(clip);
				}
				audioTime += ((AudioNode)model).getNextDelay();
				status = finder2.findAudioNode(model);
				model = finder2.getNextNode();
			}
		}

		/* produce the audio data for this recording period */
		public AudioNode coalesce(AudioClip initialClip, Node destNode, 
			Set<AudioClip> coalesceClips, boolean fade) {
			clipQueue = new ArrayDeque<AudioClip>();
			AudioFormat audioFormat = CaptureManager.audioFormat;
			AudioClip clip;
			int fadeSize = AudioClip.time2size(audioFormat, PLAY_FADE);  // ms
			int chopSize = AudioClip.time2size(audioFormat, PLAY_CHOP);  // ms
			clipQueue.add(initialClip);
			AudioNode prev = collectBefore(initialClip, destNode);
			collectAfter(initialClip, destNode, clipQueue, coalesceClips);

			try {
				short sample, prevSample;
				int dataval, size;
				InputStream in;
				AudioClip prevClip = null;
				int bufSize = BUFSIZE;
				// The fade region must fit in bytes for the mix loop.
				if (bufSize < fadeSize)
					bufSize = fadeSize;
				assert bufSize > 1024 && fadeSize < bufSize;
				byte[] bytes = new byte[bufSize];
				byte[] prevBytes = new byte[fadeSize];

				Iterator<AudioClip> iter = clipQueue.iterator();

				// coalesce audio bytes starting from the initial clip
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in = null;
				while(true) {
					clip = null;
					while(iter.hasNext()) {
						AudioClip candidate = iter.next();
						// skip clips too short to chop and fade
						if (candidate.getTime() < PLAY_FADE + PLAY_CHOP)
							continue;
						clip = candidate;
						System.out.println("clip size= "+clip.getSize());
						if (in != null)
							in.close();
						in = clip.getAudioStream();
						// The chopped head is read and discarded, then the fade bytes are read
						// into the front of bytes.
						audioRead(in, bytes, chopSize);
						audioRead(in, bytes, fadeSize);
						break;
					}
					/* mix the end of the previous clip into the beginning of this clip */
					for (int idx = 0; idx < fadeSize; idx += 2) {
						sample = prevSample = 0;
						if (clip != null)
							sample = (short)(bytes[idx] & 0xff | (bytes[idx+1]<<8));
						if (prevClip != null)
							prevSample = (short)(prevBytes[idx] & 0xff | (prevBytes[idx+1]<<8));
						if ((clip == null || prevClip == null)
							&& !fade) // just concat clips
							dataval = sample + prevSample;
						else // mix clips
							dataval = (sample*idx+prevSample*(fadeSize-idx)+fadeSize/2)/(fadeSize-1);
						// Stores the mixed sample back low byte first.
						bytes[idx] = (byte)dataval;
						bytes[idx+1] = (byte)(dataval>>8);
					}
					out.write(bytes, 0, fadeSize);
					if (clip == null) {
						if (in != null)
							in.close();
						out.close();
						audioData = out.toByteArray();
						System.out.println("audio size= "+audioData.length);
						return prev;
					}
					// The middle of the clip, without the head chop and fade already read and the
					// tail fade and chop still to come.
					size = clip.getSize() - 2 * (fadeSize + chopSize);
					while (size > 0) { // copy the rest of this clip till the overlap zone
						int s = audioRead(in, bytes,  size > bufSize ? bufSize: size);
						assert s > 0;
						out.write(bytes, 0, s);
						size -= s;
					}
					prevClip = clip;
					// The tail fade is kept for mixing with the next clip's head, and the final
					// read should find exactly the chopped end.
					int actualSize = audioRead(in, prevBytes, fadeSize);
					boolean fullRead = actualSize == fadeSize;
					assert fullRead;
					boolean endFound = audioRead(in, bytes, bufSize) == chopSize;
					assert endFound;
					if (!fullRead)
						System.out.println("WARNING: only read "+actualSize+" bytes at the end");
					if (!endFound)
						System.out.println("WARNING: end of audio stream not found");
				}
			}
			catch(Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
				// No audio rather than the audio of an earlier coalescing.
				audioData = null;
			}
			return prev;
		}
	}
}
