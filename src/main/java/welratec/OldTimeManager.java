/*
 * Sums the playing time from the root up to a target node. getRealTime resets the totals and walks
 * the tree; each node adds its delay and each non-root composite its post-delay, both scaled by
 * Scheduler.DEFAULT_ZOOM. From an AudioClip the clip's time is added once instead, and delays are
 * ignored until an EndAudioClip.
 */
package welratec;

import welratec.operations.AudioClip;
import welratec.operations.Composite;
import welratec.operations.EndAudioClip;
import welratec.operations.Node;
import welratec.operations.RootNode;

// Computes the playing time from the root up to a given node

public class OldTimeManager extends Visitor {
  int totalTime;
  Sequencer seq;
  boolean playingAudio;
  Node target;

  public OldTimeManager(Sequencer seq) {
    this.seq = seq;
  }

  public void visit(Node node) throws Exception {
    if (node == target) {
      stop();
    }
    if (node instanceof AudioClip) {
      totalTime += ((AudioClip)node).getTime();
      playingAudio = true;
    }
    else if (playingAudio) {
      if (node instanceof EndAudioClip) {
        playingAudio = false;
      }
    }
    else {
      totalTime += node.getDelay() * Scheduler.DEFAULT_ZOOM;
    }
  }
  @Override
  public void postVisit(Composite comp) throws Visitor.StopException {
    if (!playingAudio && !(comp instanceof RootNode)) {
      totalTime += comp.getPostDelay() * Scheduler.DEFAULT_ZOOM;
    }
  }

  public int getRealTime(Node node) {
    target = node;
    totalTime = 0;
    playingAudio = false;
    traverseFrom(seq.getRootNode());
    return totalTime;
  }
  public static String formatRealTime(int time) {
    // time in ms
    int secs = time / 1000;
    // For 125000 ms: secs 125, mins 2, secs 5, giving "02:05"; 100 minutes or more print three
    // digits.
    int mins = secs / 60;
    secs -= 60 * mins;
    return twoDigits(mins) + ":" + twoDigits(secs);
  }
  public static String twoDigits(int t) {
    return t < 10 ? "0"+t : ""+t;
  }
}
