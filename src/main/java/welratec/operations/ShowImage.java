/*
 * A node that shows an image at a position. It holds both the encoded file bytes and the decoded
 * image. image() reads a file, decodes it and adds a node. During play the image fades in over
 * SHOWDELAY. postSave writes the bytes as an uncompressed "<serial>.img" zip entry, and postOpen
 * reads size bytes back from the next entry and decodes them. box holds the image bounds and is
 * used for repaint marking and hit tests.
 */
package welratec.operations;

import welratec.Drawer;
import welratec.Log;
import welratec.Player;
import welratec.Sequencer;
import welratec.Task;
import welratec.Visitor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ShowImage extends Node {

	/**
	 * 60 * 16 = 960 ms, which the play loop covers in 16 steps of 60 ms.
	 */
	static final int SHOWDELAY = 60 * 16; // fade-in time in ms

	// persistent data
	int delay0, x, y, size;
	String fileName;
	/**
	 * Transient; postOpen rebuilds it by decoding buf.
	 */
	transient BufferedImage img;
	transient byte[] buf;

	transient String name = null;
	transient Rectangle2D.Float box = new Rectangle2D.Float();
	transient AlphaComposite ac; // a fading alpha value to draw image when playing

	public ShowImage() { }

	/**
	 * Places the image at the origin and keeps the encoded bytes b for saving later.
	 */
	public ShowImage(int delay, String filename, byte[] b, BufferedImage img) {
		super();
		x = 0;
		y = 0;
		size = b.length;
		this.img = img;
		fileName = filename;
		buf = b;
		delay0 = delay;
		box.setRect(x, y, img.getWidth() - 1, img.getHeight() - 1);
	}
	
	/**
	 * The copy shares the same img and buf references and gets its own box.
	 */
	public ShowImage(ShowImage n) { // for copy
		super();
		x = n.x;
		y = n.y;
		size = n.size;
		img = n.img;
		fileName = n.fileName;
		box = new Rectangle2D.Float();
		box.setRect(n.box);
		buf = n.buf;
		delay0 = n.delay0;
	}

	// data access methods for persistence
	public final int getSize() { return size; }

	public final void setSize(int lsize) { size = lsize; }

	public final int getX() { return x; }

	/**
	 * The short cast wraps values outside -32768..32767; for example, 40000 is stored as -25536.
	 */
	public final void setX(int lx) { x = (short)lx; }

	public final int getY() { return y; }

	public final void setY(int ly) { y = (short)ly; }

	public String getFileName() { return fileName; }

	public void setFileName(String lfileName) { fileName = lfileName; }

	public int getDelay0() { return delay0; }

	public void setDelay0(int ldelay) { delay0 = (short)ldelay; }

	public Rectangle2D.Float getBox() { return box; }

	/**
	 * The fade-in time is added to the configured delay; for example, delay0 500 gives 1460.
	 */
	public int getDelay() { return delay0 + SHOWDELAY; }

	public String toString() {
		if (name == null) name = "image " + fileName;
		return name;
	}

  public Node copyNode() { return new ShowImage(this); }
	
	// Called when drawing the screen
	// if the image needs no repainting, nothing is drawn
	public void draw(Graphics2D g2d, Drawer drawer) {
		// Draws only when the drawer reports that the box needs repainting; during a fade, the
		// composite set in play makes the image partly transparent.
		if (drawer.requires(box)) {
			drawer.cnt++;
			if (ac != null) g2d.setComposite(ac);
			g2d.drawImage(img, x, y, null);
		}
	}

	/**
	 * Marks the image area as needing repaint.
	 */
	public void exec(Drawer drawer) {
		drawer.touch(box);
		drawer.setDrawNode(this);
	}

	// called when playing
	public void play(Player player) {
		Drawer drawer = player.getDrawer();
		System.out.println("playing image at " + x + " " + y + " node time: " + drawer.getSequencer().getTimeManager().getRealTime(this) + " play time: " + player.getElapsedTime());
		exec(drawer);
		// slow fade
		for (int t = 0; t < SHOWDELAY; t += 60) {
			ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)t/1000.0F);
			drawer.touch(box);
			Task.sleep(60);
		}
		ac = null;
		super.play(player);
	}

	public boolean hit(Graphics2D g2d, Rectangle r) { return box.intersects(r); }
	
	/**
	 * Both the old and the new bounds are marked, so the area the image leaves is repainted as
	 * well as the area it moves to.
	 */
	public void move(int dx, int dy, Sequencer sequencer) {
		Drawer drawer = sequencer.getDrawer();
		drawer.touch(box);
		x += dx; y += dy;
		box.setRect(x, y, (float)img.getWidth(), (float)img.getHeight());
		drawer.touch(box);
		sequencer.needsRedraw();
	}
	
	// Writes the image bytes uncompressed as a separate "<serial>.img" zip entry
  public void postSave(Visitor postVis) throws Exception {
  	RootNode.PostSave vis = (RootNode.PostSave)postVis;
  	ZipOutputStream zipStream = vis.getZipStream();
 		ZipEntry zipEntry = new ZipEntry(vis.getSerial() + ".img");
 		zipEntry.setMethod(ZipEntry.STORED);
 		// all this grief w/ CRC is because the STORED method demands that one
 		// manually calculates the ZIP size and CRC32
 		CRC32 crc32 = new CRC32();
    crc32.update(buf);
 		zipEntry.setSize(buf.length);
 		zipEntry.setCrc(crc32.getValue());
  	zipStream.putNextEntry(zipEntry);
  	zipStream.write(buf, 0, buf.length);
  	System.out.println("wrote " + buf.length + " bytes in " + zipEntry.getName());
  	zipStream.closeEntry();
  }

   // Reads the image bytes from the next zip entry and decodes the image
   public void postOpen(Visitor postVis) throws IOException {
      RootNode.PostOpen vis = (RootNode.PostOpen)postVis;
      ZipInputStream zipStream = vis.getZipStream();
      ZipEntry zipEntry = zipStream.getNextEntry();
      assert zipEntry != null;
      buf = new byte[size];
      int cnt = 0;
     	do {
	    	int rc = zipStream.read(buf, cnt, buf.length - cnt);
	    	assert rc > 0;
	    	cnt += rc;
      } while (cnt < buf.length);
      System.out.println("read image of " + cnt + " bytes");
     	ByteArrayInputStream imgStream = new ByteArrayInputStream(buf);
      img = ImageIO.read(imgStream);
      // box is rebuilt from the decoded image, because it is transient and is not restored from
      // the XML.
      box.setRect(x, y, img.getWidth(), img.getHeight());
      zipStream.closeEntry();
    }

	/*
		Reads an image file and adds it to the sequence as a new node.
	*/
	public static void image(int delay, File file, Sequencer sequencer) {
		int size = (int)file.length();
		byte[] buf = new byte[size];

		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			int cnt = 0;
			int rc;
			try {
				do {
					rc = in.read(buf, cnt, size - cnt);
					if (rc > 0) cnt += rc;
				} while (rc > 0 && cnt < size);
			} finally {
				in.close();
			}
			assert size == cnt;
			ByteArrayInputStream imgStream = new ByteArrayInputStream(buf);
      BufferedImage img = ImageIO.read(imgStream);
      if (img == null) {
			  Log.error("Could not decode image format of " + file.getName());
			} else {
				Node n = new ShowImage(delay, file.getName(), buf, img);
				sequencer.addNode(n);
	      // exec marks the new image's area so that it is painted immediately.
	      n.exec(sequencer.getDrawer());
			}
		} catch (IOException e) { e.printStackTrace(); }
	}
}
