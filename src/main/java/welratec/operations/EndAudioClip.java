package welratec.operations;

import welratec.AudioManager;
import welratec.Drawer;
import welratec.Player;
import welratec.Scheduler;
import welratec.Task;

/** An end audio clip */
public class EndAudioClip extends AudioSync {

    public EndAudioClip() { }

    /** Execute this node by setting the AudioClip to null.
     */
    @Override
    public void exec(Drawer drawer) {
        // Only clears the pending clip, so audio set earlier does not carry past the end.
        AudioManager manager = drawer.getAudioManager();
        manager.setAudioClip(null);
    }

    /** End the audio segment */
    @Override
    public void play(Player player) {
        select(player);
        AudioManager manager = player.getAudioManager();
	manager.waitClip(this, player);
        manager.setAudioClip(null);
        // Leaving an audio segment resets the zoom to the scheduler default.
        Task.setZoom(Scheduler.getScheduler().getDefaultZoom());
    }
 
    /** return the fixed name */
    @Override
    public String toString() { return "audio end"; }

    /** Return a deep copy of the node */
    @Override
    public Node copyNode() { return new EndAudioClip(); }

}
