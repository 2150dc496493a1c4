/*
 * Copy strategy for nodes; Copy hands each copy to the node's own copyNode, passing itself along.
 */
package welratec.operations;

public abstract class NodeFactory {
	public abstract Node copyNode(Node src, NodeFactory data);

	public static class Copy extends NodeFactory {
		public Node copyNode(Node src, NodeFactory data) {
			return src.copyNode(data);
		}
	}
}
