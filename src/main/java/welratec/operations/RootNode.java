/*
 * Top of the operation tree: holds the canvas size and grid spacing, draws the grid and border,
 * and drives saving and loading. save hands the tree to a RootNode2 that does the writing. open
 * reads a zip stream and runs a PostOpen visitor over every node. PreSave, PostSave and PostOpen
 * forward each node to its hook and give the hooks little-endian integer and short I/O.
 */
package welratec.operations;

import welratec.Drawer;
import welratec.Sequencer;
import welratec.Visitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JScrollPane;

public class RootNode extends Composite {
	static final String tag = "root";

	/**
	 * A width or height of -1 means unknown, and draw fills it in; a grid of 0 draws no grid
	 * lines.
	 */
	public int width, height, grid;

	final static int gridVal = 192;
	final static Color gridColor = new Color(gridVal, gridVal, gridVal);
	final static Color borderColor = gridColor;

	final static BasicStroke STROKE1 = new BasicStroke(1.0f);

	public RootNode() {
		super(tag);
		width = -1; height = -1; grid = 0;
	} 

	public RootNode(RootNode other, NodeFactory data) {
		super(other, data);
		width = other.width;
		height = other.height;
		grid = other.grid;
	} 

	@Override
	public String tag() { return tag; }
	
	public int getWidth() { return width; } 
	public void setWidth(int w) { width = w; } 

	public int getHeight() { return height; } 
	public void setHeight(int h) { height = h; } 
	
	public int getGrid() { return grid; } 
	public void setGrid(int grid) { this.grid = grid; } 

	@Override
	public boolean isLabel() { return true; } 
	
	@Override
	public boolean isEditable() { return true; } 

	@Override
	public Node copyNode(NodeFactory data) { return new RootNode(this, data); } 
	
	@Override
	public void draw(Graphics2D g2, Drawer g) {
		// The size is taken from the scroll pane's viewport border bounds, or from the drawer when
		// there is no scroll pane. It is stored in the fields, so later draws reuse it.
		if (width <= 0 || height <= 0) {
			Sequencer sq = g.getSequencer();
			JScrollPane vp = sq.getUi().getScrollPane();
			if (vp == null) {
				width = g.getWidth();
				height = g.getHeight();
			} else {
				Rectangle r = vp.getViewportBorderBounds();
				width = r.width;
				height = r.height;
				g.computeArea();
			}
		}

		// Clips to the canvas only when a player is attached.
		if (g.getPlayer() != null && width != 0 && height != 0) {
			Rectangle r = new Rectangle(0, 0, width-1, height-1);
			g2.clip(r);
		}

		double zoom = g.getZoom();
		// Scaling comes before the grid is drawn, so the grid and border are in unzoomed canvas
		// units.
		g2.scale(zoom, zoom);

		Color saveColor = g2.getColor();
		Stroke saveStroke = g2.getStroke();

		g2.setPaint(gridColor);
		g2.setStroke(STROKE1);

		// Lines are drawn at multiples of grid strictly inside the canvas; for example, grid 50
		// and width 120 give x = 50 and 100.
		if (grid > 0) {
			int max = grid;
			while (max < width) {
				g2.drawLine(max, 0, max, height-1);
				max += grid;
			}

			max = grid;
			while (max < height) {
				g2.drawLine(0, max, width-1, max);
				max += grid;
			}
		}

		g2.drawLine(0, 0, width-1, 0);
		g2.drawLine(width-1, 0, width-1, height-1);
		g2.drawLine(width-1, height-1, 0, height-1);
		g2.drawLine(0, height-1, 0, 0);

		// Only the color and stroke are restored here; the clip and scale stay on g2.
		g2.setPaint(saveColor);
		g2.setStroke(saveStroke);
	} 
	
	/**
	 * Moves the peer over to a RootNode2 that has the same grid, size and name; after this call
	 * the tree's root node is node2, not this object.
	 */
	public void save(FileOutputStream file, Sequencer sq) throws Exception {
		GuiNode peer = getPeer();

		RootNode2 node2 = new RootNode2();
		node2.setPeerTransient(peer);
		node2.setGrid(getGrid());
		node2.setWidth(getWidth());
		node2.setHeight(getHeight());
		node2.setName(getName());

		peer.setNode(node2);
		
		node2.save(file, sq);
	}

	public void open(File inFile, ZipInputStream file, Sequencer sq) throws Exception {
		ZipInputStream zipIn = file;
		// Moves to the first zip entry before any postOpen hook reads from the stream.
		zipIn.getNextEntry();

		// Resets the audio totals so the printed sums cover only this file; the duration is
		// divided by 1000 in integer arithmetic.
		AudioClip.resetTotal();

		traverseTree(new PostOpen(zipIn));

		System.out.println("File size: "+inFile.length());
		System.out.println("Audio size: "+AudioClip.getTotal());
		System.out.println("Audio duration: "+AudioClip.getTotalTime()/1000);
	}
	
	public static class PreSave extends Visitor {
		@Override
		public void visit(Node n) throws Exception { n.preSave(this); }	
	}		
				
	public static class PostSave extends Visitor {
		ZipOutputStream out;
		int serial = 0;
				
		public PostSave(ZipOutputStream out) { super(); this.out = out; }

		public int version() { return 1; }
				
		public ZipOutputStream getZipStream() { return out; }	
		/**
		 * Returns the current value, then increments it, so the first call gives 0.
		 */
		public int getSerial() { return serial++; }
				
		public void writeMark(int mark) throws IOException { }
				
		/**
		 * Writes the low byte first: 0x01020304 is written as 04 03 02 01.
		 */
		public void writeInt(int val) throws IOException {
			out.write((byte) (val)    ); 
			out.write((byte) (val>> 8)); 
			out.write((byte) (val>>16)); 
			out.write((byte) (val>>24)); 
		}
				
		public void writeShort(int val) throws IOException {
			out.write((byte) (val)    ); 
			out.write((byte) (val>> 8)); 
		}

		/**
		 * Writes only the first length elements.
		 */
		public void writeShortArray(short[] array, int length) throws IOException {
			for (int i = 0; i < length; i++)
				writeShort(array[i]);
		}


		@Override
		public void visit(Node n) throws Exception { n.postSave(this); }		
	}

	public static class PostOpen extends Visitor {
		protected ZipInputStream in;

		public PostOpen(ZipInputStream in) { super(); this.in = in; }
		
		public ZipInputStream getZipStream() { return in; }	

		public void checkMark(int mark) throws IOException { }
		
		/**
		 * Reassembles the low-byte-first order used by PostSave.writeInt.
		 */
		public int readInt() throws IOException {
			int val0 = in.read();
			int val1 = in.read();
			int val2 = in.read();
			int val3 = in.read();
			return val0 + (val1 << 8) + (val2 << 16) + (val3 << 24);
		}

		public short readShort() throws IOException {
			int val0 = in.read();
			int val1 = in.read();
			// The cast restores the sign, so bytes FF FF read as -1.
			return (short) (val0 + (val1 << 8));
		}
		
		public short[] readShortArray(int length) throws IOException {
			short[] array = new short[length];
			for (int i = 0; i < length; i++)
				array[i] = readShort();
			return array;
		}

		@Override
		public void visit(Node n) throws Exception {
			n.postOpen(this);

			// After the node's own postOpen, a SetColor named "white" is renamed "background".
			if (n instanceof SetColor) {
				SetColor sc = (SetColor)n;
				if (sc.getName().equals("white")) {
					sc.setName("background");
				}
			}
		}
	}
}
