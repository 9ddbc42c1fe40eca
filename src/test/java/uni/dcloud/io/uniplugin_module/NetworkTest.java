/*
 * Drives the band-room networking of both plugin packages over loopback. It covers the TCP room
 * server and client, the UDP discovery server and client, and the two TimeSyncService classes on
 * UDP port 5000. Module threads answer on their own schedule. So await records the host's line
 * count, runs a step, then polls for the first later line that a predicate accepts. Replies are
 * matched by a callback of module.method, and events by event name plus a substring of the whole
 * line. The room's TCP port is not fixed, so tests read it from the shared preferences where the
 * room stores it.
 */
package uni.dcloud.io.uniplugin_module;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Band room networking over loopback: the TCP room, UDP discovery and clock, and the time-sync services. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private final UniHost host = new UniHost();

    /**
     * The options text goes in raw, so callers pass single-quoted JSON.
     */
    private String call(String module, String method, String options) {
        return "{'module':'" + module + "','method':'" + method + "','options':" + options + "}";
    }

    /** The first line since from that matches; the module threads add lines under the host's lock. */
    private JSONObject find(int from, Predicate<JSONObject> match) {
        // subList is a view of the shared list, so it is filtered while holding the same lock the
        // module threads take to add lines.
        synchronized (host) {
            return host.lines.subList(from, host.lines.size()).stream().filter(match).findFirst().orElse(null);
        }
    }

    /** Runs a step, then waits for the first new line that matches. */
    private JSONObject await(String step, Predicate<JSONObject> match) throws Exception {
        // The start index is taken before the step runs, so a line added while host.run is still
        // working is found too.
        int from = host.lines.size();
        host.run("[" + step + "]");
        // The loop makes 1000 polls of 10 ms, about ten seconds. If nothing matches in that time
        // it returns null.
        for (int i = 0; i < 1000; i++) {
            JSONObject line = find(from, match);
            if (line != null) {
                return line;
            }
            host.sleep(10);
        }
        return null;
    }

    private JSONObject reply(String module, String method, String options) throws Exception {
        // Matching on the exact callback name skips lines from other modules that answer at the
        // same time.
        JSONObject line = await(call(module, method, options), l -> (module + "." + method).equals(l.getString("callback")));
        return line == null ? null : line.getJSONObject("data");
    }

    private static Predicate<JSONObject> event(String name, String contains) {
        // Matching against the whole serialised line lets a test find a value anywhere in the
        // event payload.
        return l -> name.equals(l.getString("event")) && l.toJSONString().contains(contains);
    }

    @Test
    public void tcpRoomInBothPackages() throws Exception {
        // Both packages speak the same room protocol, so one body covers them.
        for (String pkg : new String[]{"io.dcloud.uniplugin.", "com.dordetro.uniplugin."}) {
            String server = pkg + "SocketTCPServer", client = pkg + "SocketClient";
            assertEquals("0", reply(server, "startListening", "{'headimg':'h.png','niname':'Room','bandid':'b1','maxpeople':3}").getString("CODE"));
            // Starting a second room while one is listening answers -1.
            assertEquals("-1", reply(server, "startListening", "{'headimg':'h.png','niname':'Room','bandid':'b1','maxpeople':3}").getString("CODE"));
            // gotoPlay is refused with a fixed message while the room has no members.
            assertEquals("你还没有队友", reply(server, "gotoPlay", "{'playstatus':1}").getString("MSG"));
            // The port is 0 if the room never stored it.
            int port = host.activity.getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE).getInt("tcpport", 0);
            String connect = "{'serverip':'127.0.0.1','port':" + port + "}";
            assertEquals("0", reply(client, "startClientWithServerIP", connect).getString("CODE"));
            host.run("[{'sleep':100}]");
            // connecting again drops the first connection and sends on the second, even while the
            // host is still busy with the first one's LisConnectionState event
            int again = host.lines.size();
            // Holding the host's lock makes module threads block when they add a line, so the
            // first connection's event is still pending while the second connect runs.
            synchronized (host) {
                host.run("[" + call(client, "startClientWithServerIP", connect) + ",{'sleep':200}]");
            }
            // the client reports the connection just before it opens its writer
            host.run("[{'sleep':200}]");
            assertNotNull(find(again, event("LisConnectionState", "eTC001")));

            assertNotNull(await(call(client, "sendMessageToServer", "{'acid':'TC002','name':'Ann'}"), event("ListeningForMessages", "\"name\":\"Ann\"")));
            // One client named Ann yields one teamdata entry. Its clientid is kept for the
            // disconnect below.
            JSONArray team = reply(server, "getUserAllDataToTCPServer", "{}").getJSONObject("userlist").getJSONArray("teamdata");
            assertEquals(1, team.size());
            String clientId = team.getJSONObject(0).getString("clientid");
            assertNotNull(await(call(client, "sendMessageToServer", "{'acid':'TC003','isready':1}"), event("ListeningForMessages", "\"isready\":1")));
            // TC009 must add no line at all within 300 ms.
            int before = host.lines.size();
            host.run("[" + call(client, "sendMessageToServer", "{'acid':'TC009'}") + ",{'sleep':300}]");
            assertEquals(before, host.lines.size());

            assertNotNull(await(call(server, "InfuseMusic", "{'mid':'m9'}"), event("ListeningForMessages", "\"mid\":\"m9\"")));
            assertEquals("0", reply(server, "gotoPlay", "{'playstatus':1}").getString("CODE"));
            assertNotNull(await(call(server, "playingoperaction", "{'playingop':'pause'}"), event("ListeningForMessages", "pause")));
            assertNotNull(await(call(server, "seektoAction", "{'barindex':'12'}"), event("ListeningForMessages", "opac_seekto")));
            assertNotNull(await(call(server, "setPitch", "{'pitchvalue':'2'}"), event("ListeningForMessages", "setpitch")));
            // speed 80 gives the rate 1 / ((100 - 80) / 100 + 1)
            JSONObject speed = await(call(server, "setspeed", "{'speedvalue':'80'}"), event("ListeningForMessages", "setspeed"));
            // With speed 80 the formula gives 0.2 + 1 = 1.2, so spvalue is about 0.8333. The 1e-9
            // margin allows only rounding.
            assertEquals(1 / 1.2, speed.getJSONObject("data").getJSONObject("receive").getJSONObject("setspeed").getDoubleValue("spvalue"), 1e-9);
            assertNotNull(await(call(server, "sendDataToAllClients", "{}"), event("ListeningForMessages", "userlist")));

            // After the server drops the client, the client's own closeClient answers -1.
            assertNotNull(await(call(server, "disconnectClient", "{'clientSocketid':'" + clientId + "'}"), event("LisConnectionState", "eTC001")));
            assertEquals("-1", reply(client, "closeClient", "{}").getString("CODE"));
            // the room closes with two members in it, and both are told
            reply(client, "startClientWithServerIP", connect);
            // A raw socket joins as a second member, so the test controls exactly how bytes are
            // split across writes.
            try (Socket outside = new Socket("127.0.0.1", port)) {
                outside.setSoTimeout(5000);
                host.run("[{'sleep':100}]");
                // two messages in one write, the second one split over two writes
                outside.getOutputStream().write("{\"acid\":\"TC002\",\"name\":\"Cy\"}\n{\"acid\":\"TC0".getBytes(StandardCharsets.UTF_8));
                host.run("[{'sleep':100}]");
                // The member list must then show Cy as ready. That can only happen if the server
                // joined the TC0 fragment to this write before parsing.
                outside.getOutputStream().write("03\",\"isready\":1}\n".getBytes(StandardCharsets.UTF_8));
                host.run("[{'sleep':300}]");
                String members = reply(server, "getUserAllDataToTCPServer", "{}").getJSONObject("userlist").getJSONArray("teamdata").toJSONString();
                assertTrue(members, members.contains("\"name\":\"Cy\"") && members.contains("\"isready\":1"));
                // Skipping the bytes already buffered leaves the next read to see only the close.
                outside.getInputStream().skip(outside.getInputStream().available());
                int from = host.lines.size();
                assertEquals("0", reply(server, "shutdownServer", "{}").getString("CODE"));
                // A read of -1 means the server closed this member's socket on shutdown.
                assertEquals(-1, outside.getInputStream().read());
                host.run("[{'sleep':100}]");
                assertNotNull(find(from, event("LisConnectionState", "eTC001")));
            }
        }
    }

    @Test
    public void teamKeepsOneEntryPerClientAndTheRoomItsCapacity() throws Exception {
        String server = "io.dcloud.uniplugin.SocketTCPServer", client = "io.dcloud.uniplugin.SocketClient";
        // A room of two counts the host, so one member fills it.
        reply(server, "startListening", "{'headimg':'h.png','niname':'Room','bandid':'b1','maxpeople':2}");
        int port = host.activity.getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE).getInt("tcpport", 0);
        reply(client, "startClientWithServerIP", "{'serverip':'127.0.0.1','port':" + port + "}");
        host.run("[{'sleep':100}]");
        // Sending the same name twice must still leave a single teamdata entry.
        await(call(client, "sendMessageToServer", "{'acid':'TC002','name':'Ann'}"), event("ListeningForMessages", "Ann"));
        await(call(client, "sendMessageToServer", "{'acid':'TC002','name':'Ann'}"), event("ListeningForMessages", "Ann"));
        assertEquals(1, reply(server, "getUserAllDataToTCPServer", "{}").getJSONObject("userlist").getJSONArray("teamdata").size());
        // the host and one member fill a room of two: a third is let in and closed at once
        assertNotNull(await(call("com.dordetro.uniplugin.SocketClient", "startClientWithServerIP", "{'serverip':'127.0.0.1','port':" + port + "}"),
                event("LisConnectionState", "-1")));
        reply(server, "shutdownServer", "{}");
    }

    @Test
    public void udpDiscoveryAndClock() throws Exception {
        String server = "com.dordetro.uniplugin.UDPServer";
        for (String pkg : new String[]{"io.dcloud.uniplugin.", "com.dordetro.uniplugin."}) {
            // With no UDP server running yet, both clients answer -3.
            assertEquals("-3", reply(pkg + "UDPClient", "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC001'}").getString("CODE"));
        }
        assertEquals("0", reply(server, "startServer", "{}").getString("CODE"));
        // A TCP room is opened so that UC004 has a room name, band id and port to report.
        reply("io.dcloud.uniplugin.SocketTCPServer", "startListening", "{'headimg':'h.png','niname':'Room','bandid':'b7','maxpeople':2}");
        // The 200 ms display delay feeds the CTIME expectation below, and pitch_scode 3 is read
        // back through UC005.
        host.run("[" + call(server, "setShowdddelay", "{'showdelay':200}") + "," + call(server, "setStatusData", "{'init':'1'}") + ","
                + call(server, "setStatusData", "{'pitch_scode':3}") + "]");
        for (String pkg : new String[]{"io.dcloud.uniplugin.", "com.dordetro.uniplugin."}) {
            String client = pkg + "UDPClient";
            assertEquals("0", reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC001'}").getString("CODE"));
            // the player's time less the 200 ms display delay, plus the one-way gap (0 on loopback, give or take
            // the rounding of the subtraction)
            double played = (Double.parseDouble(com.dordetro.uniplugin.HbAndInterface.getSampleTimenow2()) - 200) / 1000;
            host.run("[" + call(client, "setSystimediffer", "{'systimediffer':0}") + "]");
            // With no clock difference, the gap must lie between -1 ms and 100 ms.
            double ctime = reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC002'}").getDoubleValue("CTIME") - played;
            assertTrue(String.valueOf(ctime), ctime > -0.001 && ctime < 0.1);
            // a known clock difference is taken off the one-way gap
            host.run("[" + call(client, "setSystimediffer", "{'systimediffer':1000}") + "]");
            // With a difference of 1000, the result moves by one unit, to between 0.999 and 1.1.
            ctime = reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC002'}").getDoubleValue("CTIME") - played;
            assertTrue(String.valueOf(ctime), ctime > 0.999 && ctime < 1.1);
            // the same clock on both sides: an offset of about 0 ms
            assertEquals(0, reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC003'}").getDoubleValue("SCTDIF"), 60);
            // UC004 reports the room opened above, including the port the TCP room stored.
            JSONObject room = reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC004'}");
            assertEquals("Room", room.getString("ROOMNAME"));
            assertEquals("b7", room.getString("BANDID"));
            assertEquals(host.activity.getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE).getInt("tcpport", 0), room.getIntValue("ROOMPORT"));
            JSONObject status = reply(client, "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC005'}");
            // SPEED_SCODE is never set here, so this checks its value of 100 after init.
            assertEquals("100", status.getString("SPEED_SCODE"));
            assertEquals(3.0, status.getDoubleValue("PITCH_SCODE"), 0);
        }
        // a datagram that is not a JSON object leaves the server listening
        try (DatagramSocket s = new DatagramSocket()) {
            // A two-byte datagram that is not JSON is sent to port 12345, where the test addresses
            // the UDP server. The next query must still get an answer.
            s.send(new DatagramPacket(new byte[]{'h', 'i'}, 2, InetAddress.getLoopbackAddress(), 12345));
        }
        assertEquals("0", reply("io.dcloud.uniplugin.UDPClient", "startClientWithServerIP", "{'ip':'127.0.0.1','acid':'UC001'}").getString("CODE"));
        assertEquals("0", reply(server, "stopServer", "{}").getString("CODE"));
        reply("io.dcloud.uniplugin.SocketTCPServer", "shutdownServer", "{}");
    }

    /**
     * Blocks until a reply comes or the socket's timeout fires. An 8-byte reply is taken as a ping
     * answer and only its length is kept. Any other reply is parsed as a JSON object.
     */
    private static JSONObject udp(DatagramSocket s, String message) throws Exception {
        byte[] b = message.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 5000));
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        s.receive(p);
        return p.getLength() == 8 ? new JSONObject().fluentPut("time", p.getLength()) : JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
    }

    @Test
    public void timeSyncServicesAnswerOnPort5000OneAtATime() throws Exception {
        // Each service class is paired with the tokenudp value it accepts.
        String[][] services = {{"io.dcloud.uniplugin.TimeSyncService", "YOUR_UDP_TOKEN"}, {"com.dordetro.uniplugin.TimeSyncService", "UDP_TOKEN_PLACEHOLDER"}};
        // An empty run sets up the host before its instance is handed to the services.
        host.run("[]");
        for (String[] service : services) {
            Class<?> cls = Class.forName(service[0]);
            // The services are configured through static methods called by reflection, so one loop
            // covers both classes.
            cls.getMethod("setUniSDKInstance", io.dcloud.feature.uniapp.UniSDKInstance.class).invoke(null, host.instance);
            cls.getMethod("updateMaxnp", String.class).invoke(null, "1");
            cls.getMethod("updateVerPwd", String.class).invoke(null, "pw");
            cls.getMethod("updateMmid", String.class).invoke(null, "m5");
            List<JSONObject> out = host.run("[{'service':'" + service[0] + "'}]");
            // Starting the service through the host reports it as a foreground service.
            assertTrue(out.get(0).getBooleanValue("foreground"));
            try (DatagramSocket s = new DatagramSocket()) {
                s.setSoTimeout(2000);
                assertEquals(8, udp(s, "ping").getIntValue("time"));
                assertEquals("m5", udp(s, "{\"acid\":\"c0001\"}").getJSONObject("repdata").getString("mmid"));
                assertTrue(udp(s, "{\"acid\":\"c0000\",\"tokenudp\":\"" + service[1] + "\"}").getJSONObject("repdata").containsKey("hostip"));
                // A wrong token still gets a repdata object, but without hostip.
                assertNull(udp(s, "{\"acid\":\"c0000\",\"tokenudp\":\"x\"}").getJSONObject("repdata").get("hostip"));
                // The password check answers -1 for a wrong value and 0 for the right one. After
                // Bo registers with c2000 under a maximum of 1, the right password answers -2.
                assertEquals("-1", udp(s, "{\"acid\":\"c1000\",\"verpwd\":\"no\"}").getJSONObject("repdata").getString("code"));
                assertEquals("0", udp(s, "{\"acid\":\"c1000\",\"verpwd\":\"pw\"}").getJSONObject("repdata").getString("code"));
                udp(s, "{\"acid\":\"c2000\",\"tid\":\"t1\",\"cliname\":\"Bo\"}");
                assertEquals(1, (int) cls.getMethod("getActiveClientCount").invoke(null));
                assertTrue(cls.getMethod("getActiveClients").invoke(null).toString().contains("Bo"));
                assertEquals("-2", udp(s, "{\"acid\":\"c1000\",\"verpwd\":\"pw\"}").getJSONObject("repdata").getString("code"));
                // Once a client_list_update event arrives, the active count is back to 0.
                assertNotNull(await("{'sleep':10}", event("ClientListUpdate", "client_list_update")));
                assertEquals(0, (int) cls.getMethod("getActiveClientCount").invoke(null));
            }
            host.run("[{'service':'" + service[0] + "','stop':true}]");
            // After the stop step, the service no longer reports itself as running.
            assertEquals(false, cls.getMethod("isUdpServiceReallyRunning").invoke(null));
            // with port 5000 taken the service's server thread ends instead of spinning
            try (DatagramSocket taken = new DatagramSocket(5000)) {
                host.run("[{'service':'" + service[0] + "'},{'sleep':300}]");
                // No thread named udp-time-server may be alive while the port is held elsewhere.
                assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("udp-time-server")));
                host.run("[{'service':'" + service[0] + "','stop':true}]");
            }
        }
    }
}
