/*
 * Swing tree node that carries a Node as its user object, linking the operation tree to a JTree.
 */
package welratec.operations;

import javax.swing.tree.DefaultMutableTreeNode;

public class GuiNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	
	public GuiNode(Node node) {
		super(node);
	}
	
	public Node getNode() {
		return (Node)userObject;
	}
	
	public void setNode(Node node) { 
		userObject = node;
	}
}
