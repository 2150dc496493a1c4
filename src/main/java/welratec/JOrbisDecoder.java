package welratec;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Decodes an Ogg Vorbis clip, held in memory, to the 16-bit little-endian PCM of
 * CaptureManager.audioFormat.
 */
public class JOrbisDecoder {

	/**
	 * Returns the PCM of the samples encoded, or null when the bytes are not Ogg Vorbis.
	 */
	public byte[] decode(byte[] ogg) {
		SyncState sync = new SyncState();
		StreamState stream = new StreamState();
		Page page = new Page();
		Packet packet = new Packet();
		Info info = new Info();
		Comment comment = new Comment();
		DspState dsp = new DspState();
		Block block = new Block(dsp);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int offset = sync.buffer(ogg.length);
			System.arraycopy(ogg, 0, sync.data, offset, ogg.length);
			sync.wrote(ogg.length);
			info.init();
			comment.init();
			int headers = 0;
			// the samples encoded, by the granule position of the last page
			long granule = 0;
			float[][][] pcm = new float[1][][];
			int[] index = new int[info.channels > 0 ? info.channels : 8];
			while (sync.pageout(page) == 1) {
				if (headers == 0) {
					stream.init(page.serialno());
				}
				if (stream.pagein(page) < 0) {
					return null;
				}
				granule = Math.max(granule, page.granulepos());
				while (stream.packetout(packet) == 1) {
					if (headers < 3) {
						if (info.synthesis_headerin(comment, packet) < 0) {
							return null;
						}
						if (++headers == 3) {
							dsp.synthesis_init(info);
							block.init(dsp);
							index = new int[info.channels];
						}
					} else if (block.synthesis(packet) == 0) {
						dsp.synthesis_blockin(block);
						int samples;
						while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
							for (int i = 0; i < samples; i++) {
								// the channels are mixed down to one
								float sum = 0;
								for (int ch = 0; ch < info.channels; ch++) {
									sum += pcm[0][ch][index[ch] + i];
								}
								int val = Math.round(sum / info.channels * 32767);
								val = Math.max(-32768, Math.min(32767, val));
								out.write(val);
								out.write(val >> 8);
							}
							dsp.synthesis_read(samples);
						}
					}
				}
			}
			// the last block is synthesized whole, past the end of the samples encoded
			byte[] decoded = out.toByteArray();
			return headers == 3 ? Arrays.copyOf(decoded, (int) Math.min(decoded.length, 2 * granule)) : null;
		} catch (RuntimeException e) {
			Log.error("Could not decode Ogg data: " + e);
			return null;
		} finally {
			sync.clear();
		}
	}
}
