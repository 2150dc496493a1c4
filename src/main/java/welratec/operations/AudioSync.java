/*
 * Marks a point in coalesced audio where playback waits for the audio to reach it and then
 * continues. coalesceCompress creates these from a node's sync time, and the label shows the delay
 * in whole seconds.
 */
package welratec.operations;

import welratec.AudioManager;
import welratec.Player;

/** An audio synchronization point */
public class AudioSync extends AudioNode {

    int syncDelay;
    transient String name;
    
    public AudioSync() { }

    public AudioSync(int syncDelay) {
        this.syncDelay = syncDelay;
    }

    public int getSyncDelay() { return syncDelay; }
    /**
     * Clears the cached label so toString rebuilds it with the new delay.
     */
    public void setSyncDelay(int syncDelay) { this.syncDelay = syncDelay; name = null; }

    public String tag() { return "sync"; }

    @Override
    public void play(Player player) {
        select(player);
        System.out.println("Audio sync at " + getSyncTime());
        AudioManager manager = player.getAudioManager();
        manager.waitClip(this, player);
        manager.playCoalesced(this);
    }
 
    @Override
    public String toString() {
        if (name == null) {
            // Rounds milliseconds to the nearest second: 1499 gives 1, 1500 gives 2.
            name = "audio sync at " + ((syncDelay + 500) / 1000) + " seconds";
        }
        return name;
    }

    /** Return a deep copy of the node */
    @Override
    public Node copyNode() {
        return new AudioSync(syncDelay);
    }

}
