/*
 * Saves the node tree into a zip archive and restores the per-node data from one, keeping the
 * pause mode in step with the UI's pause-mode menu items. save first runs a PreSave traversal. It
 * then writes this root with XMLEncoder as "tree.xml" and has every node write binary data into
 * "data.bin" through postSave2. A further PostSave2 traversal follows after that entry is closed.
 * open must consume the entries in the same order: it skips "tree.xml", reads "data.bin" through
 * postOpen2, then runs a plain PostOpen2 traversal.
 */
package welratec.operations;

import welratec.AudioManager;
import welratec.Player;
import welratec.Sequencer;
import welratec.UI;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.TreeNode;

public class RootNode2 extends RootNode
{
	/**
	 * Pause-mode codes stored in pauseMode; save and open map each one to one of the UI's four
	 * mode menu items.
	 */
	public final static int LEAF = 0;
	public final static int NONE = 1;
	public final static int SLIDE = 2;
	public final static int EXPLICIT = 3;
	
	/**
	 * Persisted in "tree.xml" because XMLEncoder records bean properties that have a getter and
	 * setter pair, here getPauseMode and setPauseMode.
	 */
	int pauseMode;
	
	/**
	 * XMLEncoder needs a public no-argument constructor to rebuild the root when the XML is read
	 * back.
	 */
	public RootNode2() { super(); }
	
	public RootNode2(RootNode root, NodeFactory nodeFactory)
	{
		super(root, nodeFactory);
	}
	
	public int getPauseMode() { return pauseMode; }
	
	public void setPauseMode(int pauseMode) { this.pauseMode = pauseMode; }
	
	public Node copyNode(NodeFactory nodeFactory)
	{
		return new RootNode2(this, nodeFactory);
	}
	
	/**
	 * Calls the audio manager's waitClip after the whole tree has played, before the completion
	 * message is printed.
	 */
	public void play(Player player) {
		super.play(player);
		AudioManager audioManager = player.getAudioManager();
		audioManager.waitClip(null, player);
		System.out.println("Player) finished");
	}

	public void play(TreeNode c[], int i, Player player) {
		super.play(c, i, player);
		AudioManager audioManager = player.getAudioManager();
		audioManager.waitClip(null, player);
		System.out.println("play(TreeNode[], int, Player) finished");
	}

	

	public void save(FileOutputStream out, Sequencer sequencer) throws Exception {
		ZipOutputStream zipStream = new ZipOutputStream(out);
		ZipEntry zipTree = new ZipEntry("tree.xml");
		zipStream.putNextEntry(zipTree);
		XMLEncoder xenc = new XMLEncoder(zipStream);
		RootNode.PreSave preVis = new RootNode.PreSave();
		// Runs before encoding so that nodes can prepare their bean state before writeObject
		// serialises it.
		traverseTree(preVis);
		// Store the pause mode selected in the UI so it is written with the tree
		UI ui = sequencer.getUi();
		// Checked in order NONE, LEAF, SLIDE, EXPLICIT; if no item is selected, pauseMode keeps
		// its previous value.
		if (ui.getNoneModeMni().isSelected()) pauseMode = NONE;
		else if (ui.getLeafModeMni().isSelected()) pauseMode = LEAF;
		else if (ui.getSlideModeMni().isSelected()) pauseMode = SLIDE;
		else if (ui.getExplicitModeMni().isSelected()) pauseMode = EXPLICIT;
		System.out.print("Zipping tree.xml ... ");
		xenc.writeObject(this);
		// flush is used rather than close because XMLEncoder.close would also close the zip
		// stream; the closing tag that close would add is therefore written by hand on the next
		// line.
		xenc.flush();    // add final /xml
		zipStream.write("</java> \n".getBytes());
		zipStream.closeEntry();
		System.out.println("ready");
		// zip records as bin
		ZipEntry zipData = new ZipEntry("data.bin");
		zipStream.putNextEntry(zipData);
		// Dispatches each visited node to postSave2, so nodes write their records straight into
		// the open "data.bin" entry.
		PostSave2 postVis2 = new PostSave2(zipStream) {
			public void visit(Node n) throws Exception {
				n.postSave2(this);
			}
		};
		traverseTree(postVis2);
		zipStream.closeEntry();
		// Runs only after "data.bin" is closed, so any entry a node opens here, such as
		// ShowImage's "<serial>.img", becomes its own zip entry.
		traverseTree(new PostSave2(zipStream));
		// finish writes the zip directory without closing the caller's FileOutputStream.
		zipStream.finish();
	}
	
	public void open(File f, ZipInputStream in, Sequencer sequencer) throws Exception {
		// Assumes pauseMode already holds the saved value when open is called, since the method
		// only reads it.
		in.getNextEntry(); // skip tree.xml
		in.getNextEntry();
		// read data.bin
		traverseTree(new PostOpen2(in) {
			public void visit(Node n) throws Exception {
				n.postOpen2(this);
			}
		});
		in.closeEntry(); 
		// Clears the audio totals before the second traversal, so the sizes printed below describe
		// only this file.
		AudioClip.resetTotal();
		traverseTree(new PostOpen2(in));
		// A value outside the four codes leaves the menu selection unchanged.
		switch (pauseMode) {
			case LEAF:	sequencer.getUi().getLeafModeMni().setSelected(true);
									break;
			case SLIDE:	sequencer.getUi().getSlideModeMni().setSelected(true);
									break;
			case NONE:	sequencer.getUi().getNoneModeMni().setSelected(true);
									break;
			case EXPLICIT:	sequencer.getUi().getExplicitModeMni().setSelected(true);
									break;
		}
		System.out.println("File size: " + f.length());
		System.out.println("Audio size: " + AudioClip.getTotal());
		System.out.println("Audio duration: " + AudioClip.getTotalTime()/1000);
	}
	
	public class PostSave2 extends RootNode.PostSave {

    public PostSave2(ZipOutputStream out) { super(out); }
	  	
    /**
     * Marks are plain ints that the opening side compares with checkMark to find out whether
     * reading has drifted out of step with writing.
     */
    public void writeMark(int mark) throws IOException {
	  		writeInt(mark);
	  	}
	  }

	public class PostOpen2 extends RootNode.PostOpen {

    public PostOpen2(ZipInputStream in) { super(in); }

	  public void checkMark(int m) throws IOException {
	  	int i = readInt();
	  	// For example, if a node wrote mark 7 but the next int read back is 3, opening stops with
	  	// "stream corrupted".
	  	if (i != m) throw new IOException("stream corrupted");
	  }
	}
}
