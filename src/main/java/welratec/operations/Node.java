/*
 * Base of the operation tree. Each node keeps its parent and children in a lazily created GuiNode
 * peer, so structure, navigation and JTree display all come from that Swing node. play selects a
 * node, runs exec on the player's Drawer, then plays its children depth-first. repaint rebuilds a
 * picture by re-running exec from the root. Visitor traversals run from a node to the tree's end
 * or back to its start, and VirtualDelayVisitor uses them to total delays.
 */
package welratec.operations;

import welratec.Drawer;
import welratec.Player;
import welratec.Sequencer;
import welratec.TimeManager;
import welratec.Visitor;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class Node {
	/**
	 * Not serialized; it is rebuilt by getPeer or set by setPeerTransient. Methods that read peer
	 * directly, rather than through getPeer, need it to exist already.
	 */
	transient GuiNode peer;

	public GuiNode getPeer() {
		if (peer == null)
			peer = new GuiNode(this);
		
		return peer;
	}
	
	public void setPeerTransient(GuiNode node) {
		peer = node;
	}
	
	public int getDelay() { return 0; }

	public int getPostDelay() { return 0; }

	public void setDelay(int delay) { }

	public void setName(String name) { }

	public boolean isEditable() { return false; }
	
	public boolean isLabel() { return false; }

	public void showInfo(TimeManager tm) { }

	public void exec(Drawer g) { g.setDrawNode(this); }

	public void draw(Graphics2D g2, Drawer g) { }

	/**
	 * Follows preorder through the peer's getNextNode and adds the delays of the nodes after this
	 * one, up to and including node; this node's own delay is not counted. Example: this, then B
	 * (100), then node (200) gives 300. If node is never reached, the sum runs to the end of the
	 * tree.
	 */
	public int getDelayTo(Node node) {
		int delay = 0;
		
		Node n = this;
		while (n != node) {
			n = n.getNextNode();
			if (n == null)
				break;
			delay += n.getDelay();
		}
		return delay;
	}
	
	/**
	 * Adds this node's delay to the totals of its children, recursively; post delays are left out.
	 */
	public int getTotalDelay() {
		int delay = getDelay();
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++)
			delay += getChildAt(i).getTotalDelay();
		return delay;
	}
	public Node copyNode() { assert false; return null; }

	public Node copyNode(NodeFactory nodeFactory) {
		return copyNode();
	}

	public void newCurrent(Node c, Sequencer sq) {}
	
	/**
	 * Clears the drawer, then re-executes every node from the root in preorder through this one,
	 * so the picture shows the state right after this node.
	 */
	public final void repaint(Player pl) {
		Drawer g = pl.getDrawer();
		g.clear();

		Node rootNode = pl.getSequencer().getRootNode();
		rootNode.seek(this, g);
	}

	/**
	 * exec runs before the match test, so c itself is drawn. Returning true as soon as c is found
	 * stops its ancestors from executing any later children.
	 */
	public boolean seek(Node c, Drawer g) {
		exec(g);
		if (c == this)
			return true;
		
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++)
			if (getChildAt(i).seek(c, g))
				return true;
		
		return false;
	}

	public void play(Player pl) {
		Drawer g = pl.getDrawer();
		select(pl);
		exec(g);
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			Node node = getChildAt(i);
			node.play(pl);
		}
	}
	
	public void select(Player pl) {
		pl.setCurrentNode(this);
		Sequencer sq = pl.getSequencer();
		sq.playerSelect(this);
	}

	/**
	 * path[cnt] must be this node. At the end of the path the node is only selected, and all of
	 * its children play. Otherwise the deeper path plays first, then only the children after it.
	 * Example: for path root,A,B, where root has children A and C, B's children play, then A's
	 * children after B, then C.
	 */
	public void play(TreeNode[] path, int cnt, Player pl) {
		Node node = getNode(path, cnt);
		assert(node==this);
		
		int startIdx = 0;
		if (cnt + 1 >= path.length) {
			select(pl);
		} else {
			node = getNode(path, cnt+1);
			node.play(path, cnt+1, pl);
			startIdx = getIndex(node) + 1;
		}
		
		int childCnt = getChildCount();
		
		for (int i = startIdx; i < childCnt; i++) {
			node = getChildAt(i);
			node.play(pl);
		}
	}

	/**
	 * Without a peer the node is in no tree, so it has no parent; the parent's node is cast to
	 * Composite.
	 */
	public Composite getParent() {
		if (peer == null)
			return null;
		GuiNode p = (GuiNode)peer.getParent();
		return p == null ? null : (Composite)p.getNode();
	}
	
	public int getChildCount() {
		return getPeer().getChildCount();
	}
	
	public Node getChildAt(int indx) {
		return ((GuiNode)peer.getChildAt(indx)).getNode();
	}

	public int getIndex(Node node) {
		return peer.getIndex(node.peer);
	}
	
	public void add(Node node) {
		getPeer().add(node.getPeer());
	}
	
	public boolean isNodeDescendant(Node node) {
		return peer.isNodeDescendant(node.peer);
	}

	public boolean hasLeavesOnly() {
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			Node node = getChildAt(i);
			if (node instanceof Composite)
				return false;
		}
		return true;
	}

	public Node getRoot() {
		return ((GuiNode)peer.getRoot()).getNode();
	}
	
	public Node getNextNode() {
		GuiNode p = (GuiNode)peer.getNextNode();
		return p == null ? null : p.getNode();
	}

	public Node getPrevNode() {
		GuiNode p = (GuiNode)peer.getPreviousNode();
		return p == null ? null : p.getNode();
	}

	/**
	 * Walks from this node up to the root and overwrites outer at each Slide, so the outermost
	 * Slide is returned, or null if there is none.
	 */
	public Slide getOuterSlide() {
		Slide outer = null;
		GuiNode p = getPeer();
		do {
			Node node = p.getNode();
			if (node instanceof Slide)
				outer = (Slide) node;
			p = (GuiNode)p.getParent();
		} while (p != null);
		
		return outer;
	}
	
	public Node getNextSibling() {
		DefaultMutableTreeNode p = getPeer().getNextSibling();
		return p == null ? null : ((GuiNode)p).getNode();
	}

	public TreeNode[] getBranch() {
		return peer.getPath();
	}

	public TreePath getPath() {
		return new TreePath(peer.getPath());
	}
	
	public Node getLastLeaf() {
		GuiNode p = (GuiNode) peer.getLastLeaf();
		return p.getNode();
	}
	
	public Node getLastVisibleLeaf() {
		return this;
	}
	
	static public Node getNode(TreeNode[] path, int indx) {
		return ((GuiNode)path[indx]).getNode();
	}
	
	static public Node getLastPathComponent(TreePath path) {
		return ((GuiNode)path.getLastPathComponent()).getNode();
	}
	
	/**
	 * Descends into the first child only if this node is expanded; otherwise returns the next
	 * sibling of this node or of the nearest ancestor that has one, or null at the end.
	 */
	public Node getNextVisibleNode(JTree tree) {
		GuiNode node = peer;
		
	    if (!node.isLeaf()) {
			GuiNode firstChild = (GuiNode) node.getFirstChild();
			TreePath path = new TreePath(node.getPath());
			if (tree.isExpanded(path))
				return firstChild.getNode();
	    }
		
	    // Climbs through the ancestors, and getChildAfter finds the sibling after the child just
	    // left, so the first ancestor that has a later child supplies the result.
	    for (GuiNode p = (GuiNode) node.getParent(); p != null; ) {
			GuiNode nextSibling = (GuiNode) p.getChildAfter(node);
			if (nextSibling != null)
				return nextSibling.getNode();
			node = p;
			p = (GuiNode) node.getParent();
	    }

		return null;
	}

	/**
	 * Requires a parent. Takes the previous sibling, then follows last children while their
	 * parents are expanded; with no previous sibling it returns the parent.
	 */
	public Node getPreviousVisibleNode(JTree tree) {
		GuiNode node = peer;
		
		GuiNode p = (GuiNode) node.getParent();
		
		node = (GuiNode) p.getChildBefore(node);
		
		if (node == null)
			return p.getNode();
		
		p = node;
		while (!p.isLeaf()) {
			// The last child is fetched first but becomes p only when p is expanded; a collapsed p
			// is itself the visible node.
			node = (GuiNode) p.getLastChild();
			if (!tree.isExpanded(new TreePath(p.getPath())))
				return p.getNode();
			p = node;
		}
		
		return p.getNode();
	}


	public boolean hit(Graphics2D g2, Rectangle r) { return false; }

	public void move(int moveX, int moveY, Sequencer sq) { }
	
	public void preSave(Visitor v) throws Exception { }
	
	public void postSave(Visitor v) throws Exception { }

	public void postOpen(Visitor v) throws Exception { }

	public void postSave2(Visitor v) throws Exception { }
	
	public void postOpen2(Visitor v) throws Exception { }
	
	public void traverseTree(Visitor v) throws Exception { v.visit(this); }

	public void traverseFrom(Visitor v) throws Exception {
		v.visit(this);

		traverseAfter(v);
	}
	
	/**
	 * At each ancestor, passes the child on the path to traverseChildrenAfter, then calls
	 * postVisit on the ancestor, climbing until the root is done.
	 */
	public void traverseAfter(Visitor v) throws Exception {
		Composite p = getParent();
		Node node = this;
		while (p != null) {
			p.traverseChildrenAfter(v, node);
			v.postVisit(p);
			node = p;
			p = p.getParent();
		}
	}

	public void reverseTraversal(Visitor v) throws Exception { v.reverseVisit(this); }

	public void reverseTraversalFrom(Visitor v) throws Exception {
		v.reverseVisit(this);

		reverseTraversalBefore(v);
	}
	
	/**
	 * Mirrors traverseAfter: each ancestor is given its children before the path child, then a
	 * reverseVisit of itself.
	 */
	public void reverseTraversalBefore(Visitor v) throws Exception {
		Node node = this;
		Composite p = node.getParent();

		while (p != null) {
			p.reverseTraversalChildrenBefore(v, node);
			v.reverseVisit(p);
			node = p;
			p = p.getParent();
		}
	}

	public void walkTree(Visitor v) throws Exception { v.walk(this); } 

	
	/**
	 * visit adds each node's delay, and still adds endNode's own delay after calling stop;
	 * postVisit adds the post delay of each Composite that is closed.
	 */
	public static class VirtualDelayVisitor extends Visitor {
		int delay;
		Node endNode;

		@Override
		public void visit(Node node) throws Exception {
			if (node == endNode) {
				stop();
			}
			delay += node.getDelay();
		}

		@Override
		public void postVisit(Composite node) {
			delay += node.getPostDelay();
		}

		/**
		 * Resets the total and the end node so one instance can be reused; the start node's own
		 * delay is counted.
		 */
		public int getVirtualDelay(Node startNode, Node endNode) {
			delay = 0;
			this.endNode = endNode;
			traverseFrom(startNode);
			return delay;
		}
	}
}
