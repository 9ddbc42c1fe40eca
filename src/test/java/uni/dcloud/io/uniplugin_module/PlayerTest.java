/*
 * Plays generated tone files through the io.dcloud HbAndInterface module and checks what reaches
 * the audio device. The host's audiotrack step reports the bytes written, the peak sample and the
 * frequency it measured. Most tests load the tracks with reCoderPlay, start them with actionPlay
 * and then listen. After every test, release runs accRelease so the static player does not carry
 * into the next test. Internal fields are read and set with ReflectionHelpers. The last two tests
 * call AudioDecoderThread and AudioMp3Decoder directly instead of through the host.
 */
package uni.dcloud.io.uniplugin_module;

import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.SoundPool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.evvevan.hb.music.AudioMp3Decoder;

import com.dordetro.uniplugin.SoundTouch;

import io.dcloud.uniplugin.AudioDecoderThread;
import io.dcloud.uniplugin.HbAndInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The io.dcloud player module, run by the host over generated tracks: 440 Hz at 1/4, 660 Hz at 1/8, a click. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static final String M = "io.dcloud.uniplugin.HbAndInterface";
    final UniHost host = new UniHost();

    /**
     * All sixteen mf slots start empty, then only tracks 1, 2 and 16 get files. aa lists entries
     * for tracks 1 and 2, and volumes gives 1 to each of the three. mtotaltime_ and
     * start_closetime_ are the two times that reCoderPlay requires.
     */
    static JSONObject tracks(String mf1, String mf2, String mf16) {
        JSONObject o = new JSONObject();
        for (int i = 1; i <= 16; i++) {
            o.put("mf" + i, "");
        }
        return o.fluentPut("mf1", mf1).fluentPut("mf2", mf2).fluentPut("mf16", mf16).fluentPut("aa", "1_02|2_05")
                .fluentPut("mmid", "m1").fluentPut("limdbjson", "").fluentPut("tempodangw_", "120").fluentPut("pitchvalue_", "0")
                .fluentPut("mtotaltime_", "2000").fluentPut("character_", "").fluentPut("start_closetime_", 0)
                .fluentPut("tracktone_onff_", "0").fluentPut("volumes", "1_1|2_1|16_1");
    }

    /**
     * Built once and shared, so tests clone it before removing keys.
     */
    static final JSONObject MP3 = tracks("src/test/resources/audio/t1.mp3", "src/test/resources/audio/t2.mp3", "src/test/resources/audio/click.mp3");

    String module = M;

    String call(String method, String options) {
        return "{'module':'" + module + "','method':'" + method + "','options':" + (options == null ? "{}" : options) + "}";
    }

    /** Runs steps and returns the data of the last line. */
    JSONObject last(String... steps) {
        List<JSONObject> out = host.run("[" + String.join(",", steps) + "]");
        JSONObject line = out.get(out.size() - 1);
        // When the last line has an audiotrack report, that report is returned, so a run ending in
        // an audiotrack step gives what the device heard.
        return line.containsKey("audiotrack") ? line.getJSONObject("audiotrack") : line.getJSONObject("data");
    }

    double time() {
        List<JSONObject> out = host.run("[" + call("getSampleTimenow", null) + "]");
        // The position is returned as a number string, in the same units as the seek time.
        return Double.parseDouble(out.get(out.size() - 1).getString("data"));
    }

    /** Runs steps, lets what was queued before them drain, then returns what the device hears next. */
    JSONObject heard(String... steps) {
        // The 800 ms sleep and the first audiotrack step clear out audio queued before the steps.
        // The loop then asks up to ten more times, 300 ms apart, for a report with bytes. It
        // returns the last report even if that report is still empty.
        host.run("[" + String.join(",", steps) + ",{'sleep':800},{'audiotrack':{}}]");
        JSONObject a = null;
        for (int i = 0; i < 10 && (a == null || a.getLongValue("bytes") == 0); i++) {
            List<JSONObject> out = host.run("[{'sleep':300},{'audiotrack':{}}]");
            a = out.get(0).getJSONObject("audiotrack");
        }
        return a;
    }

    /**
     * Like heard, with the steps made while paused: a seek, which a pitch or tempo change also makes, rebuilds the
     * decoders that the playing decoder thread is using.
     */
    JSONObject heardAfterPause(String... steps) {
        // The 300 ms pause lets the decoder thread stop before the seek-like steps rebuild its
        // decoders.
        host.run("[" + call("accPause", null) + ",{'sleep':300}]");
        return heard(String.join(",", steps), call("resume", null));
    }

    void play() {
        // The sleep gives playback time to start before the test listens.
        host.run("[" + call("reCoderPlay", MP3.toJSONString()) + "," + call("actionPlay", null) + ",{'sleep':300}]");
    }

    @After
    public void release() {
        host.run("[" + call("accRelease", null) + ",{'sleep':300}]");
    }

    @Test
    public void reCoderPlayNeedsBothTimes() {
        // Cloning leaves MP3 intact. Removing either required time makes reCoderPlay answer -1.
        assertEquals("0", last(call("reCoderPlay", MP3.toJSONString())).getString("CODE"));
        JSONObject noClose = (JSONObject) MP3.clone();
        noClose.remove("start_closetime_");
        assertEquals("-1", last(call("reCoderPlay", noClose.toJSONString())).getString("CODE"));
        JSONObject noTotal = (JSONObject) MP3.clone();
        noTotal.remove("mtotaltime_");
        assertEquals("-1", last(call("reCoderPlay", noTotal.toJSONString())).getString("CODE"));
    }

    @Test
    public void mixReachesTheDeviceAndLoopsAtTheEndOfTrack16() {
        // Right after loading and before any play, isplayend reads 1.
        assertEquals("1", last(call("reCoderPlay", MP3.toJSONString()), call("getisplayend", null)).getString("isplayend"));
        host.run("[" + call("actionPlay", null) + ",{'sleep':300}]");
        boolean rising = false;
        // Polls the position every 100 ms until it grows, which shows playback is running. It
        // stops trying once the position reaches 5000.
        for (double t = time(), next; !rising && t < 5000; t = next) {
            host.run("[{'sleep':100}]");
            next = time();
            rising = next > t;
        }
        assertTrue(rising);
        JSONObject both = heard();
        // both tones, summed: about 7800 + 3900
        assertTrue(both.toString(), both.getIntValue("peak") > 10000);
        // The play delay is expected to be exactly 550.
        assertEquals(550, last(call("getplaydelay", null)).getIntValue("playdelaytime"));
        // After 2.5 s, past the 2000 total time, isplayend reads 0 and sound still comes, because
        // the mix loops.
        assertEquals("0", last("{'sleep':2500}", call("getisplayend", null)).getString("isplayend"));
        assertTrue(heard().getLongValue("bytes") > 0);
    }

    @Test
    public void pauseResumeAndSeek() {
        play();
        // The first report after the pause flushes what was already queued, and the second must be
        // empty.
        assertEquals(0, last(call("accPause", null), "{'sleep':300}", "{'audiotrack':{}}", "{'sleep':300}", "{'audiotrack':{}}").getLongValue("bytes"));
        // Seeking to 1000 while paused moves the position to at least 1000.
        host.run("[" + call("accReleaseSeekto", "{'time':'1000','isappend_f':'0'}") + "]");
        assertTrue(time() >= 1000);
        assertTrue(heard(call("resume", null)).getLongValue("bytes") > 0);
    }

    @Test
    public void mixListVolumesAndMuteChooseWhatIsHeard() {
        play();
        // With only track 1 in the mix list, the peak is about the 7800 of the 440 Hz tone, within
        // 10 Hz.
        JSONObject one = heard(call("setMixVol", "{'trackliststr':'1_02'}"));
        assertTrue(one.toString(), one.getIntValue("peak") > 7000 && one.getIntValue("peak") < 8600 && Math.abs(one.getIntValue("hz") - 440) <= 10);
        // Half volume gives about half that peak.
        JSONObject half = heard(call("setTrackVolume", "{'track_id':'1','volume':'0.5'}"));
        assertTrue(half.toString(), half.getIntValue("peak") > 3500 && half.getIntValue("peak") < 4400);
        JSONObject full = heard(call("setTrackVolume", "{'track_id':'1','volume':'1'}"));
        assertTrue(full.toString(), full.getIntValue("peak") > 7000);
        // The isoff flag of 1 silences the output completely, and 0 brings the sound back.
        JSONObject muted = heard(call("adudiovolof", "{'isoff':'1'}"));
        assertEquals(muted.toString(), 0, muted.getIntValue("peak"));
        assertTrue(heard(call("adudiovolof", "{'isoff':'0'}")).getIntValue("peak") > 3500);
        // an empty mix list mutes the track
        host.run("[" + call("setMixVol", "{'trackliststr':''}") + "]");
        // mAudioDecoder1 holds the static player, and its AudioTrack's left volume must be 0.
        AudioTrack track = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(HbAndInterface.class, "mAudioDecoder1"), "audioTrack");
        assertEquals(0f, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0);
    }

    @Test
    public void pitchAndTempoGoThroughSoundTouch() {
        play();
        assertEquals(440, heard(call("setMixVol", "{'trackliststr':'1_02'}")).getIntValue("hz"), 10);
        // Twelve semitones doubles 440 Hz to 880 Hz, hence the wider 20 Hz margin.
        assertEquals(880, heardAfterPause(call("setPitchSemi", "{'pitch':12}")).getIntValue("hz"), 20);
        // a new tempo keeps the pitch
        assertEquals(440, heardAfterPause(call("setPitchSemi", "{'pitch':0}"), call("setTempo", "{'speddvalue':'1.5'}")).getIntValue("hz"), 10);
    }

    @Test
    public void cuesCompressionAndReleaseThenPlayAgain() {
        // Cues 1 and 2 play the raw resources c1 and c2 through the player's SoundPool, which the
        // shadow records.
        host.run("[" + call("reCoderPlay", MP3.toJSONString()) + "," + call("playSound", "{'seq':'1'}") + "," + call("playSound", "{'seq':'2'}") + "]");
        Object player = ReflectionHelpers.getStaticField(HbAndInterface.class, "mAudioDecoder1");
        SoundPool pool = ReflectionHelpers.getField(player, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.c1) && shadowOf(pool).wasResourcePlayed(R.raw.c2));
        // These settings are applied before playing, and the test checks only that sound still
        // comes.
        host.run("[" + call("setByUser_jpq", "{'onoff':'1'}") + "," + call("setYbp_onoff", "{'onoff':'0'}") + ","
                + call("setBandOutCompress", "{'compress':5}") + "," + call("actionPlay", null) + "]");
        assertTrue(heard().getLongValue("bytes") > 0);
        // After accRelease, both reports must be empty.
        assertEquals(0, last(call("accRelease", null), "{'sleep':300}", "{'audiotrack':{}}", "{'sleep':300}", "{'audiotrack':{}}").getLongValue("bytes"));
        play();
        assertTrue(heard().getLongValue("bytes") > 0);
        // playing again without a release first releases the earlier player
        Object earlier = ReflectionHelpers.getStaticField(HbAndInterface.class, "mAudioDecoder1");
        play();
        // The second play leaves the earlier player's audioTrack field null.
        assertNull(ReflectionHelpers.getField(earlier, "audioTrack"));
    }

    @Test
    public void nonMp3TracksTakeTheExtractorAndCodecPath() throws Exception {
        // Track 2 is left empty and the total time is 1000.
        JSONObject aac = tracks("src/test/resources/audio/aac1.wav", "", "src/test/resources/audio/aac16.wav").fluentPut("aa", "1_02").fluentPut("mtotaltime_", "1000");
        // The extractor steps register these files with the shadow MediaExtractor, so reCoderPlay
        // takes the extractor and codec path.
        JSONObject a = last("{'extractor':'src/test/resources/audio/aac1.wav'}", "{'extractor':'src/test/resources/audio/aac16.wav'}",
                call("reCoderPlay", aac.toJSONString()), call("setPitchSemi", "{'pitch':12}"), call("actionPlay", null), "{'sleep':600}", "{'audiotrack':{}}");
        // the 330 Hz track, an octave up
        assertEquals(a.toString(), 660, a.getIntValue("hz"), 10);

        // a track 1 of half a second ends first: track 16 plays on to its end, which is marked
        File half = File.createTempFile("half", ".wav");
        half.deleteOnExit();
        // The file keeps a 44-byte header plus 88200 bytes, which is half a second at 176400 bytes
        // per second.
        Files.write(half.toPath(), Arrays.copyOf(Files.readAllBytes(Paths.get("src/test/resources/audio/aac1.wav")), 44 + 88200));
        JSONObject shortFirst = tracks(half.getPath(), "", "src/test/resources/audio/aac16.wav").fluentPut("aa", "1_02").fluentPut("mtotaltime_", "1000");
        a = last("{'extractor':'" + half.getPath() + "'}", call("reCoderPlay", shortFirst.toJSONString()), call("actionPlay", null), "{'sleep':1200}", "{'audiotrack':{}}");
        // about a second, not the half second of track 1 (the stand-in's last, shorter frame of track 1 shortens the mix)
        assertTrue(a.toString(), a.getLongValue("bytes") > 150000);
        assertEquals("0", last(call("getisplayend", null)).getString("isplayend"));

        // a track whose rate has no AAC format stops the start, and the decoders started before it are released
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(half.getPath() + "x"), MediaFormat.createAudioFormat("audio/mp4a-latm", 12345, 2), new byte[4096]);
        host.run("[" + call("reCoderPlay", tracks("src/test/resources/audio/aac1.wav", half.getPath() + "x", "").toJSONString()) + "]");
        Object player = ReflectionHelpers.getStaticField(HbAndInterface.class, "mAudioDecoder1");
        // The player's mDecoder is null afterwards, which shows the decoders already started were
        // released.
        assertNull(ReflectionHelpers.getField(player, "mDecoder"));
    }

    @Test
    public void markedEntriesSkipThePitchShift() {
        // The 15 Hz margin allows for measurement error on the 660 Hz tone.
        play();
        // "_10" marks a track that keeps its pitch: the 660 Hz tone stays while unmarked tracks would move
        assertEquals(660, heardAfterPause(call("setMixVol", "{'trackliststr':'2_10'}"), call("setPitchSemi", "{'pitch':12}")).getIntValue("hz"), 15);
    }

    @Test
    public void mixAppliesTrackVolumesClipsAndSeeksByFrames() {
        AudioDecoderThread player = new AudioDecoderThread();
        // Starts from a list with tracks 1 and 2 at full volume.
        ReflectionHelpers.setField(player, "track_volume", "1_1|2_1");
        player.setTrackVolume("2", "0.5");
        player.setTrackVolume("3", "0.25");
        // without a volume the entry stays
        player.setTrackVolume("1", null);
        // Track 2 is replaced, and track 3, which is absent from this non-empty list, is not
        // added.
        assertEquals("1_1|2_0.5", ReflectionHelpers.getField(player, "track_volume"));
        HashMap<String, byte[]> tracks = new HashMap<>();
        // Samples are 16-bit little-endian, so 0x4e20 is 20000 and 0x2710 is 10000.
        tracks.put("1", new byte[]{(byte) 0x20, (byte) 0x4e, (byte) 0x10, (byte) 0x27});  // 20000, 10000
        tracks.put("2", new byte[]{(byte) 0x20, (byte) 0x4e, (byte) 0x10, (byte) 0x27});
        byte[] mix = player.mixRawAudioBytes_track_all(tracks, "0");
        // 20000 + 10000 = 30000; 10000 + 5000 = 15000
        assertEquals(30000, (short) ((mix[0] & 0xff) | (mix[1] << 8)));
        assertEquals(15000, (short) ((mix[2] & 0xff) | (mix[3] << 8)));
        ReflectionHelpers.setField(player, "track_volume", "");
        tracks.put("1", new byte[]{(byte) 0x20, (byte) 0x4e});
        tracks.put("2", new byte[]{(byte) 0x20, (byte) 0x4e});
        mix = player.mixRawAudioBytes_track_all(tracks, "0");
        // Here the sum is 20000 + 20000 = 40000, past the 16-bit range, and it is clipped to
        // Short.MAX_VALUE.
        assertEquals(Short.MAX_VALUE, (short) ((mix[0] & 0xff) | (mix[1] << 8)));
        // the all-tracks mix clips too: 20000 + 20000
        mix = player.mixRawAudioBytes_all2(new byte[][]{{(byte) 0x20, (byte) 0x4e}, {(byte) 0x20, (byte) 0x4e}});
        assertEquals(Short.MAX_VALUE, (short) ((mix[0] & 0xff) | (mix[1] << 8)));
        // a volume in percent keeps each sample's sign: 10000 and -10000 at 50
        byte[] pcm = {(byte) 0x10, (byte) 0x27, (byte) 0xf0, (byte) 0xd8};
        AudioDecoderThread.adjustPcmVolume(pcm, 50);
        // Little-endian 0x1388 is 5000 and 0xec78 is -5000, half of each input.
        assertArrayEquals(new byte[]{(byte) 0x88, (byte) 0x13, (byte) 0x78, (byte) 0xec}, pcm);
        // turning test play off with only the cue entry in the list empties it
        ReflectionHelpers.setField(player, "onlist", "9");
        player.updateisplaytestp("1");
        assertEquals("", ReflectionHelpers.getField(player, "onlist"));
        // a volume set before any start is kept
        AudioDecoderThread fresh = new AudioDecoderThread();
        fresh.setTrackVolume("2", "0.5");
        assertEquals("2_0.5", ReflectionHelpers.getField(fresh, "track_volume"));

        // a seek counts whole frames of 26.12245 ms
        ReflectionHelpers.setField(player, "soundTouch_main", new SoundTouch(0, 44100, 2, 2, 1.0f, 0));
        // 2612.245 ms divided by 26.12245 ms, one frame of 1152 samples at 44100 Hz, gives exactly
        // 100 frames.
        player.seekto_("2612.245", true);
        assertEquals(100.0, (double) ReflectionHelpers.getField(player, "curr_mix_fream"), 0);
    }

    @Test
    public void oldDecoderMixesItsEightFixedFiles() throws Exception {
        String[] names = {"01_DR_DR", "02_BS_BS", "03_AP_AP", "04_AG_AG", "05_EG_EG", "06_SOLO_SOLO", "07_MELO_MELO", "08_NULL_NULL"};
        // AudioMp3Decoder is expected to read its eight files from this fixed folder, which lies
        // outside the temporary folder.
        File dir = new File("/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile");
        dir.mkdirs();
        byte[] tone = Files.readAllBytes(Paths.get("src/test/resources/audio/t2.mp3"));
        for (String n : names) {
            // each file's first 1212983 bytes are skipped before decoding
            try (FileOutputStream out = new FileOutputStream(new File(dir, "M22_" + n + ".mp3"))) {
                // The zero padding is exactly the length that is skipped, so decoding starts at
                // the tone.
                out.write(new byte[1212983]);
                out.write(tone);
            }
        }
        try {
            // An empty run sets up the host before the decoder starts playing.
            host.run("[]");
            AudioMp3Decoder decoder = new AudioMp3Decoder();
            // All nine arguments are left empty.
            decoder.startPlay("", "", "", "", "", "", "", "", "");
            // Eight tones of about 3900 each, divided by 1.5, give about 20800, which is why the
            // check that follows needs a peak above 18000.
            JSONObject a = last("{'sleep':1500}", "{'audiotrack':{}}");
            // eight 660 Hz tones, summed and divided by 1.5
            assertTrue(a.toString(), a.getLongValue("bytes") > 0 && Math.abs(a.getIntValue("hz") - 660) <= 10 && a.getIntValue("peak") > 18000);
            // at the end of the files the track is released
            AudioTrack track = ReflectionHelpers.getField(decoder, "mAudioTrack");
            // Waits up to 50 polls of 100 ms for the track to be released at the end of the files.
            for (int i = 0; i < 50 && track.getState() != AudioTrack.STATE_UNINITIALIZED; i++) {
                host.run("[{'sleep':100}]");
            }
            assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
            // a sum past the 16-bit range is clipped: 2 x 32767 / 1.5
            assertArrayEquals(new byte[]{(byte) 0xff, 0x7f}, decoder.mixRawAudioBytes(new byte[][]{{(byte) 0xff, 0x7f}, {(byte) 0xff, 0x7f}}));
        } finally {
            // The files sit outside the temporary folder, so they are removed here even when an
            // assertion fails.
            for (String n : names) {
                new File(dir, "M22_" + n + ".mp3").delete();
            }
        }
    }
}
