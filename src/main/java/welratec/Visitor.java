package welratec;

import welratec.operations.AudioClip;
import welratec.operations.Composite;
import welratec.operations.GuiNode;
import welratec.operations.Node;

import java.util.HashSet;
import java.util.Set;

public abstract class Visitor {

    // This method is called at each node. Sub-classes should redefine it.
    public void visit(Node node) throws Exception {}

    /**
     * Visits the tree and asks each audio clip to compress itself. The shared clip set and
     * coalescer collect state across clips.
     */
    static public class Compressor extends Visitor {

	Sequencer seq;
	Set<AudioClip> coalesceClips = new HashSet<AudioClip>();
	AudioManager.Coalescer coalescer = new AudioManager.Coalescer();
	public boolean success = true;
	public int diffCnt = 0;
	public int diffSum = 0;

	public Compressor(Sequencer seq) {
	    this.seq = seq;
	}

	public final Sequencer getSequencer() {
	    return seq;
	}

	public final Set<AudioClip> getCoalesceClips() {
	    return coalesceClips;
	}

	public final  AudioManager.Coalescer getCoalescer() {
	    return coalescer;
	}

	public void visit(Node node) throws Exception {
	    if (node instanceof AudioClip)
		((AudioClip)node).compress(this);
	}
    }


    // Only valid for nodes with children.
    // This method is called after all children are visited.
    // Sub-classes should redefine it.
    public void postVisit(Composite comp) throws StopException {}

    /**
     * Thrown by stop() to end a traversal early; every traversal entry point catches it silently.
     */
    public static class StopException extends Exception {}

    /**
     * Traverse the tree from its ancestor.
     */
    public void traverseTree(Node node) {
	// Other exceptions are logged and end the traversal, so callers never see them.
	try {
	    node.traverseTree(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /**
     * Traverse the tree from this node, but not before.
     */
    public void traverseFrom(Node node) {
	try {
	    node.traverseFrom(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /**
     * Traverse the tree right after this node, but not at it.
     */
    public void traverseAfter(Node node) {
	try {
	    node.traverseAfter(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /* REVERSE TRAVERSALS */

    // This method is called at each node. Sub-classes should redefine it.
    public void reverseVisit(Node node) throws Exception {}

    // Only valid for nodes with children.
    // Sub-classes should redefine it.
    public void reversePostVisit(Composite comp) throws StopException {}

    /**
     * Traverse the tree from its ancestor in reverse order.
     */
    public void reverseTraversal(Node node) {
	try {
	    node.reverseTraversal(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /**
     * Reverse traversal starting from this node.
     */
    public void reverseTraversalFrom(Node node) {
	try {
	    node.reverseTraversalFrom(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /**
     * Traverse backwards from the node right before this.
     */
    public void reverseTraversalBefore(Node node) {
	try {
	    node.reverseTraversalBefore(this);
	} catch(StopException ex) {
	} catch(Exception ex) {
	    ex.printStackTrace();
	    Log.error(ex.getMessage());
	}
    }

    /**
     * Walk the entire tree without regard to the logical traversal.
     */
    public void walkTree(Node node) {
	try {
	    node.walkTree(this);
	} catch (StopException e) {  
	} catch (Exception e) {
	    e.printStackTrace();
	    Log.error(e.getMessage());
	}
    }

    /**
     * This method is called at each node of the UI.
     */
    public void walk(Node node) throws Exception {}

    /**
     * Children are walked in the order of the GUI peer tree, not the logical traversal order.
     */
    public void walkComposite(Composite comp) throws Exception {
	GuiNode parentPeer = comp.getPeer();
	int count = parentPeer.getChildCount();      
	for (int idx = 0; idx < count; idx++) {
	    GuiNode afterPeer  = (GuiNode)parentPeer.getChildAt(idx);
	    afterPeer.getNode().walkTree(this);
	}
    }

    public void stop() throws StopException {
	throw new StopException();
    }
}
