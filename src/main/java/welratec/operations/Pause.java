/*
 * Node that sleeps for delay while playing and is shown as its length.
 */
package welratec.operations;

import welratec.Player;
import welratec.Scheduler;
import welratec.Task;

public class Pause extends Node {
	transient String name;

	public int delay;
	
	public Pause() { super(); }
	
	public Pause(int del) {
		// Stores the delay in scaled units, rounded to the nearest value for non-negative input.
		delay = (int)(del / Scheduler.DEFAULT_ZOOM + .5); 
	}
	
	public Pause(Pause other) {
		delay = other.delay;
	}

	@Override
	public String toString() { 
		// Converts back to milliseconds; whole seconds show as seconds, so 3000 gives "pause 3
		// seconds" and 1500 gives "pause 1500 milliseconds". The text is cached until setDelay
		// clears it.
		int d = (int)(delay * Scheduler.DEFAULT_ZOOM + .5);
		
		if (name == null) {
			if (d % 1000 == 0)
				name = "pause "+ d/1000 +" seconds";
			else
				name = "pause "+ d +" milliseconds";
		}
		return name; 
	}
 
	@Override
	public int getDelay() { return delay; }
	
	@Override
	public void setDelay(int del) { delay = del; name = null; }
	
	@Override
	public void play(Player pl) {
		pl.setCurrentNode(this);
		select(pl);
		Task.sleep(delay);
	}
	
	@Override
	public Node copyNode() { return new Pause(this); }
}
