/*
 * Base for audio nodes, holding a sync time, a delay to the next node and a zoom factor; all three
 * are transient and are set through the transient-prefixed setters rather than saved.
 */
package welratec.operations;

/** Abstract base class for nodes with audio data */
public abstract class AudioNode extends NamedNode {
    
    protected transient int syncTime;
    protected transient int nextDelay;
    protected transient double zoom;

    public int getSyncTime() { return syncTime; }
    public void transientSyncTime(int syncTime) { this.syncTime = syncTime; }

    public int getNextDelay() { return nextDelay; }
    public void transientNextDelay(int nextDelay) {
        this.nextDelay = nextDelay;
    }
    
    public double getZoom() { return zoom; }
    public void transientZoom(double zoom) { this.zoom = zoom; }

    public String tag() { return "end audio"; }

}
