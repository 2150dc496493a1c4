/*
 * Mirrors a composite node tree as a Swing tree in which only label composites get their own row.
 * RelatorTreeBuilder walks the model tree and gives each label a child row under the row of the
 * nearest label above it. Non-label composites add no row, but their label descendants still get
 * rows. Each row stores a slash-joined locator of label names and is recorded in a node-to-row map
 * that the caller supplies.
 */
package relator;

import welratec.Visitor;
import welratec.operations.Composite;
import welratec.operations.Node;
import welratec.operations.Slide;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class RGuiNode extends DefaultMutableTreeNode {

   /**
    * One builder is shared by every instance and keeps its map and current row in fields, so only
    * one build may run at a time.
    */
   static RelatorTreeBuilder relatorTreeBuilder = new RelatorTreeBuilder();
   
   
   static class RelatorTreeBuilder extends Visitor {
      
      HashMap<Node,RGuiNode> map;
      RGuiNode currRNode;
      
      /**
       * Points the given root row at the model root, with an empty locator, and then walks each
       * child of the root; label rows found below the root are attached under the root row.
       */
      void build(Composite rootNode,RGuiNode peerRootNode,HashMap<Node,RGuiNode> m) {
         map = m;
         peerRootNode.setUserObject(rootNode);
         peerRootNode.locator="";
         m.put(rootNode, peerRootNode);
         currRNode = peerRootNode;
         int size = rootNode.getChildCount();
         for (int i=0; i<size; i++) {
            Node child = rootNode.getChildAt(i);
            walkTree(child);      
         }
      }

      /**
       * A label pushes a new row, walks its subtree with that row as the parent, then restores the
       * saved row; other composites are walked with the row left unchanged.
       */
      public void walkComposite(Composite comp) throws Exception {
         if (!comp.isLabel()) {
            super.walkComposite(comp);
            return;
         }
         RGuiNode saveRNode = currRNode;
         
         String parentLocator = currRNode.getLocator();
         // The root's locator is empty, so its labels get no leading slash: a label "intro" gives
         // "intro", and a label "part" under it gives "intro/part".
         String locatorPrefix = parentLocator.length()==0?"":parentLocator+"/";
         currRNode = new RGuiNode(comp,locatorPrefix+comp.getName());
         saveRNode.add(currRNode);
         map.put(comp, currRNode);
         super.walkComposite(comp);
         currRNode = saveRNode;
      }
   }
   
   private static final long serialVersionUID = 1L;
   
   String locator;
   
   /**
    * Builds the whole row tree beneath this root row and fills the map as it goes.
    */
   RGuiNode(HashMap<Node,RGuiNode> map,Composite rootNode) {
      relatorTreeBuilder.build(rootNode,this,map);
   }

   RGuiNode(Composite comp,String l) {
      setUserObject(comp);
      locator = l;
   }
   
   public String getLocator() {
      return locator;
   }
   
   public Node getNode() {
      return (Node) userObject;
   }

   @Override
   public String toString() {
      Composite comp = (Composite) getUserObject();
      // A slide with no parent shows as blank, a slide directly under the root shows its bare
      // name, and a deeper slide shows its name in parentheses.
      if (!(comp instanceof Slide))
         return comp.getName();
      Node parent = comp.getParent();
      if (parent == null)
         return "";
      if (parent.getParent()==null)
         return comp.getName();
      return "("+comp.getName()+")";
   }
}
