/*
 * Runs a foreground Android service that answers UDP datagrams on port 5000, either with JSON
 * replies to commands or with an 8-byte timestamp. Static update methods write volatile fields in
 * ServerConfig, and the receive loop copies them into a ServerConfigSnapshot for each packet.
 * Clients that send the c2000 command are kept in a static map keyed by sender address, and a
 * scheduled task removes entries older than six seconds, then reports the change through the
 * UniSDKInstance set by setUniSDKInstance. onCreate builds and starts the thread, whose
 * constructor binds the socket; onDestroy calls terminate, which closes that socket to unblock the
 * receive call.
 */
package io.dcloud.uniplugin;

import com.dordetro.uniplugin.SysTool;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

/**
 * Publishes itself through a weak reference, so static status checks can reach the running thread
 * without keeping the service alive.
 */
public class TimeSyncService extends Service {

    private static final String TAG = "TimeSyncSrv";
    /**
     * Written in onCreate and read by isUdpServiceReallyRunning; it stays null until the service
     * has been created once.
     */
    private static volatile WeakReference<TimeSyncService> sInstanceWeakRef;
    private static final int PORT = 5000;
    /**
     * Both packet buffers have this size, so a longer datagram is truncated on receive; its text
     * then may not end with "}", and the client gets a timestamp reply instead.
     */
    private static final int BUFFER_SIZE = 1024;
    private UdpThread mThread;
    // 全局请求计数器（线程安全）
    private static final AtomicLong REQUEST_COUNTER = new AtomicLong(0);
    static private SysTool sysTool = new SysTool();
    // 用volatile变量替代synchronized锁（减少锁竞争）
    private static class ServerConfig {
        // 核心参数（加volatile保证可见性）
        static volatile String tid = "";
        /**
         * Parsed as a number in the same unit as the play time; for example, a play time of
         * "12345.7" with stdelay "300" is sent as 12045.
         */
        static volatile String stdelay = "0";   //时差延迟间隔
        static volatile String Ispwd = "0";
        /**
         * The default of 8 matches the fallback used in the c1000 branch, so a non-numeric value
         * also allows 8 clients.
         */
        static volatile String maxnp = "8";
        /**
         * Compared to the client's verpwd in c1000; when it is empty, a client passes only by
         * sending an empty or missing verpwd.
         */
        static volatile String Verpwd = "";
        static volatile String Appusername = "";
        static volatile String AppCode = "";
        static volatile String AppuserHeadimg = "";
        static volatile String acid = "";
        static volatile String mmid = "";
        static volatile String plst = "0";
        static volatile String keys = "";
        static volatile String speed = "100";
        /**
         * Only the reference is volatile; updateClist swaps in the array exactly as the caller
         * passed it.
         */
        static volatile JSONArray clist =new JSONArray(); //在线用户列表
        static volatile String cacid = ""; //初始命令动作
        static volatile String ctrsts = "";
        static volatile String udprun = ""; // udp服务是否运行正常
        static volatile String aclof = "0"; // 应用是否启动成功
        static volatile String skto = ""; // 服务端拖动播放时间
        static volatile String songpplaytime = "0"; // 服务端播放时间
        static volatile String currsubnum = "0"; // 播放当前字幕序号,预留
        static volatile String msbcomped = "0"; // 当前字幕循环次数,预留
        static volatile String cvol = "100"; // 预留，当前音量

    }

    // 提供公共getter方法
    public static int getActiveClientCount() {
        // Counts map entries at call time, which can include clients silent for up to about seven
        // seconds until the next cleanup pass.
        return UdpThread.getActiveClientCount();
    }

    /**
     * Builds a new array on every call from the current map entries.
     */
    public static JSONArray getActiveClients() {
        return UdpThread.getActiveClients();
    }

    /**
     * 更新各个服务参数（立即生效，无需重启服务）
     */
    // 实时更新参数的方法（UniApp可调用）
    public static void updateTid(String tid) { ServerConfig.tid = tid; }
    public static void updateStdelay(String stdelay) { ServerConfig.stdelay= stdelay; }// 时差补偿，一般填0
    public static void updateIspwd(String ispwd) { ServerConfig.Ispwd= ispwd; }
    public static void updateMaxnp(String maxnp) { ServerConfig.maxnp= maxnp; }
    /**
     * Derives the password flag from the value, e.g. "abc" sets Ispwd "1", while null or "" sets
     * "0"; a later updateIspwd call overrides that flag.
     */
    public static void updateVerPwd(String Verpwd) {
        if(Verpwd != null && !Verpwd.equals("")){
            updateIspwd("1");
        }else{
            updateIspwd("0");
        }
        // Null is stored as "", so the equals check in c1000 never sees null.
        ServerConfig.Verpwd= Verpwd == null ? "": Verpwd;
    }
    public static void updateAppusername(String Appusername) { ServerConfig.Appusername= Appusername; }
    public static void updateAppCode(String AppCode) { ServerConfig.AppCode= AppCode; }
    public static void updateAppUsrHeadimg(String AppuserHeadimg) { ServerConfig.AppuserHeadimg= AppuserHeadimg; }
    public static void updateAcid(String acid) { ServerConfig.acid = acid; }
    public static void updateMmid(String mmid) { ServerConfig.mmid = mmid; }
    public static void updatePlst(String plst) { ServerConfig.plst = plst; }
    public static void updateKeys(String keys) { ServerConfig.keys = keys; }
    public static void updateSpeed(String speed) { ServerConfig.speed = speed; }
    public static void updateClist(JSONArray clist) { ServerConfig.clist = clist; }
    public static void updateCacid(String cacid) { ServerConfig.cacid = cacid; }
    public static void updateCtrsts(String ctrsts) { ServerConfig.ctrsts = ctrsts; }
    public static void updateUdprun(String udprun) { ServerConfig.udprun = udprun; }
    public static void updateAcLof(String aclof) { ServerConfig.aclof = aclof; }
    public static void updateSkto(String skto) { ServerConfig.skto = skto; }
    public static void updateSongpplaytime(String songpplaytime) { ServerConfig.songpplaytime = songpplaytime; }
    public static void updateCurrsubnum(String currsubnum) { ServerConfig.currsubnum = currsubnum; }
    public static void updateMsbcomped(String msbcomped) { ServerConfig.msbcomped = msbcomped; }
    public static void updateCvol(String cvol) { ServerConfig.cvol = cvol; }

    /**
     * 获取参数快照（无锁，直接读取volatile变量）
     * 这里用简单方案：不可变ServerConfig快照
     */
    private static ServerConfigSnapshot snapshotServerConfig() {
        // 无需锁：直接读取volatile变量，构造轻量快照
        return new ServerConfigSnapshot();
    }

    @Override
    public void onCreate() { super.onCreate();
        // Set before the thread starts, so isUdpServiceReallyRunning can find this instance as
        // soon as the socket is live.
        sInstanceWeakRef = new WeakReference<>(this);

        // On API 26+ the channel "time" must exist before the notification built on it is posted;
        // creating an existing channel again changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel ch = new NotificationChannel("time","TimeSync", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(ch);
        }
        Notification n = new NotificationCompat.Builder(this,"time")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("UDP Time Sync")
                .setContentText("Running...")
                .build();

        // API 29+ 声明前台服务类型 dataSync
        if (Build.VERSION.SDK_INT >= 29) {
            // API 29+ passes the dataSync service type alongside notification id 1.
            startForeground(1, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, n);
        }

        // The constructor runs here on the main thread, binding the socket and scheduling cleanup;
        // if binding fails, run returns at once but the cleanup task still runs.
        mThread = new UdpThread();
        mThread.start();
    }

    /**
     * Not bindable: the service only runs as a started service, and binders get no interface.
     */
    @Override public IBinder onBind(Intent i){ return null; }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // terminate clears running before closing the socket, so the exception from the blocked
        // receive ends the loop without being logged.
        if (mThread != null) mThread.terminate();
    }

    /**
     * Reaches the socket's native descriptor by reflection on private fields and a hidden class,
     * then calls setInt with fixed arguments; any failure at any step is swallowed and leaves the
     * socket unchanged.
     */
    private static void enableHwTimestamping(DatagramSocket socket) {
        try {
            // 1. 通过反射获取 DatagramSocket 的底层文件描述符
            Field implField = DatagramSocket.class.getDeclaredField("impl");
            implField.setAccessible(true);
            Object impl = implField.get(socket);
            Field fdField = impl.getClass().getDeclaredField("fd");
            fdField.setAccessible(true);
            FileDescriptor fd = (FileDescriptor) fdField.get(impl);

            // 2. 调用 Net 类的 setInt 方法（反射）
            // Net 类的路径：sun.nio.ch.Net
            Class<?> netClass = Class.forName("sun.nio.ch.Net");
            Method setIntMethod = netClass.getDeclaredMethod(
                    "setInt",
                    FileDescriptor.class, // 第一个参数：文件描述符
                    int.class,            // 第二个参数
                    int.class             // 第三个参数
            );
            setIntMethod.setAccessible(true); // 绕过方法访问权限检查

            // 3. 通过反射调用 Net.setInt 设置参数
            setIntMethod.invoke(null, fd, 37, 7); // 静态方法，第一个参数为 null

        } catch (Exception e) {
            // 捕获反射过程中的所有异常（不支持时忽略，仍用 nanoTime）
        }
    }

    /**
     * True when all three hold: the instance still exists, its thread is alive, and the loop flag
     * is set with an open socket.
     */
    public static boolean isUdpServiceReallyRunning() {
        TimeSyncService s = (sInstanceWeakRef != null) ? sInstanceWeakRef.get() : null;
        if (s == null || s.mThread == null) return false;
        if (!s.mThread.isAlive()) return false;
        // socket is null when binding failed and closed after terminate, so both cases report
        // false even while the thread object exists.
        return s.mThread.running && s.mThread.socket != null && !s.mThread.socket.isClosed();
    }

    /**
     * Set from the UniApp side; while null, cleanup removals fire no event.
     */
    private static volatile UniSDKInstance globalUniInstance = null;
    public static void setUniSDKInstance(UniSDKInstance instance) {
        globalUniInstance = instance;
    }

    // 客户端信息内部类
    private static class ClientInfo {
        String tid;
        String loasts;
        String cliheadimg;
        String cliname;
        /**
         * Wall-clock milliseconds from the c2000 packet, compared in cleanupInactiveClients
         * against the same clock.
         */
        long lastSeen;   // 客户端最后连接时间戳

        /**
         * Nulls become "" so getActiveClients never writes null values into the JSON.
         */
        ClientInfo(long lastSeen,String tid, String loasts, String cliheadimg, String cliname) {
            this.lastSeen= lastSeen;
            this.tid = tid == null ? "" : tid;
            this.loasts = loasts == null ? "" : loasts;
            this.cliheadimg = cliheadimg == null ? "" : cliheadimg;
            this.cliname = cliname == null ? "" : cliname;
        }
    }

    /**
     * 参数快照类：持有当前参数的不可变副本（无数据竞争，无锁也线程安全）
     */
    private static class ServerConfigSnapshot {
        final String mmid;
        final String plst;
        final String keys;
        final String speed;
        final String ctrsts;
        final String skto;
        final String msbcomped;
        final String cvol;
        final String udprun;
        final String aclof;
        final String appusername;
        final String appCode;
        final String appuserHeadimg;
        final String ispwd;
        final String stdelay;
        final String verpwd;
        final String maxnp;

        /**
         * Each volatile field is read once here, so every reply built from this object uses those
         * values even if UniApp updates fields mid-packet.
         */
        ServerConfigSnapshot() {
            // 无需锁：直接读取volatile变量（volatile保证可见性，无锁开销）
            this.mmid = ServerConfig.mmid;
            this.plst = ServerConfig.plst;
            this.keys = ServerConfig.keys;
            this.speed = ServerConfig.speed;
            this.ctrsts= ServerConfig.ctrsts;
            this.skto= ServerConfig.skto;

            this.msbcomped= ServerConfig.msbcomped;
            this.cvol = ServerConfig.cvol;
            this.udprun = ServerConfig.udprun;
            this.aclof = ServerConfig.aclof;
            this.appusername = ServerConfig.Appusername;
            this.appCode = ServerConfig.AppCode;
            this.appuserHeadimg = ServerConfig.AppuserHeadimg;
            this.ispwd = ServerConfig.Ispwd;
            this.stdelay = ServerConfig.stdelay;
            this.verpwd = ServerConfig.Verpwd;
            this.maxnp = ServerConfig.maxnp;
        }
    }

    /**
     * The client map is static, so it is shared by every thread instance and outlives onDestroy
     * until a cleanup pass removes old entries.
     */
    private static class UdpThread extends Thread {
        private DatagramSocket socket;
        /**
         * Volatile because terminate writes it from the main thread while run reads it on this
         * thread.
         */
        private volatile boolean running = true;

        // 客户端集合（线程安全，无需额外锁）
        static private SysTool sysTool = new SysTool();
        /**
         * Keyed by host address only, so two clients on one IP but different ports share a single
         * entry.
         */
        private  static final Map<String, ClientInfo> activeClients = new ConcurrentHashMap<>();

        // 客户端活跃度检测（独立定时任务，避免阻塞通信）
        private ScheduledExecutorService cleanupScheduler;

        private final ByteBuffer buf8 = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);

        static int getActiveClientCount() {
            return activeClients.size();
        }

        static JSONArray getActiveClients() {
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, ClientInfo> entry : activeClients.entrySet()) {
                JSONObject jso = new JSONObject();
                // The clname key carries the sender's IP address, which is the map key.
                jso.put("clname",entry.getKey()); //  hostAddress
                jso.put("tid",entry.getValue().tid);
                jso.put("loasts",entry.getValue().loasts);
                jso.put("cliheadimg",entry.getValue().cliheadimg);
                jso.put("cliname",entry.getValue().cliname);
                jso.put("lastSeen",entry.getValue().lastSeen); // 客户端最后连接时间戳
                arr.add(jso);
            }


            return arr;
        }

        @Override
        public void run() {
            // sendBuf is reused for each timestamp reply; command replies point the packet at a
            // separate array.
            byte[] recvBuf = new byte[BUFFER_SIZE];
            byte[] sendBuf = new byte[BUFFER_SIZE];
            DatagramPacket recv = new DatagramPacket(recvBuf, recvBuf.length);
            DatagramPacket send = new DatagramPacket(sendBuf, sendBuf.length);
            // A null socket means the constructor failed to bind, so udprun is not set to "1".
            if (socket == null) return; // 端口绑定失败，不进入接收循环
            updateUdprun("1");

            while (running) {
                try {
                    // 接收请求
                    socket.receive(recv);

                    final int len = recv.getLength();
                    final byte[] reqData = recv.getData();
                    // Replies go to this address and the packet's port, read from the same packet
                    // after receive.
                    final String clientHostAddress = recv.getAddress().getHostAddress();

                    // 请求计数
                    REQUEST_COUNTER.incrementAndGet();

                    // 快照参数（无锁）
                    ServerConfigSnapshot cfg = snapshotServerConfig();

                    // 处理客户端注册
                    JSONObject jsoin = null;
                    try {
                        // Empty or non-brace text, e.g. a zero-length probe, leaves jsoin null and
                        // takes the timestamp path without calling the parser.
                        String str = new String(reqData, 0, len, "UTF-8").trim();
                        // 快速校验JSON格式，避免解析错误
                        if (str.startsWith("{") && str.endsWith("}")) {
                            jsoin = JSONObject.parseObject(str, Feature.DisableSpecialKeyDetect);
                        }
                    } catch (Exception e) {
                        // 解析失败直接跳过，不影响通信
                    }

                    // 更新客户端列表（快速处理，避免阻塞）
                    if (jsoin != null) {
                        // Only c2000 refreshes lastSeen, not c0001, so a client must resend c2000
                        // within six seconds to stay listed; its packet then reaches the command
                        // block, matches no branch, and receives "{}".
                        if ("c2000".equals(jsoin.getString("acid"))) {

                            String tid = jsoin.getString("tid");
                            String loasts = jsoin.getString("loasts");
                            String cliheadimg = jsoin.getString("cliheadimg");
                            String cliname = jsoin.getString("cliname");
                            long crtime= System.currentTimeMillis();
                            // 覆盖而非锁修改
                            activeClients.put(clientHostAddress, new ClientInfo(crtime,tid,loasts,cliheadimg,cliname));
                        }
                    }

                    // 快速路径：处理特殊命令
                    if (jsoin != null && jsoin.containsKey("acid") && jsoin.getString("acid") != null && !jsoin.getString("acid").isEmpty()) {
                        // Starts empty, so an unknown acid, or c2000, is answered with an empty
                        // object.
                        JSONObject jsoret = new JSONObject();
                        String acidValue=jsoin.getString("acid");
                        if("c0001".equals(acidValue)){  // 心跳命令 响应
                            String mmid2 = com.dordetro.uniplugin.HbAndInterface.getSampleTimenow2();
                            String isPlayEnd = com.dordetro.uniplugin.HbAndInterface.getisplayend();
                            // The fraction is truncated, e.g. "1234.9" becomes 1234; null or
                            // non-numeric text gives 0.
                            long songpplaytimeValue = safeParseLongFromDoubleString(mmid2, 0);
                            long stdelayTime = safeParseLongFromDoubleString(cfg.stdelay,0);
                            // 客户端测时差，让歌曲推后，可调整参数修正时差
                            if (stdelayTime > 0) {
                                // Clamped at zero: a play time of 200 with a delay of 300 is sent
                                // as 0 rather than -100.
                                songpplaytimeValue = Math.max(0, songpplaytimeValue - stdelayTime);
                            }


                            JSONObject repdata = new JSONObject();
                            repdata.put("mmid", cfg.mmid);
                            repdata.put("plst", cfg.plst);
                            repdata.put("keys", cfg.keys);
                            repdata.put("speed", cfg.speed);
                            // ctrsts holds JSON array text; blank or unparsable text is sent as an
                            // empty array.
                            repdata.put("ctrsts", safeParseArray(cfg.ctrsts));
                            repdata.put("skto", cfg.skto); //视频播放跳转到，预留
                            repdata.put("songpplaytime", String.valueOf(songpplaytimeValue));
                            repdata.put("isplayend", isPlayEnd); //预留

                            repdata.put("msbcomped", cfg.msbcomped); //预留
                            repdata.put("cvol", cfg.cvol); // 预留
                            repdata.put("udprun", cfg.udprun);
                            repdata.put("aclof", cfg.aclof);
                            jsoret.put("acid","c0001");
                            jsoret.put("repdata",repdata);
                        }else if("c0000".equals(acidValue)){
                            // 申请连接到应用命令，返回一次性连接请求响应
                            JSONObject repdata = new JSONObject();
                            // On a token mismatch repdata stays empty and acid is not set, so the
                            // reply is {"repdata":{}}.
                            if("YOUR_UDP_TOKEN".equals(jsoin.getString("tokenudp"))){
                                String localip = TimeSyncService.sysTool.getIPAddress_udps();
                                // A null IP result would throw at equals; the outer catch logs it
                                // and that request gets no reply.
                                if (localip.equals("")){
                                    localip = "127.0.0.1";
                                }
                                if(!localip.equals("")){
                                    jsoret.put("acid","c0000");
                                    repdata.put("code","0");
                                    repdata.put("hostip", localip);
                                    repdata.put("sys", "3");
                                    repdata.put("appu", cfg.appusername);
                                    repdata.put("appc", cfg.appCode);
                                    repdata.put("apph", cfg.appuserHeadimg);
                                    repdata.put("ispwd", cfg.ispwd);
                                }

                            }

                            jsoret.put("repdata",repdata);
                        }else if("c1000".equals(acidValue)) {
                            // 申请连接到应用命令，带密码验证
                            JSONObject repdata = new JSONObject();
                            // Non-numeric maxnp such as "abc" falls back to 8.
                            int maxnp2 = safeParseInt(cfg.maxnp, 8);

                            // The count may already include this requester if it sent c2000; with
                            // maxnp 8 and 8 listed, it still gets -2.
                            boolean isOK = (activeClients.size() < maxnp2);
                            String verpwd = jsoin.getString("verpwd");
                            if(verpwd == null){
                                verpwd = "";
                            }
                            // A missing verpwd was turned into "" above, so it matches when the
                            // server password is empty.
                            boolean isveped = verpwd.equals(cfg.verpwd);
                            // Capacity is checked before the password, so a full server answers -2
                            // even when the password is wrong too.
                            if(isOK && isveped) {
                                jsoret.put("acid", "c1000");
                                repdata.put("code", "0");
                            }else if(!isOK){
                                jsoret.put("acid","c1000");
                                repdata.put("code","-2");
                                repdata.put("msg","人数已满");
                            }else if(!isveped){
                                jsoret.put("acid","c1000");
                                repdata.put("code","-1");
                                repdata.put("msg","密码不正确");
                            }

                            jsoret.put("repdata",repdata);
                        }

                        // 发送响应（未识别的命令返回空对象）
                        byte[] sendBytes = jsoret.toString().getBytes("UTF-8");
                        // setData repoints the packet at this array; the timestamp branch calls
                        // setData on sendBuf again, so the two paths don't mix buffers.
                        send.setData(sendBytes,0,sendBytes.length);
                        send.setAddress(recv.getAddress());
                        send.setPort(recv.getPort());
                        socket.send(send);

                    } else {
                        // 时间戳响应

                    // 写入发送缓冲区（避免重复分配）
                    long sendTime = getTxTimestamp();
                    // Big-endian puts the most significant byte first in the eight bytes written
                    // at index 0.
                    ByteBuffer bb = ByteBuffer.wrap(sendBuf).order(ByteOrder.BIG_ENDIAN);
                    bb.putLong(sendTime);

                    // 发送响应（复用DatagramPacket）
                    send.setData(sendBuf, 0, 8); // 明确设置长度，避免多余数据发送
                    send.setAddress(recv.getAddress());
                    send.setPort(recv.getPort());
                    socket.send(send);
                }

                } catch (IOException e) {
                    // After terminate, closing the socket throws here; the running check keeps
                    // that expected exception out of the log.
                    if (running) {
                        Log.e(TAG, "UDP receive/send error", e);
                    }
                } catch (Exception e) {
                // Any other error, e.g. from a malformed field, is logged and the loop continues,
                // so one bad packet does not stop the server.
                if (running) {
                    Log.e(TAG, "UDP loop unexpected error", e);
                }
            }
            }
        }

        // 客户端活跃度检测（独立线程，不影响通信）
        private void cleanupInactiveClients() {
            // With a one-second schedule, an entry leaves between 6 and about 7 s after its last
            // c2000; e.g. lastSeen 10000 and now 16001 gives 6001 > 6000, so it is removed.
            final long INACTIVE_THRESHOLD = 6000; // 6秒无心跳视为客户端掉线
            long currentTime = System.currentTimeMillis();
            int removed=0;

            // ConcurrentHashMap iteration is weakly consistent, so it does not fail while the
            // receive loop puts entries concurrently.
            for (Map.Entry<String, ClientInfo> entry : activeClients.entrySet()) {
                ClientInfo info = entry.getValue();
                if (info == null) continue;

                if (currentTime - info.lastSeen > INACTIVE_THRESHOLD) {
                    // Removes only if the entry still holds this exact info; a fresh c2000 that
                    // replaced it during the pass survives.
                    if (activeClients.remove(entry.getKey(), info)) {
                        removed++;
                    }
                }
            }

            // Fires only when a pass removed entries; new registrations trigger no event here.
            if (removed > 0) {
                // 派发全局事件，通知客户端列表变化
                if (globalUniInstance != null) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("event", "client_list_update");
                    data.put("active_count", activeClients.size());
                    // The payload carries the count after removal, read from the map at this
                    // moment.
                    globalUniInstance.fireGlobalEventCallback("ClientListUpdate", data);
                }
            }
        }

        /**
         * Runs on the caller's thread: names this thread, raises its priority, binds the socket
         * and starts the cleanup schedule.
         */
        UdpThread() { super("udp-time-server"); setPriority(MAX_PRIORITY);

            // 初始化Socket（优化参数，提升网络性能）
            try {
                // Created unbound so setReuseAddress can take effect, since it must be set before
                // bind.
                socket = new DatagramSocket(null); // 用null构造，手动配置参数
                socket.setReuseAddress(true); // 端口复用，避免重启后端口占用
                // The operating system may adjust these sizes, so the sizes in effect can differ
                // from those requested.
                socket.setReceiveBufferSize(256 * 1024); // 增大接收缓冲区
                socket.setSendBufferSize(256 * 1024); // 增大发送缓冲区
                socket.setTrafficClass(0x10); // 网络流量分类：低延迟（时间同步场景）
                socket.bind(new InetSocketAddress(PORT)); // 绑定端口
            } catch (Exception e) {
                // On any failure the socket is closed and nulled, which makes run return at once.
                if (socket != null) socket.close();
                socket = null;
            }

            // Timestamping is attempted only on a bound socket.
            if (socket != null) {
                // Try to enable hardware timestamping. If it fails, we still fall back to nanoTime.
                try {
                    enableHwTimestamping(socket);
                } catch (Exception ignored) { /* ignore */ }
            }


            // 初始化客户端清理定时任务（每1秒清理一次无效客户端）
            cleanupScheduler = Executors.newSingleThreadScheduledExecutor();
            // Scheduled even when binding failed; the first pass runs after 1 s, and each later
            // one 1 s after the previous pass finishes.
            cleanupScheduler.scheduleWithFixedDelay(
                    this::cleanupInactiveClients,
                    1, 1, TimeUnit.SECONDS
            );


        }

        // 安全终止线程（确保资源释放）
        void terminate() {
            // The flag is cleared before the close, so the resulting receive exception is seen as
            // shutdown.
            running = false;
            if (socket != null) {
                socket.close(); // 关闭Socket，中断receive阻塞
            }
            if (cleanupScheduler != null) {
                cleanupScheduler.shutdown();
                try {
                    // Waits up to 5 s for a running cleanup pass, then forces shutdown.
                    if (!cleanupScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                        cleanupScheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // Interruption while waiting also forces shutdown, so the scheduler never
                    // stays active.
                    cleanupScheduler.shutdownNow();
                }
            }
        }

        // 工具方法：字节数组转16进制字符串
        private static String bytesToHex(byte[] bytes, int offset, int len) {
            // Two hex digits per byte; the mask gives an int from 0 to 255, e.g. bytes 0x0A and
            // 0xFF yield "0aff".
            StringBuilder sb = new StringBuilder(len * 2);
            for (int i = offset; i < offset + len; i++) {
                sb.append(String.format("%02x", bytes[i] & 0xFF));
            }
            return sb.toString();
        }

        /**
         * Each call reads the clock, so the value is taken just before the reply is written.
         */
        private long getTxTimestamp() {
            // Directly return system time in nanoseconds for maximum precision
            return System.nanoTime();
        }
    }

    // 安全解析Long（解析失败返回默认值）
    private static long safeParseLongFromDoubleString(String str, long defaultVal) {
        // Parses as a double and truncates toward zero: "12.9" gives 12, "-3.5" gives -3, "1e3"
        // gives 1000; "NaN" casts to 0.
        if (str == null || str.trim().isEmpty()) return defaultVal;
        try {
            double dbl = Double.parseDouble(str);
            return (long) dbl;
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Whole numbers only: "12.5" fails and returns the default.
     */
    private static long safeParseLong(String str, long defaultVal) {
        if (str == null || str.trim().isEmpty()) return defaultVal;
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultVal;
        }
    }
    // 安全解析Int
    private static int safeParseInt(String str, int defaultVal) {
        // The blank check trims, but parseInt does not, so " 8" falls back to the default.
        if (str == null || str.trim().isEmpty()) return defaultVal;
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultVal;
        }
    }


    // 安全解析JSON数组
    private static JSONArray safeParseArray(String str) {
        // Blank or null input, and any parse exception, yield a new empty array, so callers can
        // put the result straight into a reply.
        if (str == null || str.trim().isEmpty()) return new JSONArray();
        try {
            return JSONArray.parseArray(str);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
