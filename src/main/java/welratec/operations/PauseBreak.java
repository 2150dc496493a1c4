/*
 * Node that waits its 1000-unit delay and selects itself, then breaks the player and scheduler
 * unless the UI's none-mode menu item is selected.
 */
package welratec.operations;

import welratec.Player;
import welratec.Scheduler;
import welratec.Task;

public class PauseBreak extends Node {
	public PauseBreak() { super(); }
	
	/**
	 * Has no state, so nothing is copied.
	 */
	public PauseBreak(PauseBreak other) { }
	
	@Override
	public String toString() { return "break"; }

	@Override
	public int getDelay() { return 1000; }
	
	@Override
	public void play(Player pl) {
		pl.setCurrentNode(this);
		Task.sleep(getDelay());
		select(pl);
		
		if (!pl.getSequencer().getUi().getNoneModeMni().isSelected())
			doBreak(pl);
	}
	
	@Override
	public Node copyNode() { return new PauseBreak(this); }
	
	static public void doBreak(Player pl) {
		pl.doBreak();
		Scheduler.getScheduler().doBreak();
	}

}
