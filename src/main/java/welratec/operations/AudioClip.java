/*
 * Holds one recorded voice clip as a byte array that is either a whole WAV file or, after
 * compression, an Ogg Vorbis stream, together with its decoded byte length, stored byte length and
 * duration. exec and play hand the clip to the AudioManager, and getAudioStream turns the stored
 * bytes back into playable audio. Saving writes the bytes as their own zip entry after the node's
 * other data, and opening reads exactly dataSize bytes back, so the fields must agree with the
 * stored bytes. compress and coalesceCompress run the external oggenc2 encoder on temporary files
 * and check its output by decoding it before they replace the data.
 */
package welratec.operations;

import welratec.AudioManager;
import welratec.CaptureManager;
import welratec.Drawer;
import welratec.JOrbisDecoder;
import welratec.Player;
import welratec.Visitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** A voice audio clip recorded during the lesson */
public class AudioClip extends AudioNode {

    /**
     * Used as the tag and as the default name; toString treats a name equal to it as no name at
     * all.
     */
    static private final String TAG = "audio";
    /**
     * Label text for a clip that has no audio data yet.
     */
    static private final String RECORD = "REC!";
    /**
     * Caps how many name characters toString scans; a longer name is cut and gets " ..." appended.
     */
    static private final int MAXLEN = 100;
    
    /**
     * One decoder shared by every clip, used both for playback and for checking the encoder's
     * output.
     */
    public static JOrbisDecoder decoder = new JOrbisDecoder();


    /** Length of uncompressed audio data in bytes */
    int size;
    /** Length of the stored audio data in bytes */
    int dataSize;
    /** Time duration in milliseconds */
    int time;
    /** Stores compression state.
     *  Set to false after creation because raw audio data from microphone 
     *  is never compressed 
     */
    boolean compressed = false;
    /**
     * Not saved; coalesceCompress stops turning following nodes into sync nodes at the first clip
     * whose flag is false.
     */
    transient boolean coalesced = false;

    /**
     * Not serialized with the other fields; postSave writes it as a separate zip entry and
     * postOpen reads it back.
     */
    transient byte[] audioData;
    
    /**
     * Running sums that postOpen adds to for every clip it reads, until resetTotal clears them.
     */
    static int total;
    static int totalTime;

    public AudioClip() { }
    
    /**
     * A clip with a zero-length array rather than null, so code that reads audioData.length works
     * and toString shows the record label.
     */
    public static AudioClip empty() {
        AudioClip clip = new AudioClip();
        clip.dataSize = 0;
        clip.size = 0;
        clip.time = 0;
        clip.compressed = false;
        clip.audioData = new byte[0];
        return clip;
    }
    

    /**
     * Wraps size bytes of raw samples from the stream in a WAV header in memory. The length is
     * given in samples, e.g. 32000 bytes of 16-bit audio is 16000. On an IOException the trace is
     * printed and audioData holds whatever was written before the failure.
     */
    public AudioClip(AudioFormat audioFormat, InputStream in, int size) { 
        this.size = size;
        time = size2time(audioFormat, size);
        AudioInputStream audioIn = new AudioInputStream(in, audioFormat, 
                size / (audioFormat.getSampleSizeInBits() / 8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            AudioSystem.write(audioIn, AudioFileFormat.Type.WAVE, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioData = out.toByteArray();
        dataSize = audioData.length;
    }
    
    
    /** Copy constructor; the audio data is shared with the original */
    public AudioClip(AudioClip clip) {
        setName(clip.getName());
        compressed = clip.compressed;
        audioData = clip.audioData;
        size = clip.size;
        dataSize = clip.dataSize;
        time = clip.time;
    }
    
    public final byte[] getAudioData() { return audioData; }

    public final int getSize() { return size; }
    public final void setSize(int size) { this.size = size; }
    public final int getDataSize() { return dataSize; }
    public final void setDataSize(int dataSize) { this.dataSize = dataSize; }
    public final int getTime() { return time; }
    public final void setTime(int time) { this.time = time; }

    public final boolean getCompressed() { return compressed; }
    public final void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
    
    public final boolean getCoalesced() { return coalesced; }
    public final void transientCoalesced(boolean coalesced) {
        this.coalesced = coalesced;
    }


    public String tag() { return TAG; }


    /** implement Node by returning true (undoable) */
    @Override
    public boolean isEditable() { return true; }


    /** convert a delta time in milliseconds to a delta size in bytes */
    public static int time2size (AudioFormat audioFormat, int dt) {
        // Rounds to the nearest byte and then trims to a whole sample: at 22050 Hz, 16-bit, 6 ms
        // gives 264.6, which rounds to 265 and is trimmed to 264.
        int bytesXsample = audioFormat.getSampleSizeInBits() / 8;
        int size = (int)(
            dt * bytesXsample * audioFormat.getSampleRate() / 1000.0F + 0.5);
        size = (size / bytesXsample) * bytesXsample;  // guarding against roundoff error
        return size;
    }
	
    /** convert a delta size in bytes to a delta time in milliseconds */
    public static int size2time (AudioFormat audioFormat, int size) {
        int bytesXsample = audioFormat.getSampleSizeInBits() / 8;
        // Truncates toward zero; the long constant keeps 1000 * size from overflowing int. 16000
        // bytes of 16-bit audio at 8000 Hz gives 1000 ms.
        int time = (int)(1000L * size /
            audioFormat.getSampleRate() /
            bytesXsample);
        return time;
    }
    
	/** compute a hash value from 8 bytes of the array starting at from */
	public long computeHash(byte[] audioData, int from) {
		// Shifts in eight bytes with the first byte ending up highest; each byte is added as a
		// signed value. The caller must ensure from + 8 does not exceed the array length.
		long res = 0L;
		for (int i=0; i<8; ++i) {
			res = (res << 8) + audioData[from++];
		}
		return res;
	}
	

    /** Execute by setting the AudioClip, which can be played 
     *  asynchronously later in the Player.
     */
    @Override
    public void exec(Drawer drawer) {
        // Registers this clip with the manager after the base class has run, so later playback
        // uses it.
        super.exec(drawer);
        AudioManager manager = drawer.getAudioManager();
        manager.setAudioClip(this);
    }
    
    /** If the AudioClip was not coalesced, then start playing it now.
     *  Otherwise, wait for it and play it as part of the coalesced audio.
     */
    @Override
    public void play(Player player) {
        select(player);
        AudioManager manager = player.getAudioManager();
        // A coalesced clip is already part of the combined audio, so playback waits for it and
        // continues that stream; otherwise playback waits on the player and then starts this clip
        // on its own.
        if (manager.wasCoalesced(this)) {
            System.out.println("coalesced " + toString());
            manager.waitClip(this, player);
            manager.playCoalesced(this);
        } else {
            System.out.println("starting " + toString());
            manager.waitPlaying(player);
            manager.setAudioClip(this);
            manager.startPlay(this);
        }
    }

    /** Return the name or the time duration
     */
    @Override
    public String toString() {
        // The label is computed once and cached in treeName. For example the name "hi  there" on a
        // clip with data becomes "audio: hi there", because each run of spaces, tabs or newlines
        // collapses to one space.
        if (treeName == null) {
            if (name == null || name.equals("") || name.equals(TAG)) {
                if (audioData == null || audioData.length == 0 ) {
                    treeName = RECORD;
                } else {
                    treeName = "audio clip of " + getTime() + " milliseconds";
                }
            } else {
                StringBuffer buf = new StringBuffer();
                if (audioData == null || audioData.length == 0 ) {
                    buf.append(RECORD);
                    buf.append(' ');
                } else {
                    buf.append(TAG);
                    buf.append(": ");
                }
                int i = 0;
grabchar:
                while (i < name.length() && i < MAXLEN) {
                    char c = name.charAt(i);
                    switch (c) {
                      case ' ':
                      case '\t':
                      case '\n':
                        // compress whitespace
                        buf.append(' ');
                        ++i;
                        while (i < MAXLEN && i < name.length()) {
                            c = name.charAt(i);
                            switch (c) {
                              case ' ':
                              case '\t':
                              case '\n': break;
                              // A non-blank character ends the run; the outer loop resumes at it
                              // without advancing i, so that character is appended there.
                              default: continue grabchar;
                            }
                            ++i;
                        }
                        break;

                      default:
                        buf.append(c);
                        ++i;
                        break;
                    }
                }
                // Only reached with text left when the MAXLEN cap stopped the scan; a name that
                // ends in blanks scans to its end and gets no suffix.
                if (i < name.length()) buf.append(" ...");
                treeName = buf.toString();
            }
        }
        return treeName;
    }

    /** Return a shallow copy of the node (sharing the audio data) */
    @Override
    public Node copyNode() {
        // compress and postOpen assign a new array instead of filling the shared one, so the copy
        // keeps the data it was made with.
        return new AudioClip(this);
    }

    public static void resetTotal() {
        total = 0;
        totalTime = 0;
    }
    public static int getTotal() { return total; }
    public static int getTotalTime() { return totalTime; }

    public InputStream getAudioStream() throws IOException, UnsupportedAudioFileException {
        // The compressed branch returns the decoder's bytes as a plain stream, while the WAV
        // branch parses the header into an AudioInputStream and throws
        // UnsupportedAudioFileException if the bytes are not recognised.
        if (compressed) {
            System.out.println("decompressing " + audioData.length + " bytes");
            byte[] decompressed = decoder.decode(audioData);
            System.out.println("---> giving " + decompressed.length + " bytes");
            return new ByteArrayInputStream(decompressed);
        } else {
            return javax.sound.sampled.AudioSystem.getAudioInputStream(
                new ByteArrayInputStream(audioData));
        }
    }
        
  /** write the audio data to the zip file stream;
   *  closes the entry but needs to be called after the rest of the data
   *  has been written to the zip file stream
   *  <br>implement for the PostSave interface method of Node
   */
    @Override
    public void postSave(Visitor visArg) throws Exception {
        // The entry is named from the visitor's serial number plus .ogg or .wav. A STORED entry
        // needs its size and CRC set before putNextEntry, or ZipOutputStream rejects it.
        RootNode.PostSave vis = (RootNode.PostSave)visArg;
        ZipOutputStream zipStream = vis.getZipStream();
        String ext = compressed ? ".ogg" : ".wav"; 
        if (compressed) zipStream.setLevel(ZipOutputStream.STORED);
        ZipEntry entry = new ZipEntry(vis.getSerial() + ext);
        if (compressed) {
            entry.setMethod(ZipEntry.STORED);
            CRC32 crc = new CRC32();
            crc.update(audioData);
            entry.setSize(audioData.length);
            entry.setCrc(crc.getValue());
        }
        zipStream.putNextEntry(entry);
        // Only WAV clips get a length mark; postOpen checks the same mark only for uncompressed
        // clips, so the two sides must stay paired.
        if (!compressed) vis.writeMark(audioData.length);
        zipStream.write(audioData, 0, audioData.length);
        System.out.println("wrote " + audioData.length + " bytes in " + entry.getName());
        zipStream.closeEntry();
    }
  /** read the audio data from a zip file stream
   *  so the reader can write to individual audio clips;
   *  closes the entry
   *  <br>implement for the PostOpen interface method of Node
   */
    @Override
    public void postOpen(Visitor visArg) throws IOException {
        // Entries are read in the order postSave wrote them, and dataSize comes from the saved
        // fields, so it must equal the entry's length.
        RootNode.PostOpen vis = (RootNode.PostOpen)visArg;
        ZipInputStream zipStream = vis.getZipStream();
        ZipEntry entry = zipStream.getNextEntry();
        assert entry != null;
        if (!compressed) vis.checkMark(dataSize);
        audioData = new byte[dataSize];
        int rc;
        int cnt = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until the
        // array is full. A premature end of the entry (-1) raises EOFException.
        do {
            rc = zipStream.read(audioData, cnt, audioData.length - cnt);
            assert rc > 0;
            if (rc < 0) throw new EOFException(entry.getName() + " is shorter than " + dataSize + " bytes");
            cnt += rc;
        } while (cnt < audioData.length);
        System.out.println("read audio clip of " + cnt + " bytes ");
        total += cnt;
        totalTime += time;
        zipStream.closeEntry();
    }
    
    /**
     * Only an uncompressed clip with nonzero size is encoded. On any failure compressor.success is
     * set to false and the clip keeps its WAV data. The temporary files are always removed.
     */
    public void compress(Visitor.Compressor compressor) {




if (!compressed && size != 0) {
    AudioFormat audioFormat = CaptureManager.getAudioFormat();
    File wavFile = null;
    File oggFile = null;
    try {




	wavFile = File.createTempFile("clip", ".wav");
	oggFile = File.createTempFile("clip", ".ogg");


	// The stored bytes are already a whole WAV file, header and samples.
	BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(wavFile));	
	out.write(audioData);
	out.close();

	// Runs oggenc2 at quality 1, writing the Ogg file over the empty temp file; the program must
	// be on the path, and its exit value is not checked here.
	String[] cmdArray = new String[6];
	cmdArray[0] = "oggenc2";
	cmdArray[1] = "-q";
	cmdArray[2] = "1";
	cmdArray[3] = "-o";
	cmdArray[4] = oggFile.getAbsolutePath();
	cmdArray[5] = wavFile.getAbsolutePath();

	System.out.print(cmdArray[0]);
	for (int i=1; i<cmdArray.length; ++i) {
	    System.out.print(" " + cmdArray[i]);
	}
	System.out.println();
        exec(cmdArray);


	if (!oggFile.exists()) {
	    System.out.println("File " + oggFile.getAbsolutePath()
                        + " was not written properly");
            compressor.success = false;
	    return;
	}

	// The Ogg file is read fully into a new array before the clip is changed.
	int dataSize = (int)oggFile.length();
	byte[] newAudioData = new byte[dataSize];

	BufferedInputStream in = new BufferedInputStream(new FileInputStream(oggFile));
	int rc = AudioManager.audioRead(in, newAudioData, dataSize);
	assert rc == dataSize;
	in.close();

	// Decoding checks the encoder's output; a null result leaves the clip unchanged.
	byte[] decodedAudioData = decoder.decode(newAudioData);
	if (decodedAudioData == null) {
            compressor.success = false;
            return;
        }
	int size = decodedAudioData.length;
	// Compares the decoded length with the stored WAV bytes, header included. Each mismatch adds 1
	// to diffCnt and the absolute difference to diffSum, e.g. 50044 against 50000 adds 44.
	if (audioData.length != size) {
            compressor.diffCnt++;
            compressor.diffSum += (
                audioData.length > size ?
                audioData.length - size : size - audioData.length );
	} else {
	    System.out.println("uncompressed size matches original size: " + size);
	}        
        
	// All five fields switch together; size becomes the decoded length, and time is derived from
	// it.
	this.dataSize = dataSize;
	this.audioData = newAudioData;
        this.size = size;
        this.time = size2time(audioFormat, size);
        this.compressed = true;

    } catch (IOException e) {
        e.printStackTrace();
        compressor.success = false;
    } finally {
	if (wavFile != null) wavFile.delete();
	if (oggFile != null) oggFile.delete();
    }
}
}

    /**
     * Returns at once if the clip is already compressed. Otherwise the coalescer gathers this clip
     * and the clips coalesced after it into the compressor's shared set, which is cleared first.
     * The joined raw samples are written as a WAV file, encoded and checked by decoding. Then the
     * nodes that follow in the tree are replaced by sync nodes.
     */
    public void coalesceCompress(Visitor.Compressor compressor) {
        if (compressed) return;
        AudioFormat audioFormat = CaptureManager.getAudioFormat();
        AudioManager.Coalescer coalescer = compressor.getCoalescer();
        Set<AudioClip> coalesceClips = compressor.getCoalesceClips();
        coalesceClips.clear();
        coalescer.coalesce(this, this, coalesceClips, false);
        byte[] coalescedAudioData;
        File wavFile = null;
        File oggFile = null;
        try {
            wavFile = File.createTempFile("clip", ".wav");
            oggFile = File.createTempFile("clip", ".ogg");
            coalescedAudioData = coalescer.getAudioData();
            // Same sample count as in the recording constructor, taken from the joined raw bytes.
            AudioInputStream audioIn = new AudioInputStream(
                new ByteArrayInputStream(coalescedAudioData), audioFormat, 
            	    coalescedAudioData.length / (audioFormat.getSampleSizeInBits() / 8));
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(wavFile));	
            AudioSystem.write(audioIn, AudioFileFormat.Type.WAVE, out);
            out.close();
            String[] cmdArray = new String[6];
            cmdArray[0] = "oggenc2";
            cmdArray[1] = "-q";
            cmdArray[2] = "1";
            cmdArray[3] = "-o";
            cmdArray[4] = oggFile.getAbsolutePath();
            cmdArray[5] = wavFile.getAbsolutePath();
            System.out.print(cmdArray[0]);
            for (int i=1; i<cmdArray.length; ++i) {
                System.out.print(" " + cmdArray[i]);
            }
            System.out.println();
            exec(cmdArray);
            if (!oggFile.exists()) {
                System.out.println("File " + oggFile.getAbsolutePath()
                    + " was not written properly");
            } else {
                int dataSize = (int)oggFile.length();
                byte[] newAudioData = new byte[dataSize];
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(oggFile));
                int rc = AudioManager.audioRead(in, newAudioData, dataSize);
                assert rc == dataSize;
                in.close();
                byte[] decodedAudioData = decoder.decode(newAudioData);
                // If decoding fails, the clip keeps its raw audio and stays uncompressed.
                if (decodedAudioData == null) {
		    System.out.println("WARNING: Couldn't read compressed audio stream properly");
                    compressor.success = false;
                    return;
                }
                int size = decodedAudioData.length;
                if (coalescedAudioData.length != size) {
		    System.out.println("WARNING: uncompressed size doesn't match original size!");
                    // A length mismatch marks the run as failed, but the compressed data below is
                    // still kept.
                    compressor.success = false;
                } else {
	            System.out.println("uncompressed size matches original size: " + size);
                }
            
                this.dataSize = dataSize;
                this.audioData = newAudioData;
                this.size = size;
                // Duration comes from the coalescer's raw byte length, not from the decoded
                // length.
                this.time = size2time(audioFormat, coalescer.getAudioData().length);
                this.compressed = true;
            }

            // replace the peers' user objects of the following coalesced audio nodes by sync nodes
            boolean success = AudioManager.finder.findAudioNode(this);
            Node curr = AudioManager.finder.getNextNode();
            while (curr != null && success) {
                AudioNode currAudioNode = (AudioNode)curr;
                // Stops at a clip that was not coalesced, or at an end clip whose sync time equals
                // the coalesced audio's time.
                if ((currAudioNode instanceof AudioClip && !((AudioClip)currAudioNode).getCoalesced())
                        || (currAudioNode instanceof EndAudioClip
			    && currAudioNode.getSyncTime() == coalescer.getAudioTime()) ) break;
                int syncTime = currAudioNode.getSyncTime();
                
                AudioSync sync = new AudioSync(syncTime);
                GuiNode clipPeer = curr.getPeer();
                // The sync node takes over the clip's tree peer, so it sits at the same position
                // in the tree.
                sync.peer = clipPeer;
                clipPeer.setUserObject(sync);
                
                success = AudioManager.finder.findAudioNode(curr);
                curr = AudioManager.finder.getNextNode();
            }
        } catch (IOException e) {
            e.printStackTrace();
            compressor.success = false;
        } finally {
	    if (wavFile != null) wavFile.delete();
	    if (oggFile != null) oggFile.delete();
        }
        
        
    }

    /**
     * Echoes each line of the child's error output until that stream closes, then waits for the
     * process to exit. It returns the exit value, or -999 if anything is thrown, including failure
     * to start the program.
     */
    static public int exec(String[] cmd) {
	int exitVal = -999;
	try {
	    Runtime rt = Runtime.getRuntime();
	    Process proc;
	    proc = rt.exec(cmd);
	    InputStream stderr = proc.getErrorStream();
	    InputStreamReader isr = new InputStreamReader(stderr);
	    BufferedReader br = new BufferedReader(isr);
	    String line = null;
	    while ((line = br.readLine()) != null)
		System.out.println(line);
	    exitVal = proc.waitFor();
	    br.close();
	    proc.getInputStream().close();
	    proc.getOutputStream().close();
	    System.out.println("Process exitValue: " + exitVal);
	} catch (Throwable t)  {
	    t.printStackTrace();
	}
	return exitVal;
    }
	
	
}
