/*
 * A drawing node that sets the drawer's colour and also restores the drawer's "real" stroke, so a
 * colour change does not keep a temporary stroke. When the node is given a name,
 * ColorBoxRenderer.getColor looks up a colour for that name. A colour found this way replaces the
 * current colour; if none is found, the current colour is kept.
 */
package welratec.operations;

import welratec.ColorBoxRenderer;
import welratec.Drawer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class SetColor extends NamedNode
{
   static final String tag = "color";

   Color color = null;

   public String tag() { return tag; }
   public SetColor() {};

   public SetColor(String label, Color color)
   {
   	this.color = color;
   	setName(label);
  }

   public final Color getColor() { return color; }

   public final void setColor(Color color) {}

   /**
    * The constructor assigns color before calling this, so a name with no matching colour falls
    * back to the colour it was given.
    */
   public void setName(String name)
   {
   	super.setName(name);
    Color theColor = ColorBoxRenderer.getColor(this.name);
    color = theColor == null ? color : theColor;
   }

   public void exec(Drawer drawer)
   {
      // The stroke is reset to getRealStroke, the value that SetStroke stores with setRealStroke.
      drawer.setColor(color);
      drawer.setStroke(drawer.getRealStroke());
     	drawer.setDrawNode(this);
   }

   public void draw(Graphics2D g2d, Drawer drawer)
   {
      drawer.setColor(color);
      g2d.setPaint(color);
      BasicStroke s = drawer.getRealStroke();
	  	drawer.setStroke(s);
	  	g2d.setStroke(s);
   }
   
   public Node copyNode() {
   	// The copy goes through the constructor and therefore through setName again, so the name
   	// lookup is repeated.
   	return new SetColor(name, color);
   	}
}
