/*
 * Sequencer that drives playback and editing through a tree showing only label rows. Each action
 * runs between prolog and epilog. Epilog rebuilds the model if the root was replaced, then syncs
 * tree selection, the locator text, the state buttons and repainting. LabelVisitor finds the label
 * covering a node and the extent of a label's content; LabelFinder searches labels by text.
 */
package relator;

import welratec.Log;
import welratec.Player;
import welratec.Sequencer;
import welratec.Visitor;
import welratec.operations.Composite;
import welratec.operations.Node;
import welratec.operations.Slide;

import java.util.HashMap;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RelatorSequencer extends Sequencer implements ChangeListener {

   /**
    * Shared by all instances; its found field carries the result of the last traversal.
    */
   static final LabelVisitor labelVisitor = new LabelVisitor();
   final LabelFinder labelFinder = new LabelFinder();
   
   RelatorModel rmodel;
   /**
    * Prolog sets this back to true on each action; findLabel clears it so that epilog leaves the
    * search text in the text area.
    */
   boolean updateLocator = true; 
   
   public RelatorSequencer(RelatorView uiarg) {
      try {
         init(uiarg);
         actionTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         rmodel = new RelatorModel(new HashMap<Node, RGuiNode>(),rootNode);
         actionTree.setModel(rmodel);
      } finally {
         epilog();
      }
   }

   public boolean isRelator() {
      return true;
   }
   
   public void prolog(boolean isModify) {
      super.prolog(isModify);
      updateLocator = true;
   }
   
   protected void epilog() {
      if (rootNode != rmodel.getRootNode()) 
         rmodel.newRoot(rootNode);
      // While the root has children, the root itself is not left as current: its first child takes
      // its place.
      if (current() == rootNode && rootNode.getChildCount()!=0)
         setCurrent(rootNode.getChildAt(0));
      Node node = current();
      RGuiNode peer = getVisiblePeer(node);
      // The tree is only touched when the covering label row changed since the previous node, or
      // when a selection update was requested.
      if ((prevNode!=null && getVisiblePeer(prevNode) != peer) || updateSelection) {
         // The locator is written to the text area only while stopped.
         if (updateLocator && state == stopState) {
            JTextComponent textArea = ui.getTextArea();
            textArea.setText(peer.getLocator());
         }
         TreePath path = new TreePath(peer.getPath());
         if (updateSelection) 
            actionTree.setSelectionPath(path); 
         actionTree.scrollPathToVisible(path);
      }
      // Buttons are synced only when the state actually changed.
      if (oldState != state) {
         if (state!=pauseState)
            drawer.setPauseMark(false);
         if (state == stopState)
            ui.getBtnStop().setSelected(true);
         else if (state==pauseState)
            ui.getBtnPause().setSelected(true);
         else if (state==playState)
            ui.getBtnPlay().setSelected(true);
      }
      if (needsRepaintFlag) {
         repaint();
         updateCurrentTime(timeManager.getRealTime(current()));
      }
      if (needsRedrawFlag)
         drawer.redraw();
      insideTransaction = false;
   }

   public void playEpilog(Node finalNode) {
      try {
         prolog();
         stopImpl();
         // A play can end inside a label's content; the current node snaps back to that label.
         Node visibleNode = getVisiblePeer(finalNode).getNode();
         setCurrent(visibleNode);
         playerSelect(visibleNode);
         needsRepaint();
      } finally {
         epilog();
      }
   }

   public void setFrameTitle() {
      // A root named "root" shows as "Relator".
      ui.getFrame().setTitle(rootNode.getName().equals("root")?"Relator":rootNode.getName());
   }

   public boolean isExpanded(Node node) {
      RGuiNode peer = getVisiblePeer(node);
      TreePath path = new TreePath(peer.getPath());
      return actionTree.isExpanded(path);
   } 

   // peer of the nearest label node at or before the given node
   public RGuiNode getVisiblePeer(Node node) {
      labelVisitor.reverseTraversalFrom(node);
      return rmodel.getPeer(labelVisitor.found);
   }

   public Node getLeadNode() {
      RGuiNode peer = getVisiblePeer(current());
      return peer.getNode();
   }
   
   /**
    * While not playing, a node with its own row is drawn up to the end of what that row covers. An
    * expanded row stops before the next label; a collapsed row also includes its hidden subtree
    * and the non-label siblings that follow it.
    */
   public void repaint(Node node) {
      RGuiNode peer = rmodel.getPeer(node);
      if (!isPlaying() && peer!=null) {
         TreePath path = new TreePath(peer.getPath());
         if (actionTree.isExpanded(path))
            node = labelVisitor.getLastNodeOfLabel(node);
         else
            node = labelVisitor.getLastNodeAfterLabel(node);
      }
      clear();
      Node ghostNode = node;
      if (!isPlaying())
         ghostNode = getGhostNode(node);
      rootNode.seek(ghostNode,drawer);
      drawer.setDrawNode(node);
   }
   
   public void playerSelect(Node node) {
      setCurrent(node);
   }
   
   /**
    * Returns early when another action holds the prolog. During playback, the player is stopped
    * and paused, the clicked node is selected, and then either a 500 ms timer is armed or play
    * resumes on a later event after this epilog has run.
    */
   public void valueChanged(final TreeSelectionEvent e) {
      boolean prologed = tryProlog();
      if (!prologed)
         return;
      try {
         if (!isPlaying()) {
            updateImpl();
            return;
         }
         // Read before stopImpl and setState change the state.
         final boolean wasPlaying = state==playState;
         Player player = drawer.getPlayer();
         if (player != null) {
            stopImpl();
            setState(pauseState);
         }
         select(((RGuiNode) e.getPath().getLastPathComponent()).getNode());
         if (!wasPlaying)
            resetTimer(500);
         else 
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  play(false);
               }
            });
      } finally {
         epilog();
      }
   }
   
   public Node getLastPathComponent(TreePath path) {
      return (path==null)?null:((RGuiNode) path.getLastPathComponent()).getNode();
   }
   
   public TreePath getPath(Node node) {
      return new TreePath(getVisiblePeer(node).getPath());
   }
   
   public int getChildCount(TreePath path) {
      return ((RGuiNode) path.getLastPathComponent()).getChildCount();
   }

   public void updateImpl() {
      if (actionTree.getSelectionPath() != null) {
         // The constructor sets single selection, so the max selection row is the one selected
         // row.
         TreePath path = actionTree.getPathForRow(actionTree.getMaxSelectionRow());
         if (path != null) {
            Node node = ((RGuiNode) path.getLastPathComponent()).getNode();
            select(node);
            // Stops epilog from setting the selection back while the user is selecting.
            updateSelection = false;
         }
      }
      needsRepaint();
   }

   public void makeLabelVisible(Node node) {
      RGuiNode peer = getVisiblePeer(node);
      TreePath peerPath = new TreePath(peer.getPath());
      actionTree.scrollPathToVisible(peerPath);
      actionTree.expandPath(peerPath);
   }
   
   /**
    * Slider targets are snapped to their covering label before the base handling.
    */
   public void sliderSelect(JSlider source,Node target) {
      RGuiNode peer = getVisiblePeer(target);
      Node node = peer.getNode();
      super.sliderSelect(source, node);
   }
   
   /**
    * Case-insensitive search that wraps around. The first pass looks after the current node; the
    * second pass starts at the root and stops on reaching current. With labels "intro" and
    * "outro", current at outro, and text "intro", the first pass finds nothing and the second
    * finds intro.
    */
   public void findLabel(String text) {
      try {
         prolog();
         labelFinder.text = text.toLowerCase();
         labelFinder.found = null;
         labelFinder.target = null;
         labelFinder.traverseAfter(current());
         if (labelFinder.found != null) {
            select(labelFinder.found);
         } else {
            labelFinder.target = current();
            labelFinder.traverseFrom(rootNode);
            if (labelFinder.found != null)
               select(labelFinder.found);
            else
               beep();
         }
         updateLocator = false;
      } finally {
         epilog();
      }
   }
   
   class LabelFinder extends Visitor {
      Node found;
      String text;
      Node target;

      /**
       * Only nodes with rows, which are label composites, are tested; a match is either the whole
       * locator or a substring of the name. The match is checked before the target stop, so
       * current itself can still be found on the wrap pass.
       */
      public void visit(Node node) throws StopException {
         RGuiNode rnode = rmodel.getPeer(node);
         if (rnode != null) {
            String locator = rnode.getLocator().toLowerCase();
            Composite comp = (Composite) node;
            if (locator.equals(text) || comp.getName().toLowerCase().contains(text)) {
               found = comp;
               stop();
            }
         }
         if (node == target)
            stop();
      }
   }

   static class LabelVisitor extends Visitor {
      Node found;

      public Node getLastNodeOfLabel(Node node) {
         found = node;
         traverseAfter(node);
         return found;
      }

      /**
       * Starts from the node's last visible leaf, then extends through following siblings until a
       * label stops the walk; a StopException is the normal end.
       */
      public Node getLastNodeAfterLabel(Node node) {
         try {
            found = node.getLastVisibleLeaf();
            if (!(node instanceof Slide)) {
               Composite parent = node.getParent();
               if (parent != null)
                  parent.traverseChildrenAfter(this,node);
            }
         } catch (StopException ex) {
         } catch (Exception e) {
            e.printStackTrace();
            Log.error(e.getMessage());
         }
         return found;
      }

      /**
       * Walking backwards, the first label met is the one that covers the start node.
       */
      public void reverseVisit(Node node) throws Exception {
         if (node.isLabel()) {
            found = node;
            stop();
         }
      }

      /**
       * Stops before recording a label, so found ends as the last non-label node.
       */
      public void visit(Node node) throws StopException {
         if (node.isLabel())
            stop();
         found = node;
      }

      /**
       * The contents of non-label slides are skipped.
       */
      public void walkComposite(Composite comp) throws Exception {
         if (comp instanceof Slide && !comp.isLabel())
            return;
         super.walkComposite(comp);
      }

      /**
       * Leaving any slide ends the traversal.
       */
      public void postVisit(Composite comp) throws StopException {
         if (comp instanceof Slide)
            stop();
      }
   }
}
