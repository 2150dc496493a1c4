package welratec.operations;

import welratec.Drawer;
import welratec.Player;
import welratec.Sequencer;
import welratec.Task;
import welratec.Visitor;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Arrays;

/**
 * A pen stroke: its points in 1/16 pixel, as the pen events give them, and the virtual delay
 * before each point. The points are saved in data.bin; only the start delay goes to tree.xml.
 */
public class Line extends Node {

	static final int MARK = 0x4c696e65;
	static final float PIXSIZE = 16;
	/**
	 * Half the widest stroke, so that the box covers what is drawn.
	 */
	static final int MARGIN = 17;

	int startDelay;
	transient int count;
	transient short[] points = new short[0]; // x, y pairs
	transient short[] delays = new short[0];
	/**
	 * While the line is played, only this many points are drawn.
	 */
	transient int shown = Integer.MAX_VALUE;
	transient Rectangle2D.Float box = new Rectangle2D.Float();

	public Line() { }

	public Line(int x, int y) {
		addPoint(x, y, 0, null);
	}

	public Line(Line other) {
		startDelay = other.startDelay;
		count = other.count;
		points = other.points.clone();
		delays = other.delays.clone();
		box.setRect(other.box);
	}

	public int getStartDelay() { return startDelay; }

	public void setStartDelay(int delay) { startDelay = delay; }

	public int getPointCount() { return count; }

	/**
	 * Adds a point, in 1/16 pixel, reached after the virtual delay.
	 */
	public void addPoint(int x, int y, int delay, Drawer drawer) {
		if (count * 2 == points.length) {
			points = Arrays.copyOf(points, count * 4 + 2);
			delays = Arrays.copyOf(delays, count * 2 + 1);
		}
		points[2 * count] = (short) x;
		points[2 * count + 1] = (short) y;
		delays[count] = (short) Math.min(delay, Short.MAX_VALUE);
		count++;
		if (count == 1) box.setRect(x / PIXSIZE, y / PIXSIZE, 0, 0);
		else box.add(x / PIXSIZE, y / PIXSIZE);
		if (drawer != null) touch(drawer, count - 1);
	}

	/**
	 * Marks the segment that ends at the point as needing a redraw.
	 */
	void touch(Drawer drawer, int idx) {
		for (int i = Math.max(idx - 1, 0); i <= idx; i++) {
			float x = points[2 * i] / PIXSIZE, y = points[2 * i + 1] / PIXSIZE;
			drawer.touch(x - MARGIN, y - MARGIN);
			drawer.touch(x + MARGIN, y + MARGIN);
		}
	}

	Rectangle2D.Float getBounds() {
		Rectangle2D.Float r = new Rectangle2D.Float();
		r.setRect(box.x - MARGIN, box.y - MARGIN, box.width + 2 * MARGIN, box.height + 2 * MARGIN);
		return r;
	}

	Path2D.Float shape(int n) {
		Path2D.Float path = new Path2D.Float();
		for (int i = 0; i < n; i++) {
			float x = points[2 * i] / PIXSIZE, y = points[2 * i + 1] / PIXSIZE;
			if (i == 0) {
				path.moveTo(x, y);
				path.lineTo(x, y); // a single point still shows as a dot
			} else path.lineTo(x, y);
		}
		return path;
	}

	@Override
	public int getDelay() {
		int delay = startDelay;
		for (int i = 0; i < count; i++) delay += delays[i];
		return delay;
	}

	@Override
	public String toString() { return "line"; }

	@Override
	public void exec(Drawer drawer) {
		drawer.touch(getBounds());
		drawer.setDrawNode(this);
	}

	@Override
	public void draw(Graphics2D g2d, Drawer drawer) {
		if (count > 0 && drawer.requires(getBounds())) {
			g2d.draw(shape(Math.min(count, shown)));
		}
	}

	/**
	 * Draws the points in time: the player's drawer shows as many as have been reached.
	 */
	@Override
	public void play(Player player) {
		select(player);
		Drawer drawer = player.getDrawer();
		try {
			shown = 0;
			drawer.setDrawNode(this);
			Task.sleep(startDelay);
			for (int i = 0; i < count; i++) {
				Task.sleep(delays[i]);
				shown = i + 1;
				touch(drawer, i);
			}
		} finally {
			shown = Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean hit(Graphics2D g2d, Rectangle r) {
		return count > 0 && g2d.hit(r, shape(count), true);
	}

	@Override
	public void move(int dx, int dy, Sequencer sequencer) {
		Drawer drawer = sequencer.getDrawer();
		drawer.touch(getBounds());
		for (int i = 0; i < count; i++) {
			points[2 * i] += dx * PIXSIZE;
			points[2 * i + 1] += dy * PIXSIZE;
		}
		box.x += dx;
		box.y += dy;
		drawer.touch(getBounds());
		sequencer.needsRedraw();
	}

	@Override
	public Node copyNode() { return new Line(this); }

	@Override
	public void postSave2(Visitor v) throws IOException {
		RootNode.PostSave vis = (RootNode.PostSave) v;
		vis.writeMark(MARK);
		vis.writeInt(count);
		vis.writeShortArray(points, 2 * count);
		vis.writeShortArray(delays, count);
	}

	@Override
	public void postOpen2(Visitor v) throws IOException {
		RootNode.PostOpen vis = (RootNode.PostOpen) v;
		vis.checkMark(MARK);
		short[] pts = vis.readShortArray(2 * vis.readInt());
		short[] dls = vis.readShortArray(pts.length / 2);
		count = 0;
		for (int i = 0; i < dls.length; i++) addPoint(pts[2 * i], pts[2 * i + 1], dls[i], null);
	}
}
