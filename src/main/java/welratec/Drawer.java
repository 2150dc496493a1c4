/*
 * Renders the operation tree held by the Sequencer onto a Swing panel and answers hit tests
 * against it. Callers mark dirty areas with touch or touchAll, then redraw repaints just the
 * bounds rectangle; paintComponent adds its clip to bounds, draws, and empties bounds again in its
 * finally block. While playing or adjusting, Draw4Player draws everything up to drawNode.
 * Otherwise the root is drawn, Draw4Ghosts previews the nodes after drawNode in white, and
 * Draw4Seek draws up to drawNode, at 40% opacity before the lead node when there is one.
 * HitVisitor replays the same walk to test a point against the nodes.
 */
package welratec;

import welratec.operations.Eraser;
import welratec.operations.Node;
import welratec.operations.RootNode;
import welratec.operations.SetColor;
import welratec.operations.SetStroke;
import welratec.operations.ShowImage;
import welratec.operations.Slide;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Drawer extends JPanel {

  public static final int CAPSTYLE = BasicStroke.CAP_ROUND;
  public static final int JOINSTYLE = BasicStroke.JOIN_ROUND;
  private static final long serialVersionUID = 1L;

  AudioManager playManager = null;
  Sequencer seq = null;
  Player player = null;
  /**
   * Counts paints while a player is attached; setPlayer resets it to zero.
   */
  int frames = 0;
  /**
   * Reset to zero at the start of every paint.
   */
  public int cnt;
  HitVisitor hitVisitor = new HitVisitor();



  Draw4Player draw4player =  new Draw4Player();
  Draw4Seek draw4seek = new Draw4Seek();
  Draw4Ghosts draw4ghosts = new Draw4Ghosts();

  /**
   * Last node shown; the drawing and hit walks end at or near it. paintComponent calls getRoot on
   * it without a null check, so it must be set before the first paint.
   */
  Node drawNode = null;

  /**
   * currStroke and currColor follow the state left by node drawing, while oldStroke and oldColor
   * hold what the combo boxes last showed. wideStroke is static, so it is already set when these
   * instance fields are initialized even though it is declared further down.
   */
  private BasicStroke currStroke = wideStroke, realStroke = wideStroke, oldStroke;
  Color currColor, oldColor;

  /**
   * 40% opacity for the marks and for nodes drawn before the lead node; acOpaque restores full
   * opacity.
   */
  static final AlphaComposite acMiddle=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
  static final AlphaComposite acOpaque=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
  /**
   * Dirty region in model units, which are device pixels when the zoom is 1. It counts as empty
   * while its width or height is not positive, as after boundsReset.
   */
  public Rectangle2D.Float bounds = new Rectangle2D.Float();

  Dimension area = new Dimension();

  boolean hasCursor=false;
  int cursorX, cursorY;
  /**
   * 23-pixel square centred on the cursor, covering the cross lines drawn 10 pixels each way plus
   * the 2-pixel round-capped stroke.
   */
  Rectangle2D.Float cursorBox = new Rectangle2D.Float();
  boolean pauseMark = false;
  boolean recMark = false;
  Font recMarkFont = new Font(null, Font.PLAIN, 40);

  public Drawer(Sequencer seq, AudioManager playManager) {
    super();
    this.seq = seq;
    this.playManager = playManager;
    setLayout(new BorderLayout());
    setBackground(Color.white);
    // clear() touches everything, so the first redraw repaints the whole panel.
    clear();
  }

  public final AudioManager getAudioManager() {
    return playManager;
  }

  public final Sequencer getSequencer() {
    return seq;
  }

  public final Player getPlayer() {
    return player;
  }

  /**
   * The area is recomputed because with a player the whiteboard size follows the viewport rather
   * than the root node.
   */
  public final void setPlayer(Player newPlayer) {
    player = newPlayer;
    frames = 0;

    computeArea();
  }


  public final void setDrawNode(Node node) {
    drawNode = node;
  }

  /**
   * touchAll marks the whole panel dirty, so the next redraw paints or removes the mark wherever
   * it sits.
   */
  public final void setPauseMark(boolean flag) {
    touchAll();
    pauseMark = flag;
  }

  public final void setRecMark(boolean flag) {
    touchAll();
    recMark = flag;
  }

  public final void setStroke(BasicStroke stroke) {
    currStroke = stroke;
  }
  public final BasicStroke getStroke() {
    return currStroke;
  }
  public final void setRealStroke(BasicStroke stroke) {
    realStroke = stroke;
  }
  public final BasicStroke getRealStroke() {
    return realStroke;
  }
  public final Color getColor() {
    return currColor;
  }
  public final void setColor(Color color) {
    currColor = color;
  }


  /**
   * With a player, area becomes the viewport size so getZoom can scale the root to fit it; with no
   * scroll pane the old area stays. Without a player, area takes the root node's size. The
   * whiteboard then gets area as its preferred size and is revalidated so layout and scroll bars
   * follow.
   */
  public void computeArea() {
    RootNode rootNode = seq.getRootNode();
    JPanel whiteboard = seq.getUi().getWhiteboard();
    JScrollPane scrollPane = seq.getUi().getScrollPane();
    int width = rootNode.getWidth();
    int height = rootNode.getHeight();
    if (player != null) {
      if (scrollPane != null) {
        Rectangle rect = scrollPane.getViewportBorderBounds();
        area.width = rect.width;
        area.height = rect.height;
      }
    }
    else {
      if (width != area.width || height != area.height) {
        area.width = width;
        area.height = height;
      }
    }
    whiteboard.setPreferredSize(area);
    whiteboard.revalidate();
  }

  /**
   * Without a player and outside a relator nothing is scaled. Otherwise the smaller ratio keeps
   * the root's aspect: an 800x300 panel over a 400x200 root gives min(2.0, 1.5) = 1.5.
   */
  public double getZoom() {
    if ((player == null) && !seq.isRelator()) return 1;

    RootNode rootNode = seq.getRootNode();
    double zoomX = (double)getWidth() / rootNode.getWidth();
    double zoomY = (double)getHeight() / rootNode.getHeight();
    return Math.min(zoomX, zoomY);
  }

  final static BasicStroke wideStroke = new BasicStroke(2.0f, CAPSTYLE, JOINSTYLE);

  public final boolean requires(Rectangle2D.Float box) {
    return bounds.intersects(box);
  }

  /**
   * An empty bounds is replaced rather than united, because Rectangle2D.add would keep the stale
   * corner: after boundsReset, adding box (100,100,10,10) would give (0,0,110,110) instead of
   * (100,100,10,10).
   */
  public void touch(Rectangle2D.Float box) {
    if (bounds.isEmpty()) bounds.setRect(box);
    else bounds.add(box);
  }

  /**
   * Same rule for a single point, which starts the region as a 1x1 square.
   */
  public void touch(float x, float y) {
    if (bounds.isEmpty()) bounds.setRect(x, y, 1, 1);
    else bounds.add(x, y);
  }

  /**
   * Stretches bounds to 2^30 units in every direction, far past any panel, so the next redraw
   * repaints everything.
   */
  public final void touchAll() {
    bounds.add(-1024.0*1024.0*1024.0, -1024.0*1024.0*1024.0);
    bounds.add(1024.0*1024.0*1024.0 - 1, 1024.0*1024.0*1024.0 - 1);
  }

  final static int bgVal = 220;
  public final static Color bg = new Color(bgVal, bgVal, bgVal);

  /**
   * Width and height of -1 make the rectangle empty, so the next touch starts a fresh region.
   */
  final void boundsReset() {
    bounds = new Rectangle2D.Float(0.0f, 0.0f, -1.0f, -1.0f);
  }

  /**
   * Fills the clip with the background grey and resets stroke and color to their defaults, so the
   * state left by the previous paint's walk does not carry over.
   */
  final void setGraphicsContext(Graphics2D g2d, Rectangle clip) {
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

    setColor(Color.black);
    setStroke(wideStroke);
    setRealStroke(wideStroke);

    g2d.setPaint(bg);
    g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
    g2d.setBackground(bg);
    g2d.setStroke(wideStroke);
    g2d.setPaint(Color.black);
  }

  public final void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D)g;

    AffineTransform saveAt = g2d.getTransform();

    Rectangle clip = g2d.getClipBounds();

    double zoom = getZoom();
    // The clip is in device pixels, and dividing by zoom turns it into model units before it joins
    // bounds: at zoom 2, clip x 200 becomes 100.
    double tx = clip.x / zoom, ty = clip.y / zoom, tw = clip.width / zoom, th = clip.height / zoom;
    bounds.add(tx, ty);
    bounds.add(tx + tw, ty + th);

    super.paintComponent(g);

    setGraphicsContext(g2d, clip);

    cnt = 0;
    try {
      if (player != null) {
        frames++;
      }

      // During playback or while adjusting, a single opaque pass draws the tree up to drawNode.
      if (seq.isPlaying() || seq.isAdjusting()) {
        g2d.setComposite(acOpaque);
        draw4player.setGraphics(g2d);
        draw4player.walkTree(drawNode.getRoot());
      }
      else {

        Node root = drawNode.getRoot();

        root.draw(g2d, this);


        // The ghost pass changes stroke and color and may leave the paint white. The resets below
        // therefore give the seek pass a known start.
        draw4ghosts.setGraphics(g2d);
        draw4ghosts.walkTree(root);


        // With a lead node, nodes before it are drawn at 40% opacity; Draw4Seek switches to opaque
        // when it reaches the lead node.
        Node leadNode = seq.getLeadNode();
        if (leadNode != null) {
          g2d.setComposite(acMiddle);
        }

        setStroke(wideStroke);
        setRealStroke(wideStroke);
        g2d.setStroke(wideStroke);

        setColor(Color.black);
        g2d.setPaint(Color.black);

        draw4seek.setLeadNode(leadNode);
        draw4seek.setGraphics(g2d);
        draw4seek.walkTree(root);

        // update stroke and color combo boxes, if necessary
        JComboBox colorComboBox = seq.getUi().getColorComboBox();
        if (colorComboBox != null) {
          // Compared by reference: the renderers are told only when the seek pass left a different
          // color or stroke object than last time.
          if (currColor != oldColor) {
            ((ColorBoxRenderer)colorComboBox.getRenderer()).updateSelection(currColor);
            oldColor = currColor;
          }
          if (currStroke != oldStroke) {
            JComboBox strokeComboBox = seq.getUi().getStrokeComboBox();
            ((StrokeBoxRenderer)strokeComboBox.getRenderer()).updateSelection(currStroke);
            oldStroke = currStroke;
          }
        }
      }

      // The cursor and marks are drawn in panel coordinates, so the transform left by node drawing
      // is undone first.
      g2d.setTransform(saveAt);


      drawCursor(g2d);
      // The pause mark wins when both flags are set.
      if (pauseMark) {
        g2d.setComposite(acMiddle);
        g2d.setPaint(Color.black);
        drawPauseMark(g2d);
      }
      else if (recMark) {
        g2d.setComposite(acMiddle);
        g2d.setPaint(Color.red);
        drawRecMark(g2d);
      }
    }
    finally {
      // Runs even if a walk throws, so the transform is restored and the just-painted region stops
      // counting as dirty.
      g2d.setTransform(saveAt);
      boundsReset();
    }
  }

  /**
   * Repaints only the dirty rectangle. x and y are truncated, while width and height are rounded
   * up, so a width of 10.2 becomes 11.
   */
  public final void redraw() {
    if(player == null && !seq.isRelator()) {
      int x = (int)bounds.x, y = (int)bounds.y;
      int width = (int)Math.ceil(bounds.width), height = (int)Math.ceil(bounds.height);
      repaint(x, y, width, height);
    }
    else {
      // While a player is attached, or in a relator, bounds are in model units, so they are scaled
      // to device pixels before repainting. Otherwise getZoom() is 1, so the bounds are used as
      // they are above.
      double zoom = getZoom();
      int x = (int)(bounds.x * zoom), y = (int)(bounds.y * zoom);
      int width = (int)Math.ceil(bounds.width * zoom), height = (int)Math.ceil(bounds.height * zoom);
      repaint(0, x, y, width, height);
    }
  }

  public final void clear() {
    currColor = Color.black;
    currStroke = wideStroke;
    touchAll();
  }


  public final void clearCursor() {
    // Touching the old box makes the repaint erase the cross.
    if (hasCursor) {
      hasCursor = false;
      touch(cursorBox);
      redraw();
    }
  }

  /**
   * The box at the old position is touched before moving, so the old cross gets painted over. A
   * repaint is requested only when the cursor appears or moves.
   */
  public final void setPenCursor(int x, int y) {

    boolean changed = false;
    if(hasCursor == false) {
      changed = true;
      hasCursor = true;
    }

    if (x != cursorX || y != cursorY) {
      changed = true;
      touch(cursorBox);
      cursorX = x;
      cursorY = y;
      cursorBox.setRect(cursorX-11, cursorY-11,23, 23);
    }

    if(changed) {
      redraw();
    }
  }


  final static Color fg = Color.black;
  final static Color red = Color.red;
  final static Color white = Color.white;
  final static AlphaComposite acGhostImg=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 35.0f/256);

  /**
   * The paint is whatever earlier drawing left, except that it switches to white when the current
   * color equals the background grey.
   */
  public final void drawCursor(Graphics2D g2d) {
    if (hasCursor) {
      g2d.setStroke(wideStroke);
      if (currColor.equals(bg)) {
        g2d.setPaint(white);
      }
      g2d.drawLine(cursorX-10, cursorY, cursorX+10, cursorY);
      g2d.drawLine(cursorX, cursorY-10, cursorX, cursorY+10);
    }
  }
  /**
   * Two bars, each 33 wide and 100 tall, sit 30 pixels in from the bottom-right of the scaled root
   * area. For an 800x600 root at zoom 1 they start at x 670 and x 737, with y 470.
   */
  public final void drawPauseMark(Graphics2D g2d) {
    RootNode rootNode = seq.getRootNode();
    double zoom = getZoom();
    int x = (int)(rootNode.getWidth() * zoom), y = (int)(rootNode.getHeight() * zoom);
    int size = 100, border = 30;
    g2d.fillRect(x - size - border, y - size - border, size/3, size);
    g2d.fillRect(x - size/3 - border, y - size - border, size/3, size);
  }

  public final void drawRecMark(Graphics2D g2d) {
    int xc = getWidth() /2, yc = getHeight() /2;
    g2d.setFont(recMarkFont);
    g2d.drawString("REC", xc - 50, yc - 10);
  }

  /**
   * Playback drawing visitor: draws each node in walk order and stops once drawNode has been
   * drawn.
   */
  class Draw4Player extends Visitor {
    Graphics2D g2d;
    boolean ghostMode;

    public void setGraphics(Graphics2D g2d) {
      this.g2d = g2d;
      ghostMode = false;
    }
    @Override
    public void walk(Node node) throws Exception {
      node.draw(g2d, Drawer.this);
      if (node == drawNode) { //cut the walk after having drawn drawNode
        stop();
      }
    }
    /**
     * Slides that do not hold drawNode are skipped. A composite is drawn before its children, with
     * stroke and color saved and restored around them so their state stays inside it. In ghost
     * mode the paint returns to white instead of the saved color.
     */
    public void walkComposite(welratec.operations.Composite comp) throws Exception {
      // only walk into slides that contain drawNode
      if (!(comp instanceof Slide) || (comp.isNodeDescendant(drawNode))) {
        walk(comp);
        BasicStroke oldStroke = getStroke();
        BasicStroke oldRealStroke = getRealStroke();
        Color oldColor = getColor();
        super.walkComposite(comp);
        postWalk(comp);
        setStroke(oldStroke);
        setRealStroke(oldRealStroke);
        g2d.setStroke(oldStroke);
        setColor(oldColor);
        g2d.setPaint(ghostMode ? Color.white : oldColor);
      }
    }
    /**
     * Hook run after a composite's children; empty here.
     */
    public void postWalk(welratec.operations.Composite comp) throws Exception {
    }
  }

  /**
   * Second pass up to drawNode that switches to full opacity at the lead node.
   */
  class Draw4Seek extends Draw4Player {
    Node leadNode;
    boolean found;

    public void setLeadNode(Node node) {
      leadNode = node;
      found = false;
    }
    public void walk(Node node) throws Exception {
      // Checked first, so the walk is told to stop at the first node visited after drawNode; the
      // root node itself is not drawn in this pass.
      if (found) {
        stop();
      }
      if (node == leadNode) {
        g2d.setComposite(acOpaque);
      }

      if (!(node instanceof RootNode)) {
        node.draw(g2d, Drawer.this);
      }

      if (node == drawNode) {
        found = true;
      }
    }
    // stop walking from the parent of drawNode
    public void postWalk(welratec.operations.Composite comp) throws Exception {
      if (found && seq.isExpanded(comp)) {
        stop();
      }
    }
  }

  /**
   * Previews the nodes after drawNode, up to the Sequencer's ghost node for it, in white.
   */
  class Draw4Ghosts extends Draw4Player {
    Node lastNode;

    public void walk(Node node) throws Exception {
      if (!ghostMode) {
        // Before drawNode, only stroke, eraser and color nodes are drawn, so the drawing state is
        // right when ghosting starts.
        if ((node instanceof SetStroke) || (node instanceof Eraser) || (node instanceof SetColor)) {
          node.draw(g2d, Drawer.this);
        }
        if (node == drawNode) {

          lastNode = seq.getGhostNode(node);
          // If the ghost node is drawNode itself, there is nothing after it to preview.
          if (lastNode == drawNode) {
            stop();
          }

          g2d.setComposite(acOpaque);
          ghostMode = true;
          // Reference comparison with the bg constant; when the color is the background grey, the
          // paint is left unchanged.
          if(getColor() != bg) {
            g2d.setPaint(Color.WHITE);
          }
        }
      }
      else {
        if (node instanceof ShowImage) {
          Composite oldAc = g2d.getComposite();
          // Images get 35/256 opacity, about 14%, instead of being whitened; the previous
          // composite is restored afterwards.
          g2d.setComposite(acGhostImg);
          node.draw(g2d, Drawer.this);
          g2d.setComposite(oldAc);
        }
        else {
          node.draw(g2d, Drawer.this);
          // Color nodes are overridden right after drawing so the ghosts stay white.
          if (node instanceof SetColor) {
            setColor(Color.white);
            g2d.setPaint(Color.white);
          }
        }
        if (node == lastNode) {
          stop();
        }
      }
    }
  }

  public Node getHitNode(int x, int y) {
    return hitVisitor.getHitNode(x, y);
  }

  public boolean isHit(int x, int y, HashSet<Node> selectedSet) {
    return hitVisitor.isHit(x, y, selectedSet);
  }

  /**
   * Hit-testing visitor: it replays stroke and eraser nodes and tests the other nodes against a
   * square around the point.
   */
  class HitVisitor extends Visitor {
    boolean hit;
    Node lastNode;
    Graphics2D g2d;
    Rectangle rect = new Rectangle();
    int x, y;
    HashSet<Node> selectedSet;
    /**
     * Stroke in effect when each node was hit; refine reapplies it so the narrower tests use the
     * same stroke.
     */
    HashMap<Node, BasicStroke> strokeMap = new HashMap<Node, BasicStroke>();
    ArrayList<Node> hitSet = new ArrayList<Node>(), refinedHitSet = new ArrayList<Node>();

    /**
     * The walk ends at the node being played, or otherwise at the ghost node of drawNode. Every
     * node hitting the 20x20 square around the point is collected, and with no hits null is
     * returned.
     */
    public Node getHitNode(int x, int y) {
      this.x = x;
      this.y = y;
      hit = false;
      if (seq.isPlaying()) {
        lastNode = seq.current();
      }
      else {
        lastNode = seq.getGhostNode(drawNode);
      }
      final int DELTA = 20;
      rect = new Rectangle(x - DELTA/2, y - DELTA/2, DELTA, DELTA);
      // Temporary graphics context from the panel, disposed on both return paths.
      g2d = (Graphics2D)getGraphics();
      strokeMap.clear();
      walkTree(drawNode.getRoot());

      // register multiple hits
      if (hitSet.size() == 0) { g2d.dispose(); return null; }

      refine(hitSet, refinedHitSet, DELTA, 1);
      g2d.dispose();
      // If refining left nothing, hitSet holds the last multi-hit list refine narrowed it to, and
      // that list's first node is taken.
      Node found = (refinedHitSet.size() == 0)? hitSet.get(0) : refinedHitSet.get(0);

      hitSet.clear(); refinedHitSet.clear(); strokeMap.clear();
      return found;
    }

    /* refine the hitSet into dest, in a binary search */
    // dichotomical search to find the minimal delta that hits correctly
    // then resumes a zone of considerable delta
    public void refine(ArrayList<Node> src, ArrayList<Node> dest, int maxDelta, int minDelta) {
      // Bisects the square size. With 20 and 1 the first test uses 10: no hit moves on to (20,11),
      // several hits keep only those and try (10,1), and exactly one hit ends with it in dest.
      // When the pivot equals maxDelta the range is used up and dest stays empty.
      int pivotDelta = (maxDelta + minDelta)/2;
      dest.clear();
      if (pivotDelta == maxDelta) { // then search is over
        return;
      }

      rect.setBounds(x - pivotDelta/2, y - pivotDelta/2, pivotDelta, pivotDelta);
      for (Node node: src) {
        g2d.setStroke(strokeMap.get(node));
        if (node.hit(g2d, rect)) {
          dest.add(node);
        }
      }

      if (dest.size() == 0) {
        refine(src, dest, maxDelta, pivotDelta+1);
      }
      else if (dest.size() > 1) {
        // src is overwritten with the survivors, so the caller's list shrinks as well.
        src.clear();
        for(Node node: dest) {
          src.add(node);
        }
        dest.clear();
        refine(src, dest, pivotDelta, minDelta);
      }
    }

    /**
     * Tests only nodes that are in selectedSet or have an ancestor in it, up to drawNode, and
     * returns on the first hit. selectedSet is reset to null afterwards because getHitNode
     * collects hits only when it is null.
     */
    public boolean isHit(int x, int y, HashSet<Node> selectedSet) {
      this.x = x;
      this.y = y;
      this.selectedSet = selectedSet;
      hit = false;
      lastNode = drawNode;

      final int DELTA = 20;
      rect = new Rectangle(x - DELTA/2, y - DELTA/2, DELTA, DELTA);

      g2d = (Graphics2D)getGraphics();

      walkTree(drawNode.getRoot());
      g2d.dispose();

      this.selectedSet = null;
      return hit;
    }
    boolean isSelected(Node node) {
      // Walks up the parent chain; a node counts as selected when it or any ancestor is in the
      // set.
      for (;;) {
        if (selectedSet.contains(node)) return true;
        node = node.getParent();
        if (node == null) return false;
      }
    }

    public void walk(Node node) throws Exception {
      if ((node instanceof SetStroke) || (node instanceof Eraser)) {
        node.draw(g2d, Drawer.this);
      }
      else {

        if (selectedSet != null) {
          if (isSelected(node)) {
            if (node.hit(g2d, rect)) {
              hit = true;
              stop();
            }
          }
        }
        // for multi-selection, test for all nodes and register them to the hitSet
        else if (node.hit(g2d, rect)) {
          hitSet.add(node); // duplicates are accepted
          strokeMap.put(node, getStroke());
        }
      }
      // Ends the walk at lastNode, so nothing after it can be hit.
      if (node == lastNode) {
        stop();
      }
    }
    public void walkComposite(welratec.operations.Composite comp) throws Exception {
      // Slides without drawNode are skipped entirely. Strokes are restored after the children, so
      // a stroke set inside a composite does not reach the nodes after it.
      if ((comp instanceof Slide) && !comp.isNodeDescendant(drawNode)) {
        return;
      }
      BasicStroke oldStroke = getStroke();
      BasicStroke oldRealStroke = getRealStroke();
      super.walkComposite(comp);
      setStroke(oldStroke);
      setRealStroke(oldRealStroke);
    }
  }

  /**
   * Prints the panel, configuration and display sizes; getLocationOnScreen throws if the panel is
   * not showing.
   */
  void debugWindow() {
    System.out.println("Window: "+getBounds());

    GraphicsConfiguration conf = getGraphicsConfiguration();
    System.out.println("GraphicsConfiguration: "+conf.getBounds());

    GraphicsDevice dev = conf.getDevice();
    DisplayMode mode = dev.getDisplayMode();
    int w = mode.getWidth();
    int h = mode.getHeight();
    System.out.println("Device size= "+w+"x"+h);

    System.out.println("panel location: "+getLocationOnScreen());

  }

}
