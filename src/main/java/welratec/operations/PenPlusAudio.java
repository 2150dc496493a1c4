/*
 * Composite whose playback fixes the scheduler's zoom range at exactly 1 while its children play.
 */
package welratec.operations;

import welratec.Player;
import welratec.Scheduler;

import javax.swing.tree.TreeNode;

public class PenPlusAudio extends Composite {
	static final String tag = "pen+audio";

	public PenPlusAudio() { super(); } 

	public PenPlusAudio(String name) { super(tag); }

	public PenPlusAudio(Composite other, NodeFactory data) {
		super(other, data);
	}

	@Override
	public String tag() { return "pen+a"; }

	@Override
	public boolean isLabel() { return !tag.equals(name); }

	/**
	 * The previous bounds, as returned by setMinZoom and setMaxZoom, are restored in finally, so
	 * an exception during playback still leaves the scheduler's range as it was. The path-based
	 * overload below does the same.
	 */
	@Override
	public void play(Player pl) {
		Scheduler sched = Scheduler.getScheduler();
		double minZ = sched.setMinZoom(1);
		double maxZ = sched.setMaxZoom(1);
		try {
			super.play(pl);
		} finally {
			sched.setMinZoom(minZ);
			sched.setMaxZoom(maxZ);
		}
	}

	@Override
	public void play(TreeNode[] path, int cnt, Player pl) {
		Scheduler sched = Scheduler.getScheduler();
		double minZ = sched.setMinZoom(1);
		double maxZ = sched.setMaxZoom(1);
		try {
			super.play(path, cnt, pl);
		} finally {
			sched.setMinZoom(minZ);
			sched.setMaxZoom(maxZ);
		}
	}

	@Override
	public Node copyNode(NodeFactory data) {
		return new PenPlusAudio(this, data);
	}
}
