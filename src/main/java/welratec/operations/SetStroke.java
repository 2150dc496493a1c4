/*
 * A drawing node that sets the line width for whatever is drawn after it. Only width is
 * persistent. The BasicStroke and the display name are transient and are built lazily from width
 * on first use. exec and draw set both the drawer's current stroke and its "real" stroke, which
 * SetColor later restores.
 */
package welratec.operations;

import welratec.Drawer;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

public class SetStroke extends Node {

   /**
    * Line width in pixels; the stroke is built from this value with round caps and joins.
    */
   int width;
   transient BasicStroke stroke;
   transient String name;

   public SetStroke() {}

   public SetStroke(int width)
   {
     this.width = width;
   }
   
   public SetStroke(SetStroke node) { this.width = node.width; }

   public final int getWidth() { return width; }
   
   public final void setWidth(int width) { this.width = width; }

   public final BasicStroke getStroke()
   {
      // The stroke is built once from the width at the time of the first call; later calls return
      // the cached instance.
      if (stroke == null) stroke = new BasicStroke((float)width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
      return stroke;
   }
   
   protected void updateName() {}

   public String toString()
   {
      // Cached on first use in the same way, for example "stroke 3".
      if (name == null) name = "stroke " + width;
      return name;
   }

   public void exec(Drawer drawer)
   {
      BasicStroke s = getStroke();
      drawer.setStroke(s);
      // Also recorded as the real stroke, so a following SetColor restores this width.
      drawer.setRealStroke(s);
      drawer.setDrawNode(this);
   }

   public void draw(Graphics2D g2d, Drawer drawer)
   {
      BasicStroke s = getStroke();
      drawer.setStroke(s);
      drawer.setRealStroke(s);
      g2d.setStroke(s);
   }
   
   public Node copyNode() { return new SetStroke(this); }
}
