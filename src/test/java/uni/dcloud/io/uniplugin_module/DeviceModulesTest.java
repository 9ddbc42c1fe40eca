/*
 * Robolectric tests that drive device modules through UniHost scripts, where each step names a
 * module class and a method, and check the lines returned. Modules that exist in both
 * io.dcloud.uniplugin and com.dordetro.uniplugin are run once per package with the same
 * expectations.
 */
package uni.dcloud.io.uniplugin_module;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

    private final UniHost host = new UniHost();

    @Test
    public void channelIdComesFromTheManifestInBothPackages() {
        List<JSONObject> out = host.run("[{'module':'io.dcloud.uniplugin.InfoRunTime','method':'getStaticYouMengChannelId'},"
                + "{'module':'com.dordetro.uniplugin.InfoRunTime','method':'getStaticYouMengChannelId'}]");
        // Both package variants must report "default".
        assertEquals("default", out.get(0).getString("data"));
        assertEquals("default", out.get(1).getString("data"));
    }

    @Test
    public void audioRouteListenersReportTheRouteInBothPackages() {
        for (String m : new String[]{"io.dcloud.uniplugin.AudioRouteDetector", "com.dordetro.uniplugin.AudioRouteDetector"}) {
            // startListen, a route query and stopListen, which give four lines in all.
            List<JSONObject> out = host.run("[{'module':'" + m + "','method':'startListen'},{'module':'" + m + "','method':'getCurrentAudioRoute'},"
                    + "{'module':'" + m + "','method':'stopListen'}]");
            // Starting to listen reports the current route at once as onAudioRouteChanged.
            assertEquals("onAudioRouteChanged", out.get(0).getString("event"));
            // The second-to-last line, the answer to the route query, holds an outputs entry under
            // data.data.
            assertTrue(out.get(out.size() - 2).toJSONString(), out.get(out.size() - 2).getJSONObject("data").getJSONObject("data").containsKey("outputs"));
            assertEquals(4, out.size());
            // a page that is destroyed while listening lets go of its receiver
            int receivers = shadowOf(host.activity.getApplication()).getRegisteredReceivers().size();
            host.run("[{'module':'" + m + "','method':'startListen'},{'destroy':true}]");
            // The same count afterwards shows that destroying the page unregisters its receiver.
            assertEquals(receivers, shadowOf(host.activity.getApplication()).getRegisteredReceivers().size());
        }
    }

    @Test
    public void cbcStringIsDecryptedWithTheBcProvider() throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A 16-byte ASCII key and IV give AES-128 in CBC mode.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"), new IvParameterSpec("AES_IV_16_BYTES_".getBytes()));
        // NO_WRAP keeps the Base64 text on one line inside the script's quoted string.
        String data = Base64.encodeToString(c.doFinal("乐队房间".getBytes("UTF-8")), Base64.NO_WRAP);
        List<JSONObject> out = host.run("[{'module':'com.dordetro.uniplugin.enciphertool','method':'AES_CBC_decryptString','options':{'data':'" + data + "'}},"
                + "{'module':'com.dordetro.uniplugin.enciphertool','method':'AES_CBC_decryptString','options':{'data':'AAAA'}}]");
        assertEquals("乐队房间", out.get(0).getString("data"));
        // 'AAAA' decodes to 3 bytes, not a whole 16-byte block, and comes back as "" rather than
        // as an error.
        assertEquals("", out.get(1).getString("data"));
    }

    @Test
    public void nativePageReturnsItsAnswerOnTap() {
        // Starts the activity directly. The first line holds its shown text and the second what it
        // returned.
        List<JSONObject> out = host.run("[{'activity':'com.dordetro.uniplugin.NativePageActivity'}]");
        assertEquals("点击我将返回 并携带参数返回", out.get(0).getString("text"));
        assertEquals(1000, out.get(1).getIntValue("result"));
        assertEquals("我是原生页面", out.get(1).getJSONObject("data").getString("respond"));
        // The page is finishing once it has returned result 1000 with respond.
        assertTrue(out.get(1).getBooleanValue("finishing"));
    }
}
