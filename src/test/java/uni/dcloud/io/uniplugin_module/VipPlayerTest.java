package uni.dcloud.io.uniplugin_module;

import android.media.SoundPool;

import com.alibaba.fastjson.JSONObject;
import com.dordetro.uniplugin.HbAndInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import vip.VipService;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The com.dordetro player module behind its VIP gate, with the VIP stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VipPlayerTest {

    // the sixteen track paths are read under a hidden blank key
    static final String OPTIONS = "{'':'src/test/resources/audio/t1.mp3','aa':'1_02','mmid':'m1','limdbjson':'','tempodangw_':'120',"
            + "'pitchvalue_':'0','mtotaltime_':'2000','character_':'','start_closetime_':0,'tracktone_onff_':'0','volumes':'1_1|16_1'}";
    private final PlayerTest p = new PlayerTest();
    private HttpServer vip;

    {
        p.module = "com.dordetro.uniplugin.HbAndInterface";
    }

    @After
    public void stop() {
        p.release();
        if (vip != null) {
            vip.stop(0);
        }
    }

    private List<JSONObject> reCoderPlay(String token) {
        return p.host.run("[" + (token == null ? "" : "{'storage':{'tokennative':'" + token + "'}},") + p.call("reCoderPlay", OPTIONS) + ",{'sleep':600}]");
    }

    @Test
    public void gateRefusesWithoutTokenOrService() {
        ReflectionHelpers.setStaticField(HbAndInterface.class, "mAudioDecoder1", null);
        List<JSONObject> out = reCoderPlay(null);
        assertEquals("token empty", out.get(0).getJSONObject("data").getString("msg"));
        assertEquals("会员校验失败", out.get(1).getString("message"));
        out = reCoderPlay("t-1");
        assertEquals("vip request failed", out.get(0).getJSONObject("data").getString("msg"));
        assertEquals("-1", out.get(0).getJSONObject("data").getString("CODE"));
        assertEquals(2, out.size());
        // with no player the player's calls do nothing
        assertTrue(p.host.run("[" + p.call("accPause", null) + "," + p.call("accReleaseSeekto", "{'time':'1000'}") + "]").isEmpty());
    }

    @Test
    public void unpaidMemberGetsAPlayerThatEveryMethodDrives() throws Exception {
        vip = VipService.start(18090);
        assertEquals("0", reCoderPlay("t-1").get(0).getJSONObject("data").getString("CODE"));
        Object player = ReflectionHelpers.getStaticField(HbAndInterface.class, "mAudioDecoder1");
        assertEquals(false, ReflectionHelpers.getField(player, "isvip"));
        assertEquals("1", p.last(p.call("getisplayend", null)).getString("isplayend"));
        assertEquals(550, p.last(p.call("getplaydelay", null)).getIntValue("playdelaytime"));
        assertEquals("0", p.host.run("[" + p.call("getStoMixMode", null) + "]").get(0).getString("data"));
        p.host.run("[" + p.call("setStoMixMode", "{'playflagmode':'1'}") + "]");
        assertEquals("1", p.host.run("[" + p.call("getStoMixMode", null) + "]").get(0).getString("data"));
        p.host.run("[" + p.call("setStoMixMode", "{'playflagmode':'0'}") + "]");

        assertEquals(440, p.heard(p.call("actionPlay", null)).getIntValue("hz"), 10);
        assertEquals(0, p.last(p.call("accPause", null), "{'sleep':300}", "{'audiotrack':{}}", "{'sleep':300}", "{'audiotrack':{}}").getLongValue("bytes"));
        p.host.run("[" + p.call("accReleaseSeekto", "{'time':'1000','isappend_f':'0'}") + "]");
        assertTrue(p.time() >= 1000);
        assertTrue(p.heard(p.call("resume", null)).getLongValue("bytes") > 0);
        JSONObject half = p.heard(p.call("setTrackVolume", "{'track_id':'1','volume':'0.5'}"));
        assertTrue(half.toString(), half.getIntValue("peak") > 3500 && half.getIntValue("peak") < 4400);
        assertEquals(880, p.heardAfterPause(p.call("setPitchSemi", "{'pitch':12}")).getIntValue("hz"), 20);
        assertEquals(440, p.heardAfterPause(p.call("setPitchSemi", "{'pitch':0}"), p.call("setTempo", "{'speddvalue':'1.5'}")).getIntValue("hz"), 10);
        assertEquals(0, p.heard(p.call("adudiovolof", "{'isoff':'1'}")).getIntValue("peak"));
        assertTrue(p.heard(p.call("adudiovolof", "{'isoff':'0'}")).getIntValue("peak") > 0);
        p.host.run("[" + p.call("setMixVol", "{'trackliststr':'1_02'}") + "," + p.call("setByUser_jpq", "{'onoff':'1'}") + ","
                + p.call("setYbp_onoff", "{'onoff':'0'}") + "," + p.call("setBandOutCompress", "{'compress':5}") + "," + p.call("playSound", "{'seq':'2'}") + "]");
        SoundPool pool = ReflectionHelpers.getField(player, "mSoundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.c2));
        assertTrue(p.heard().getLongValue("bytes") > 0);
        assertEquals(0, p.last(p.call("accRelease", null), "{'sleep':300}", "{'audiotrack':{}}", "{'sleep':300}", "{'audiotrack':{}}").getLongValue("bytes"));
    }

    @Test
    public void debugReportsTheInstance() {
        JSONObject info = p.last(p.call("debugUniInstance", null));
        assertEquals("io.dcloud.feature.uniapp.UniSDKInstance", info.getString("superClass"));
        assertTrue(p.last(p.call("debugUniInstanceFields", null)).getString("dump").contains("CLASS=io.dcloud.feature.uniapp.AbsSDKInstance\n  mContext : android.content.Context"));
    }
}
