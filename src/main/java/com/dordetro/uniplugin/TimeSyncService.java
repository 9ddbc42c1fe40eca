/*
 * Runs an Android foreground service that answers UDP packets on port 5000 for a uni-app plugin.
 * Static update methods let the plugin side write shared settings into ServerConfig, and the
 * receive thread reads them back through one snapshot per packet when building JSON replies. Any
 * packet that is not a JSON object with a nonempty acid gets back the server's 8-byte monotonic
 * clock, which clients can use to measure time offsets. Clients reporting with acid c2000 are kept
 * in a map keyed by IP, and a scheduled task drops those silent for more than six seconds, firing
 * a global event to the registered UniSDKInstance.
 */
package com.dordetro.uniplugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TimeSyncService extends Service {
    private static final String TAG = "TimeSyncSrv";
    /**
     * Fixed listening port; if binding fails the thread never enters its receive loop and no
     * replies are sent.
     */
    private static final int PORT = 5000;
    private static final int BUFFER_SIZE = 1024;
    private UdpServerThread mThread;
    /**
     * Weak so the static status check never keeps a destroyed service alive; set in onCreate and
     * read only by isUdpServiceReallyRunning.
     */
    private static volatile WeakReference<TimeSyncService> sInstanceWeakRef;
    private static SysTool sysTool_ = new SysTool();

    /**
     * Process-wide settings shared between the plugin's update calls and the UDP thread; each
     * field is volatile so a write from another thread is seen by the next packet's snapshot.
     * Values stay strings and are parsed only where numbers are needed.
     */
    private static class ServerConfig {
        static volatile String tid = "";
        static volatile String mmid = "";
        static volatile String plst = "0";
        static volatile String keys = "";
        static volatile String speed = "100";
        static volatile String cacid = "";
        static volatile String acid = "";
        static volatile String ctrsts = "";
        static volatile String skto = "";
        static volatile String songpplaytime = "0";
        static volatile String currsubnum = "0";
        static volatile String msbcomped = "0";
        static volatile String cvol = "100";
        static volatile String appusername = "";
        static volatile String appCode = "";
        static volatile String appUsrHeadimg = "";
        static volatile String verPwd = "";
        static volatile String ispwd = "0"; // 是否有密码  0无 1有
        static volatile String stdelay = "0"; // 补偿时长
        static volatile String udprun = "";
        static volatile String acLof = "0";
        static volatile String maxnp = "8"; // 最大房间人数
        static volatile JSONArray clist = new JSONArray();
    }

    public static void updateTid(String newtid) {
        ServerConfig.tid = newtid;
    }

    public static void updateMmid(String newmmid) {
        ServerConfig.mmid = newmmid;
    }

    public static void updatePlst(String newplst) {
        ServerConfig.plst = newplst;
    }

    public static void updateKeys(String newppls) {
        ServerConfig.keys = newppls;
    }

    public static void updateSpeed(String newspeed) {
        ServerConfig.speed = newspeed;
    }

    public static void updateCacid(String newcacid) {
        ServerConfig.cacid = newcacid;
    }

    public static void updateAcid(String newacid) {
        ServerConfig.acid = newacid;
    }

    public static void updateCtrsts(String newctrsts) {
        ServerConfig.ctrsts = newctrsts;
    }

    public static void updateSkto(String newskto) {
        ServerConfig.skto = newskto;
    }

    public static void updateSongpplaytime(String newsongpplaytime) {
        ServerConfig.songpplaytime = newsongpplaytime;
    }

    public static void updateCurrsubnum(String newcurrsubnum) {
        ServerConfig.currsubnum = newcurrsubnum;
    }

    public static void updateMsbcomped(String newmsbcomped) {
        ServerConfig.msbcomped = newmsbcomped;
    }

    public static void updateCvol(String newcvol) {
        ServerConfig.cvol = newcvol;
    }

    public static void updateAppusername(String newappusername) {
        ServerConfig.appusername = newappusername;
    }

    public static void updateAppCode(String newappcode) {
        ServerConfig.appCode = newappcode;
    }

    public static void updateAppUsrHeadimg(String newappusrheadimg) {
        ServerConfig.appUsrHeadimg = newappusrheadimg;
    }

    /**
     * Derives ispwd from the new password before storing it, so the flag sent in c0000 replies
     * matches what c1000 checks: null or "" gives "0", anything else "1". A null is stored as "",
     * so joining clients must then send an empty or missing verpwd.
     */
    public static void updateVerPwd(String newverpwd) {
        if(newverpwd == null||newverpwd.equals("")){
            updateIspwd("0");
        }else {
            updateIspwd("1");
        }
        ServerConfig.verPwd = newverpwd == null ? "" : newverpwd;
    }

    public static void updateIspwd(String newisp){
        ServerConfig.ispwd = newisp;
    }

    public static void updateStdelay(String newdelay){
        ServerConfig.stdelay = newdelay;
    }

    public static void updateUdprun(String newudprun){
        ServerConfig.udprun = newudprun;
    }

    public static void updateAcLof(String newacLof){
        ServerConfig.acLof = newacLof;
    }

    /**
     * Replaces the array reference outright; the shown code never reads clist back.
     */
    public static void updateClist(JSONArray newclist) {
        ServerConfig.clist = newclist;
    }
    public static void updateMaxnp(String newmaxnp){
        ServerConfig.maxnp = newmaxnp;
    }

    // ================== UDP Server 线程 ==================
    private static class UdpServerThread extends Thread {
        private static SysTool sysTool = new SysTool();
        private volatile boolean running = true;
        private DatagramSocket socket;
        private static final AtomicLong REQUEST_COUNTER = new AtomicLong(0);
        private ScheduledExecutorService scheduler;
        private final ByteBuffer timeBuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);

        /**
         * One row per client address, refreshed on every c2000 report; null fields become "" so
         * the snapshot always emits strings.
         */
        private static class ClientEntry {
            long lastSeen;
            String tid;
            String loadStatus;
            String clientHeadImg;
            String clientName;

            ClientEntry(long lastSeen, String tid, String loadStatus, String clientHeadImg, String clientName) {
                this.lastSeen = lastSeen;
                this.tid = tid == null ? "" : tid;
                this.loadStatus = loadStatus == null ? "" : loadStatus;
                this.clientHeadImg = clientHeadImg == null ? "" : clientHeadImg;
                this.clientName = clientName == null ? "" : clientName;
            }
        }

        /**
         * Static, so the client list outlives any single thread instance and is read by the plugin
         * through the service's static getters while the receive thread and the pruning task write
         * it concurrently.
         */
        private static final Map<String, ClientEntry> clients = new ConcurrentHashMap<String, ClientEntry>();

        private long currentNanos() {
            return System.nanoTime();
        }

        /**
         * Runs on the scheduler thread once a second, so an entry disappears between 6 and about 7
         * seconds after its last c2000 report.
         */
        private void pruneStaleClients() {
            final long TTL_MS = 6000L;   // 6 秒无上报则认为掉线
            long now = System.currentTimeMillis();
            int removed = 0;
            for (Map.Entry<String, ClientEntry> e : clients.entrySet()) {
                ClientEntry ce = e.getValue();
                if (ce != null && (now - ce.lastSeen) > TTL_MS) {
                    // The two-argument remove only deletes if the entry is still the same object,
                    // so a fresh report that replaced it during the scan is kept.
                    if (clients.remove(e.getKey(), ce)) removed++;
                }
            }
            // Only removals fire the event; new clients appear silently and are seen only through
            // the getters or the next removal.
            if (removed > 0 && globalUniInstance != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("event", "client_list_update");
                params.put("active_count", clients.size());
                globalUniInstance.fireGlobalEventCallback("ClientListUpdate", params);
            }
        }

        public static int getClientCount() {
            return clients.size();
        }

        /**
         * Builds a fresh array each call, with the client IP under clname, so callers can read it
         * without holding any lock on the live map.
         */
        public static JSONArray snapshotClients() {
            JSONArray result = new JSONArray();
            for (Map.Entry<String, ClientEntry> e : clients.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("clname", e.getKey());
                o.put("tid", e.getValue().tid);
                o.put("loasts", e.getValue().loadStatus);
                o.put("cliheadimg", e.getValue().clientHeadImg);
                o.put("cliname", e.getValue().clientName);
                o.put("lastSeen", e.getValue().lastSeen);
                result.add(o);
            }
            return result;
        }

        /**
         * ctrsts is stored as a JSON string but sent as an array; empty or unparseable text
         * becomes an empty array instead of failing the reply.
         */
        private static JSONArray parseJsonArray(String s) {
            if (s == null || s.trim().isEmpty()) return new JSONArray();
            try {
                return JSON.parseArray(s);
            } catch (Exception e) {
                return new JSONArray();
            }
        }

        private static int parseIntOr(String s, int def) {
            if (s == null || s.trim().isEmpty()) return def;
            try {
                return Integer.parseInt(s);
            } catch (Exception e) {
                return def;
            }
        }

        /**
         * Parses through double so decimal text is accepted and truncated toward zero, for example
         * "1234.9" gives 1234; empty or bad input gives def.
         */
        private static long parseLongOr(String s, long def) {
            if (s == null || s.trim().isEmpty()) return def;
            try {
                return (long) Double.parseDouble(s);
            } catch (Exception e) {
                return def;
            }
        }

        /**
         * Field initializers read every volatile setting once at construction, so values cannot
         * change while one reply is being assembled.
         */
        private static class ServerConfigSnapshot {
            final String mmid = ServerConfig.mmid;
            final String plst = ServerConfig.plst;
            final String keys = ServerConfig.keys;
            final String speed = ServerConfig.speed;
            final String ctrsts = ServerConfig.ctrsts;
            final String skto = ServerConfig.skto;
            final String msbcomped = ServerConfig.msbcomped;
            final String cvol = ServerConfig.cvol;
            final String udprun = ServerConfig.udprun;
            final String aclof = ServerConfig.acLof;
            final String appusername = ServerConfig.appusername;
            final String appcode = ServerConfig.appCode;
            final String appusrheadimg = ServerConfig.appUsrHeadimg;
            final String ispwd = ServerConfig.ispwd;
            final String stdelay = ServerConfig.stdelay;
            final String verpwd = ServerConfig.verPwd;
            final String maxnp = ServerConfig.maxnp;
        }

        private static ServerConfigSnapshot snapshotServerConfig() {
            return new ServerConfigSnapshot();
        }

        /**
         * Runs on the service's main thread: sets up the socket and starts the pruning schedule
         * before the thread itself starts.
         */
        UdpServerThread() {
            super("udp-time-server");
            setPriority(Thread.MAX_PRIORITY);
            try {
                // Created unbound so address reuse and buffer sizes are applied before bind; if
                // any step throws, socket stays null and run returns at once.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setReceiveBufferSize(256 * 1024);
                socket.setSendBufferSize(256 * 1024);
                socket.setTrafficClass(0x10);
                socket.bind(new InetSocketAddress(PORT));
            } catch (Exception ignore) {
                if (socket != null) socket.close();
                socket = null;
            }

            if (socket != null) {
                try {
                    // Best effort: any failure leaves an ordinary socket that still serves the
                    // clock replies.
                    enableHwTimestamping(socket);
                } catch (Exception ignore) {
                }
            }

            // Starts pruning even when the socket failed to open, and keeps running until
            // shutdown.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(() -> {
                pruneStaleClients();
            }, 1, 1, TimeUnit.SECONDS);
        }

        void shutdown() {
            // The flag is cleared before the socket is closed, so the exception that close raises
            // inside a blocked receive is not logged as an error.
            running = false;
            if (socket != null) socket.close();
            if (scheduler != null) {
                scheduler.shutdown();
                try {
                    if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                        scheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    scheduler.shutdownNow();
                }
            }
        }

        /**
         * Reaches the socket's file descriptor by reflection and sets an option on it; every
         * exception is swallowed, so on platforms without these internals nothing changes.
         */
        private static void enableHwTimestamping(DatagramSocket s) {
            try {
                Field impl = DatagramSocket.class.getDeclaredField("impl");
                impl.setAccessible(true);
                Object socketImpl = impl.get(s);
                Field fdField = socketImpl.getClass().getDeclaredField("fd");
                fdField.setAccessible(true);
                java.io.FileDescriptor fd = (java.io.FileDescriptor) fdField.get(socketImpl);

                Class<?> ioUtil = Class.forName("sun.nio.ch.Net");
                java.lang.reflect.Method setIntOpt = ioUtil.getDeclaredMethod("setInt", java.io.FileDescriptor.class, int.class, int.class);
                setIntOpt.setAccessible(true);
                setIntOpt.invoke(null, fd, 37, 7);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void run() {
            // Buffers and packets are allocated once and reused for every request, so replies
            // larger than BUFFER_SIZE are not supported by sendBuf, and JSON replies swap in their
            // own array instead.
            byte[] recvBuf = new byte[BUFFER_SIZE];
            byte[] sendBuf = new byte[BUFFER_SIZE];
            DatagramPacket recvPkt = new DatagramPacket(recvBuf, recvBuf.length);
            DatagramPacket sendPkt = new DatagramPacket(sendBuf, sendBuf.length);
            if (socket == null) return; // 端口绑定失败，不进入接收循环
            // Marks the server as running in the shared settings, which later c0001 replies report
            // as udprun.
            updateUdprun("1");
            while (running) {
                try {
                    socket.receive(recvPkt);
                    byte[] datas = recvPkt.getData();
                    int dataLength = recvPkt.getLength();
                    String clientIp = recvPkt.getAddress().getHostAddress();
                    // 获取最新配置快照
                    ServerConfigSnapshot config = snapshotServerConfig();
                    long nanos = REQUEST_COUNTER.incrementAndGet() % 1000;
                    JSONObject obj = null;
                    try {
                        // Only text that starts with { and ends with } is parsed; anything else
                        // leaves obj null and falls through to the clock reply.
                        String jsonStr = new String(datas, 0, dataLength, "UTF-8").trim();
                        if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
                            obj = JSON.parseObject(jsonStr, Feature.DisableSpecialKeyDetect);
                        }
                    } catch (Exception ignore) {
                    }

                    // A c2000 report both refreshes the client row and still gets a JSON reply
                    // below, which for this acid is an empty object.
                    if (obj != null && "c2000".equals(obj.getString("acid"))) {
                        String clTid = obj.getString("tid");
                        String loadStatus = obj.getString("loasts");
                        String clientHeadImg = obj.getString("cliheadimg");
                        String clientName = obj.getString("cliname");
                        long now = System.currentTimeMillis();
                        clients.put(clientIp, new ClientEntry(now, clTid, loadStatus, clientHeadImg, clientName));
                    }
                    // Any packet carrying a nonempty acid gets a JSON reply; an acid not matched
                    // below is answered with {}.
                    if (obj != null && obj.containsKey("acid") && obj.getString("acid") != null && !obj.getString("acid").isEmpty()) {
                        JSONObject response = new JSONObject();
                        String acid = obj.getString("acid");
                        if ("c0001".equals(acid)) {
                            String elapsed = HbAndInterface.getSampleTimenow2();
                            String isplayend = HbAndInterface.getisplayend();
                            // Elapsed play time is shifted back by the compensation delay and
                            // clamped at zero, for example 5000 with stdelay "300" gives 4700,
                            // while 200 with stdelay "300" gives 0.
                            long playTime = parseLongOr(elapsed, 0L);
                            long delay = parseLongOr(config.stdelay, 0L);
                            if (delay > 0) {
                                playTime = Math.max(0, playTime - delay);
                            }
                            JSONObject repdata = new JSONObject();
                            repdata.put("mmid", config.mmid);
                            repdata.put("plst", config.plst);
                            repdata.put("keys", config.keys);
                            repdata.put("speed", config.speed);
                            repdata.put("ctrsts", parseJsonArray(config.ctrsts));
                            repdata.put("skto", config.skto);
                            repdata.put("songpplaytime", String.valueOf(playTime));
                            repdata.put("isplayend", isplayend);
                            repdata.put("msbcomped", config.msbcomped);
                            repdata.put("cvol", config.cvol);
                            repdata.put("udprun", config.udprun);
                            repdata.put("aclof", config.aclof);
                            response.put("acid", "c0001");
                            response.put("repdata", repdata);
                        } else if ("c0000".equals(acid)) {
                            // The reply carries host details only when tokenudp matches; otherwise
                            // repdata stays empty and the response has no acid key.
                            JSONObject repdata = new JSONObject();
                            // 服务器确认令牌是否合法
                            if("UDP_TOKEN_PLACEHOLDER".equals(obj.getString("tokenudp"))) {
                                String usethisip = sysTool_.getIPAddress_udps();
                                // An empty local address falls back to loopback, so the host IP
                                // sent back is never empty.
                                if (usethisip.equals("")) {
                                    usethisip = "127.0.0.1";
                                }
                                if(!usethisip.equals("")) {
                                    response.put("acid", "c0000");
                                    repdata.put("code", "0");
                                    repdata.put("hostip", usethisip);
                                    repdata.put("sys", "3");
                                    repdata.put("appu", config.appusername);
                                    repdata.put("appc", config.appcode);
                                    repdata.put("apph", config.appusrheadimg);
                                    repdata.put("ispwd", config.ispwd);
                                }
                            }
                            response.put("repdata", repdata);
                        }else if("c1000".equals(acid)){
                            JSONObject repdata = new JSONObject();
                            // The room limit defaults to 8 when maxnp is empty or not an integer;
                            // the count is of clients seen through c2000 within the timeout, so a
                            // joiner not yet reporting is not included.
                            int maxnp = parseIntOr(config.maxnp, 8);
                            boolean canjoin = clients.size() < maxnp;
                            String clientverPwd = obj.getString("verpwd");
                            if (clientverPwd == null)
                                clientverPwd = "";
                            // A missing client password is compared as "", which matches a stored
                            // "" when no password is set.
                            boolean pwdbool = clientverPwd.equals(config.verpwd);
                            if(canjoin&&pwdbool){
                                response.put("acid", "c1000");
                                repdata.put("code", "0");
                            }else if(canjoin == false) {
                                response.put("acid", "c1000");
                                repdata.put("code", "-2");
                                repdata.put("msg", "人数已满");
                            }else if(pwdbool == false) {
                                response.put("acid", "c1000");
                                repdata.put("code", "-1");
                                repdata.put("msg", "密码不正确");
                            }
                            response.put("repdata", repdata);
                        }
                        // Replies go back to the exact source address and port of the request.
                        try {
                            byte[] out = response.toString().getBytes("UTF-8");
                            sendPkt.setData(out, 0, out.length);
                            sendPkt.setAddress(recvPkt.getAddress());
                            sendPkt.setPort(recvPkt.getPort());
                            socket.send(sendPkt);
                        } catch (IOException e) {
                            if (running) {
                                Log.e(TAG, "UDP receive/send error", e);
                            }
                        }
                    } else {
                        // System.nanoTime has an arbitrary origin, so the 8 big-endian bytes are
                        // only useful for comparing readings from this same server.
                        long nowNs = currentNanos();
                        ByteBuffer tb = ByteBuffer.wrap(sendBuf).order(ByteOrder.BIG_ENDIAN);
                        tb.putLong(nowNs);
                        try {
                            sendPkt.setData(sendBuf, 0, 8);
                            sendPkt.setAddress(recvPkt.getAddress());
                            sendPkt.setPort(recvPkt.getPort());
                            socket.send(sendPkt);
                        } catch (IOException e) {
                            if (running) {
                                Log.e(TAG, "UDP receive/send error", e);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Errors from a closed socket after shutdown are ignored; otherwise the loop
                    // logs and keeps serving the next packet.
                    if (running) {
                        Log.e(TAG, "UDP receive/send error", e);
                    }
                } catch (Exception e) {
                    if (running) {
                        Log.e(TAG, "UDP loop unexpected error", e);
                    }
                }
            }
        }
    }

    /**
     * Reports true only when the service instance is still reachable, its thread is alive, the run
     * flag is set and the socket is open; a failed bind or a finished thread gives false.
     */
    public static boolean isUdpServiceReallyRunning() {
        TimeSyncService s = null;
        if (sInstanceWeakRef != null) {
            s = sInstanceWeakRef.get();
        }
        if (s != null && s.mThread != null) {
            if (!s.mThread.isAlive()) {
                return false;
            }
            boolean flag = s.mThread.running;
            boolean socketOk = s.mThread.socket != null && !s.mThread.socket.isClosed();
            return flag && socketOk;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Enters the foreground with a notification before starting the UDP thread, so the server runs
     * under a visible service notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstanceWeakRef = new WeakReference<>(this);
        // The channel must exist on Android O and later before the notification that names "time"
        // is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ch = new NotificationChannel("time", "TimeSync", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(ch);
        }
        NotificationCompat.Builder n = new NotificationCompat.Builder(this, "time")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("UDP Time Sync")
                .setContentText("Running...");
        // Android Q and later take the data-sync foreground type as a third argument; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, n.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, n.build());
        }

        mThread = new UdpServerThread();
        mThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the receive loop and the pruning task; the client map is static and keeps its
        // entries until they age out or a new thread prunes them.
        if (mThread != null) mThread.shutdown();
    }
    // ================== UniPlugin 集成 ==================
    public static int getActiveClientCount() {
        return UdpServerThread.getClientCount();
    }
    public static JSONArray getActiveClients() {
        return UdpServerThread.snapshotClients();
    }
    /**
     * Null until the plugin registers an instance; pruning then skips the client list event.
     */
    private static volatile UniSDKInstance globalUniInstance = null;
    public static void setUniSDKInstance(UniSDKInstance instance) {
        globalUniInstance = instance;
    }
}
