package welratec.operations;

import welratec.AudioManager;
import welratec.Drawer;
import welratec.Player;
import welratec.Sequencer;
import welratec.UI;
import welratec.Visitor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Abstract class for composite nodes */
public abstract class Composite extends NamedNode {

    // Children held only while saving and opening
    Node[] children;

    Composite() { }

    public Composite(String name) { super(name); }
    
    /**
     * Deep copy through the factory, adding each copied child in order.
     */
    public Composite(Composite composite, NodeFactory factory) {
        super(composite.name);
        for (int i = 0, size = composite.getChildCount(); i < size; ++i) {
            add(factory.copyNode(composite.getChildAt(i), factory));
        }
    }
    
    /** Return whether the object is editable
     *  (always return true for these composites)
     */
    public final boolean getEditable() { return true; }
    /**
     * Ignored, so composites always stay editable.
     */
    public void setEditable(boolean editable) { }

    public Node[] getChildren() { return children; }
    public void setChildren(Node[] children) { this.children = children; }

    /** Prepare for seeking */
    @Override
    public boolean seek(Node node, Drawer drawer) {
        // make sure the old audio clip is not next
        if (isLabel()) AudioManager.getAudioManager().setAudioClip(null);
        // At a label the pending audio clip is cleared first, so a seek into a new section does
        // not carry the old clip over.
        return super.seek(node, drawer);
    }

    /** Find last visible leaf */
    @Override
    public Node getLastVisibleLeaf() {
        for (int i = getChildCount() - 1; i >= 0; --i) {
            Node child = getChildAt(i);
            // Slides are skipped; the search descends into the last child that is not a Slide, or
            // returns this node if there is none.
            if (!(child instanceof Slide)) return child.getLastVisibleLeaf();
        }
        return this;
    }

    /** Execute this node by playing it
     *  <p>At a label, wait for the audio and, in leaf mode, break
     *  unless this is the first label played after the root
     */
    @Override
    public void play(Player player) {
        if (isLabel()) {
            AudioManager manager = player.getAudioManager();
            // At a label, wait for any current audio to finish before going on.
            manager.waitClip(null, player);
            UI ui = player.getSequencer().getUi();
            if (ui.getLeafModeMni().isSelected()) {
                Sequencer seq = player.getSequencer();
                RootNode rootNode = seq.getRootNode();
                // In leaf mode the first label reached straight after the root only records
                // itself; each later label pauses.
                if (seq.getLastPlayNode() == rootNode) {
                    seq.setLastPlayNode(this);
                } else {
                    PauseBreak.doBreak(player);
                }
            }
        }
        super.play(player);
    }

    public void preSave(Visitor vis) {
        int size = getChildCount();
        // The snapshot of children is serialized in place of the live tree links; postSave clears
        // it again.
        children = new Node[size];
        for (int i = 0; i < size; ++i) {
            children[i] = getChildAt(i);
        }
    }
    
  /** flush children to avoid double references after save
   *  <br>implement for the PostSave interface method of Node
   */
    public void postSave(Visitor vis) { children = null; }

    /** same as postOpen */
    public void postOpen2(Visitor vis) { postOpen(vis); }
  /** resolve references to children after open
   *  <br>implement for the PostOpen interface method of Node
   */
    public void postOpen(Visitor vis) { 
        // Null when nothing was loaded, so calling this twice adds the children only once.
        if (children != null) {
            int size = children.length;
            for (int i = 0; i < size; ++i) {
                add(children[i]);
            }
            // Cleared so the array and the tree never both own the children.
            children = null;
        }
    }
    
    
  /** Whether any child hits the rectangle;
      <br>implement for the HitAndMove interface of Node */
    @Override
    public boolean hit(Graphics2D g2d, Rectangle rect) {
        boolean success = false;
        for (int i=0, size = getChildCount(); i < size; ++i) {
            // Short-circuits: once one child hits, the rest are not tested.
            success = success || getChildAt(i).hit(g2d, rect);
        }
        return success;
    }

  /** Move all children of the Composite node;
      <br>implement for the HitAndMove interface of Node */
    @Override
    public void move(int dx, int dy, Sequencer seq) {
        for (int i=0, size = getChildCount(); i < size; ++i) {
            getChildAt(i).move(dx, dy, seq);
        }
    }


    /** Not supported for composites */
    public Node copyNode() {
        // Composites are copied through copyNode(NodeFactory) instead.
        assert false;
        return null;
    }
    

  /** traverse the tree: visit this node, then its children, 
      then post-visit this node
   */
    public void traverseTree(Visitor visitor) throws Exception {
        visitor.visit(this);
        traverseChildrenAfter(visitor, null);
        visitor.postVisit(this);
    }
    
  /** traverse the children, post-visit this node, 
      then continue with the nodes after this one
   */
    public void traverseAfter(Visitor visitor) throws Exception {
        traverseChildrenAfter(visitor, null);
        visitor.postVisit(this);
        super.traverseAfter(visitor);
    }
    
  /** traverse the children subsequent to this child (or traverse all children 
      if this child is null) so that the peer's structure is retained
   */
    public void traverseChildrenAfter(Visitor visitor, Node child) 
            throws Exception
    {
        // Iterates over the GUI peer's children, not the Node children, so the tree structure as
        // shown decides the order.
        GuiNode parentPeer = this.getPeer();
        int count = parentPeer.getChildCount();
        // A null child starts at index 0; otherwise traversal starts just after that child's peer.
        int idx = child == null ? 0 : parentPeer.getIndex(child.getPeer()) + 1;
        while (idx < count) {
            GuiNode afterPeer = (GuiNode)parentPeer.getChildAt(idx);
            afterPeer.getNode().traverseTree(visitor);
            ++idx;
        }
    }

  /** traverse the tree in reverse: reverse post-visit this node, 
      then its children in reverse order, then reverse visit this node
   */
    public void reverseTraversal(Visitor visitor) throws Exception {
        visitor.reversePostVisit(this);
        reverseTraversalChildrenBefore(visitor, null);
        visitor.reverseVisit(this);
    }
    
  /** traverse the children before this child in reverse order (or traverse 
      all children if this child is null) so that the peer's structure is retained
   */
    public void reverseTraversalChildrenBefore(Visitor visitor, Node child)
            throws Exception
    {
        GuiNode parentPeer = this.getPeer();
        int count = parentPeer.getChildCount();
        // A null child starts at the last child; otherwise traversal starts just before that
        // child's peer, going backward.
        int idx = child == null ? count - 1 : parentPeer.getIndex(child.getPeer()) - 1;
        while (idx >= 0) {
            GuiNode afterPeer = (GuiNode)parentPeer.getChildAt(idx);
            afterPeer.getNode().reverseTraversal(visitor);
            --idx;
        }
    }

    @Override
    public void walkTree(Visitor visitor) throws Exception {
        visitor.walkComposite(this);
    }

}
