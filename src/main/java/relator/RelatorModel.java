/*
 * Tree model over the label rows that RGuiNode builds. It keeps the same map that the builder
 * filled, so peer lookups always reflect the most recent build. Nodes that have no row are
 * resolved to a nearby visible row.
 */
package relator;

import welratec.operations.Composite;
import welratec.operations.Node;
import welratec.operations.RootNode;

import java.util.HashMap;

import javax.swing.tree.DefaultTreeModel;

public class RelatorModel extends DefaultTreeModel {

   private static final long serialVersionUID = 1L;
   HashMap<Node, RGuiNode> map;
   
   public RelatorModel(HashMap<Node, RGuiNode> m,RootNode rootNode) {
      super(new RGuiNode(m,rootNode));
      map = m;
   }

   public RGuiNode getPeer(Node node) {
      return map.get(node);
   }
   
   public RootNode getRootNode() {
      return (RootNode) ((RGuiNode)getRoot()).getNode();
   }

   /**
    * Returns the node's own row if it has one; otherwise climbs to the first ancestor that has a
    * row, then scans that ancestor's children up to the branch holding the node and keeps the last
    * row seen. For example, with parent P holding [A (label), b, c], asking for c gives A's row.
    * Returns null if no ancestor has a row.
    */
   public RGuiNode getVisiblePeer(Node node) {
      RGuiNode peer = map.get(node);
      if (peer!=null)
         return peer;
      while(true) {
         Composite parent = node.getParent();
         if (parent==null)
            return null;
         peer = map.get(parent);
         if (peer!=null) {
            RGuiNode visiblePeer = peer;
            for(int idx=0;idx<parent.getChildCount();idx++) {
               Node child = parent.getChildAt(idx);
               peer = map.get(child);
               if (peer!=null)
                  visiblePeer = peer;
               if (child == node)
                  break;
            }
            return visiblePeer;
         }
         node = parent;
      }
   }

   public void newRoot(RootNode rootNode) {
      // The builder refills this same map, so it is emptied first to drop rows of the old tree.
      map.clear();
      setRoot(new RGuiNode(map, rootNode));
   }
}
