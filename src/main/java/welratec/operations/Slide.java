/*
 * A composite node that groups its children into a slide. After the children have played, it waits
 * on the audio manager. It then either pauses, when slide mode is selected and this is a labeled
 * outermost slide, or fades out. During the fade, draw applies a falling alpha to what is drawn.
 * SlideVisitor finds the next or previous outermost slide relative to a node.
 */
package welratec.operations;

import welratec.AudioManager;
import welratec.Drawer;
import welratec.Player;
import welratec.Scheduler;
import welratec.Sequencer;
import welratec.Task;
import welratec.UI;
import welratec.Visitor;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

import javax.swing.tree.TreeNode;

public class Slide extends Composite
{
   static final int FADEDELAY = 1000; // fade time in ms

   /**
    * A single shared instance whose fields hold the state of each call, so every call replaces the
    * result of the previous one.
    */
   public final static SlideVisitor slideVisitor = new SlideVisitor();

   static final String tag = "slide";

   // data
   int delay;

   transient AlphaComposite ac; // a fading alpha value

   public String tag() { return tag; }

   public Slide() {}

   public Slide(int delay)
   {
      this(delay, tag);
   }

   public Slide(int delay, String label)
   {
      super(label);
      this.delay = delay;
   }

   public Slide(Composite node, NodeFactory nodeFactory)
   {
      super(node, nodeFactory);
   }

   // a slide counts as a label unless its name is empty or the default tag
   public boolean isLabel()
   {
      // Requires name to be non-null, since equals is called on it.
      return !name.equals("") && !tag.equals(name);
   }
   
   public boolean isEditable() { return true; }

   public int getDelay() { return delay; }
 
   // Duration of the fade-out after the slide has played
   public int getPostDelay() { return (int)(FADEDELAY / Scheduler.DEFAULT_ZOOM); }

   public final void setDelay(int delay) { this.delay = 0; } // the delay is always reset to 0

   public Node copyNode(NodeFactory nodeFactory)
   {
      return new Slide(this, nodeFactory);
   }

   public void newCurrent(Node current, Sequencer sequencer)
   {
      // Requests a repaint when the new current node lies outside this slide.
      if (!isNodeDescendant(current)) sequencer.needsRepaint();
   }

   public boolean seek(Node seekNode, Drawer drawer)
   {
      // Seeking succeeds only for descendants; for those, the superclass seek is expected to
      // succeed as well.
      if (!isNodeDescendant(seekNode)) return false;
      boolean succ = super.seek(seekNode, drawer);
      assert succ;
      return true;
   }

   public void draw(Graphics2D g2d, Drawer drawer)
   {
      if (ac != null) g2d.setComposite(ac);
   }

   public void play(Player player)
   {
     // Cleared before playing so that the children are drawn fully opaque.
     ac = null;
      super.play(player);
      AudioManager audioManager = player.getAudioManager();
      audioManager.waitClip(null, player);
   
      if (breakOnSlide(player))
        PauseBreak.doBreak(player);
      else
         fade(player);
   }

   public void play(TreeNode c[], int i, Player player)
   {
     ac = null;
      super.play(c, i, player);
      AudioManager audioManager = player.getAudioManager();
      audioManager.waitClip(null, player);
      
      if (breakOnSlide(player))
         PauseBreak.doBreak(player);
      else
         fade(player);
   }

   public boolean isOuterSlide()
   {
      // Walks up the GUI parents and stops at the first ancestor that holds a Slide; the result is
      // true only when there is no such ancestor. Requires a peer to be set.
      GuiNode peer = getPeer();
      while ( (peer = (GuiNode)peer.getParent()) != null)
         if (peer.getNode() instanceof Slide) break;
      return peer == null;
   }

   public boolean breakOnSlide(Player player)
   {
      // All three conditions must hold for a pause: a labeled slide, with no enclosing slide,
      // while slide mode is selected.
      if (!isLabel()) return false;
      if (!isOuterSlide()) return false;
      
      UI ui = player.getSequencer().getUi();
      return ui.getSlideModeMni().isSelected();
   }
   
   // predicts whether a pause will follow this slide
   public boolean predictBreak(Player player)
   {
     // True only when the next sibling is a labeled Composite and leaf mode is selected.
     Node nextSibling = getNextSibling();
     if (nextSibling != null && nextSibling instanceof Composite && nextSibling.isLabel())
      if (player.getSequencer().getUi().getLeafModeMni().isSelected()) return true;
     return false;
   }

   void fade(Player player)
   {
      // Alpha is (fadedelay - t) / fadedelay; for example, with 1000 ms it falls 1.0, 0.94, ...
      // down to 0.04 at t = 960.
      float fadedelay = getPostDelay();
      for (int t = 0; t < fadedelay; t += 60)
     	{
            ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				(fadedelay - t) / fadedelay);
      		player.getDrawer().touchAll();
   		Task.sleep(60);
      	}
      // After one final repaint, ac is cleared so that later drawing is opaque again.
      repaint(player);
   	ac = null;
	}

   /** Finds the next/previous outer slide, regardless the descendance chain */
   public static class SlideVisitor extends Visitor
   {
      Slide slide;
      Composite prevSlide;

      /**
       * Returns the first outermost slide after current, or null if the traversal finds none.
       */
      public Slide getNextSlide(Node current)
      {
      	slide = null;
      	traverseAfter(current);
      	return slide;
      }

      public void visit(Node n) throws StopException
      {
       	if (n instanceof Slide) {
      		Slide slide = (Slide)n;
      		if (slide.isOuterSlide()) {
      			this.slide = slide;
      			stop();
      			}
      		}
      }

      /**
       * walkComposite records each top-level slide it meets and calls stop() on reaching current's
       * outer slide, so the result is the slide met just before it.
       */
      public Slide getPreviousSlide(Node current)
      {
      	// by now, don't know how to deal with nested slides. Let's work with top-level slides only.
      	slide = current.getOuterSlide();
      	prevSlide = null;
      	walkTree(current.getRoot());
      	return (Slide)prevSlide;
      }

      public void walkComposite(Composite n) throws Exception
      {
        // Slides are not descended into, so nested slides are never recorded as prevSlide.
        if (n instanceof Slide) {
        	if (n == slide) stop();
        	prevSlide = n;
       	} else
       		super.walkComposite(n);
      }
   }
}
