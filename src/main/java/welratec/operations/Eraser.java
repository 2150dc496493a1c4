package welratec.operations;

import welratec.Drawer;
import welratec.StrokeBoxRenderer;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

/** An eraser marker that marks the node from which to start erasing */
public class Eraser extends Node {

    /**
     * Shared stroke instance taken from the renderer's stroke table.
     */
    public static final BasicStroke eraserStroke = StrokeBoxRenderer.strokes[4];

    /** return the fixed name */
    @Override
    public String toString() { return "eraser"; }


  /** execute the node */
    @Override
    public void exec(Drawer drawer) {
        // Erasing means drawing in the background color with a wide stroke.
        drawer.setColor(Drawer.bg);
        drawer.setStroke(eraserStroke);
        drawer.setDrawNode(this);
    }


  /** Set the background color and the eraser stroke on the drawer and the graphics;
      <br>implement for the Render interface method of Node */
    @Override
    public void draw(Graphics2D g2d, Drawer drawer) {
        // set the color before the stroke; strokes are rendered with the color
        drawer.setColor(Drawer.bg);
        g2d.setPaint(Drawer.bg);
        drawer.setStroke(eraserStroke);
        g2d.setStroke(eraserStroke);
    }


  /** Return a deep copy of the node */
    @Override
    public Node copyNode() {
        return new Eraser();
    }

}
