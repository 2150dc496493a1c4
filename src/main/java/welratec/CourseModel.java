/*
 * Tree model over Node peers that tracks unsaved changes. Each insert, removal or change clears
 * both the clean and the transaction flag, setClean sets both, and the transaction flag alone can
 * be set or cleared within the package.
 */
package welratec;

import welratec.operations.Node;

import javax.swing.tree.DefaultTreeModel;

public class CourseModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;
	boolean clean = true;
	/**
	 * Can be reset by setTransactionClean while clean stays false.
	 */
	boolean transactionClean = true;

	public CourseModel(Node node) {
		super(node.getPeer());
	}

	public void insertNodeInto(Node newChild, Node parent, int index) {
		clearClean();
		super.insertNodeInto(newChild.getPeer(), parent.getPeer(), index);
	}

	public void removeNodeFromParent(Node node) {
		clearClean();
		super.removeNodeFromParent(node.getPeer());
	}

	public void nodeChanged(Node currNode) {
		clearClean();
		super.nodeChanged(currNode.getPeer());
	}

	public final void clearClean() {
		clean = false;
		transactionClean = false;
	}

	public final void setClean() {
		clean = true;
		transactionClean = true;
	}

	public final boolean isClean() {
		return clean;
	}

	final void clearTransactionClean() {
		transactionClean = false;
	}

	final void setTransactionClean() {
		transactionClean = true;
	}

	final boolean isTransactionClean() {
		return transactionClean;
	}




}
