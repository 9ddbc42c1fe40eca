/*
 * Runs a TCP room server as a uni-app module. startListening opens a listening socket on a random
 * port, saves the host's details and starts an accept thread, which hands each client socket to a
 * cached pool where handleClientConnection reads newline-ended JSON messages. Client reports with
 * acid TC002 and TC003 update teamdataArray, which sits inside teamuserOB under userlist. The
 * JS-facing methods either change teamuserOB or build small command objects, then push them
 * through broadcastJson, whose writes all go through one sequential sender. shutdownServer closes
 * the listener and every client socket, clears the shared state and shuts down the client pool.
 */
package io.dcloud.uniplugin;

import com.dordetro.uniplugin.SysTool;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketTCPServer extends UniModule {

    private SysTool systool;

    private ServerSocket serverSocket;
    /**
     * Wrapped as a synchronized list, so single add, remove and get calls need no extra lock.
     * Loops that may meet concurrent removals iterate over a copy instead. Entries leave the list
     * through a handler's finally, through disconnectClient, or when a write to that socket fails.
     */
    private List<Socket> connectedClients; // 记录初始化的客户端，不是实时停留在该活动的客户端，但也是可操作的
    /**
     * Written under the module's monitor in startListening and shutdownServer, but read without a
     * lock by each handler's read loop.
     */
    private boolean isServerRunning = false;
    private Thread serverThread;
    private int cliid;
    /**
     * Recreated by startListening when missing or shut down, because shutdownServer shuts it down
     * and a shut-down pool rejects new tasks.
     */
    private ExecutorService clientExecutor; // 创建一个可缓存的线程池，用于管理客户端线程
    /**
     * With core size 0, at most one thread and an unbounded queue, a single worker runs the queued
     * sends one at a time in submission order. The idle worker exits after 60 seconds and a new
     * one starts on the next send. This executor is never shut down.
     */
    private final ExecutorService sendExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()); // 依次发送
    /**
     * Counts the host too: the accept loop compares the connected client count with Maxpeople - 1.
     */
    private int Maxpeople = 1;
    /**
     * Holds userlist (hostuser plus teamdata), basedata and operaction. The whole object is what
     * most broadcasts send.
     */
    private JSONObject teamuserOB = new JSONObject(); // 用于保存服务端与客户端的共同数据
    /**
     * Also serves as the lock that serializes incoming message handling and per-client cleanup.
     */
    private JSONArray teamdataArray = new JSONArray();   // 连接到服务端的所有人的信息


    public SocketTCPServer() {
        // The list is touched by the accept thread, handler threads, the sender thread and
        // UI-thread calls.
        connectedClients = Collections.synchronizedList(new ArrayList<Socket>());
    }

    @UniJSMethod(uiThread = true)
    public void startListening(final JSONObject param, final UniJSCallback callback) {
        // Same monitor as the synchronized shutdownServer, so a start and a stop cannot
        // interleave.
        synchronized (this) {
            if (!isServerRunning) {
                // 检查 clientExecutor 是否存在且未关闭
                if (clientExecutor == null || clientExecutor.isShutdown() || clientExecutor.isTerminated()) {
                    clientExecutor = Executors.newCachedThreadPool(); // 创建一个可缓存的线程池
                }
                try {
                    // 随机生成一个服务端的端口
                    Random random = new Random();
                    int randomNumber = random.nextInt(1000);
                    // The port falls in 30000–30999; for example, nextInt returning 417 gives
                    // 30417. If that port is taken, the ServerSocket constructor throws and the
                    // outer catch reports CODE -2.
                    int tcp_port = 30000 + randomNumber;
                    serverSocket = new ServerSocket(tcp_port);
                    cliid = 0;
                    isServerRunning = true;
                    //存储当前服务开启的端口到本地
                    SharedPreferences preferenceTh = mUniSDKInstance.getContext().getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editortTh = preferenceTh.edit();
                    editortTh.putInt("tcpport", tcp_port);
                    editortTh.putString("headimg", param.getString("headimg"));
                    editortTh.putString("niname", param.getString("niname"));
                    editortTh.putString("bandid", param.getString("bandid"));
                    editortTh.putString("sysos", "android");
                    editortTh.apply();
                    // getInteger gives null when maxpeople is absent, so Maxpeople keeps its
                    // previous value (1 at first, or whatever an earlier start set).
                    if (param.getInteger("maxpeople") != null) {
                        Maxpeople = param.getInteger("maxpeople");
                    }
                    //保存自己的信息和加入房间的所有人的信息 都这里面拿
                    JSONObject userlistOb = new JSONObject();
                    // The caller's param object itself becomes hostuser, with sysos added to it.
                    param.put("sysos", "android");
                    userlistOb.put("hostuser", param);
                    teamuserOB.put("userlist", userlistOb);

                    // 服务端启动成功 返回启动成功了
                    if (callback != null) {
                        JSONObject outOb = new JSONObject();
                        outOb.put("ACID", "TS001");
                        outOb.put("CODE", "0");
                        outOb.put("MSG", "成功");
                        callback.invoke(outOb);
                    }

                    //启动服务成功之后 开始建立连接线程
                    serverThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // accept blocks, so the loop condition alone cannot end it.
                                // shutdownServer closes the socket, which makes accept throw an
                                // IOException and leads to the catch below.
                                while (!serverThread.isInterrupted() && !serverSocket.isClosed()) {
                                    Socket clientSocket = serverSocket.accept();
                                    // 如果连接的用户总人数达到了最大上限，则强制关闭该连接,不允许新用户连接
                                    if (connectedClients.size() == (Maxpeople - 1)) {
                                        clientSocket.close();
                                        continue;
                                    }
                                    // Added before its handler runs, so broadcasts reach the new
                                    // client even before it reports its user info.
                                    connectedClients.add(clientSocket);
                                    // 使用线程池执行每个新连接的客户端处理逻辑
                                    clientExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleClientConnection(clientSocket);
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If shutdownServer is still holding the module's monitor, this
                                // waits until the shutdown finishes.
                                synchronized (SocketTCPServer.this) {
                                    isServerRunning = false;
                                }
                                if (callback != null) {
                                    JSONObject json = new JSONObject();
                                    json.put("ACID", "TS001");
                                    json.put("CODE", "-2");
                                    json.put("MSG", "TCP服务启动失败，稍后重试");
                                    callback.invoke(json);
                                }
                            }
                        }
                    });
                    serverThread.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    synchronized (SocketTCPServer.this) {
                        isServerRunning = false;
                    }
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        json.put("ACID", "TS001");
                        json.put("CODE", "-2");
                        json.put("MSG", "TCP服务启动失败，稍后重试");
                        callback.invoke(json);
                    }
                }
            } else {
                if (callback != null) {
                    JSONObject ob = new JSONObject();
                    ob.put("ACID", "TS001");
                    ob.put("CODE", "-1");
                    ob.put("MSG", "TCP服务已启动无法重复启动");
                    callback.invoke(ob);
                }
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public synchronized void shutdownServer(final JSONObject param, final UniJSCallback callback) {
        if (!isServerRunning) {
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("ACID", "TS002");
                ob.put("CODE", "-1");
                ob.put("MSG", "TCP服务尚未启动或已停止");
                callback.invoke(ob);
            }
            return;
        }

        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                // Closed first so the blocked accept returns and the accept thread stops taking
                // new clients.
                serverSocket.close();
            }

            if (serverThread != null) {
                serverThread.interrupt(); //  安全地中断服务器线程
            }

            // 关闭所有客户端连接
            for (Socket clientSocket : new ArrayList<>(connectedClients)) {
                if (!clientSocket.isClosed()) {
                    clientSocket.close();
                }
            }
            connectedClients.clear(); // 清除所有客户端连接引用
            // This drops userlist and the other state; teamdataArray entries are removed per
            // socket by each handler's cleanup.
            teamuserOB.clear();

            // 关闭客户端线程池
            if (clientExecutor != null && !clientExecutor.isShutdown()) {
                try {
                    clientExecutor.shutdown(); // 关闭线程池
                    // Blocks the calling UI thread for up to 60 seconds if handlers have not
                    // finished.
                    if (!clientExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                        clientExecutor.shutdownNow(); // 强制关闭
                    }
                } catch (InterruptedException e) {
                    clientExecutor.shutdownNow(); // 强制关闭
                    Thread.currentThread().interrupt(); // 重置中断状态
                }
            }
            // Cleared only after sockets and pool are closed; handler loops also check this flag
            // before reading each line.
            isServerRunning = false;
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("ACID", "TS002");
                ob.put("CODE", "0");
                ob.put("MSG", "TCP服务已成功停止");
                callback.invoke(ob);
            }
        } catch (IOException e) {
            if (isServerRunning == false) {
                if (callback != null) {
                    JSONObject ob = new JSONObject();
                    ob.put("ACID", "TS002");
                    ob.put("CODE", "-1");
                    ob.put("MSG", "TCP服务尚未启动或已停止");
                    callback.invoke(ob);
                }
            }
        }
    }

    // 处理客户端连接逻辑
    private void handleClientConnection(Socket clientSocket) {
        try {
            // 客户端每条消息以换行结束，按行读取，拆开或粘连的数据都能还原成整条消息
            BufferedReader reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), Charset.forName("UTF-8")));
            String line;
            // readLine returns null when the client closes its side, and splits on \n, \r or \r\n,
            // so a message split across packets or merged with another comes out as whole lines.
            while (isServerRunning && (line = reader.readLine()) != null) { // 增加检查服务器是否正在运行
                // Converted back to bytes only because handleReceivedData takes a byte array.
                byte[] data = line.getBytes(Charset.forName("UTF-8"));
                // 各客户端的处理线程共用 teamdataArray，逐条加锁处理
                synchronized (teamdataArray) {
                    handleReceivedData(data, clientSocket); // 处理接收到的JSON数据
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on end of stream and on read errors, including a socket closed by
            // shutdownServer or disconnectClient, so the client's list and teamdata entries are
            // always dropped.
            clearTeamUsrJsonData(clientSocket); // 清理相关资源

            try {
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 向连接到服务端上的一个端口发送数据
    private void sendJsonToClient(final Socket clientSocket, final JSONObject json) {
        // 发送时的内容即刻取下，同一个发送线程依次写出，客户端按广播顺序收到
        final String text = "\n\r\t" + json.toJSONString() + "\n\r\t";
        Runnable cs = new Runnable() {
            @Override
            public void run() {
                try {
                    // Auto-flush is on, so println flushes each message at once; a new writer
                    // wraps the same socket stream on every send.
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream()), true);
                    out.println(text);
                } catch (Exception e) {
                    e.printStackTrace();
                    // 处理异常情况
                    connectedClients.remove(clientSocket);
                }
            }
        };
        sendExecutor.execute(cs);
    }

    // 向所有连接到服务端的TCP客户端广播同步数据
    public void broadcastJson(JSONObject json) {
        // Iterates a snapshot so clients joining or leaving during the loop do not disturb it.
        for (Socket clientSocket : new ArrayList<>(connectedClients)) {
            sendJsonToClient(clientSocket, json);
        }
    }

    // 向初始化的客户群发送目前房间所有信息
    @UniJSMethod(uiThread = true)
    public synchronized void sendDataToAllClients(final JSONObject param, final UniJSCallback callback) {
        // Runs on a new thread per call, keeping socket work off the UI thread.
        Thread senddata = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (connectedClients.size() != 0) {
                        broadcastJson(teamuserOB);
                    }

                    // CODE 0 is reported even when no client was connected and nothing was sent.
                    if (callback != null) {
                        JSONObject ob = new JSONObject();
                        ob.put("CODE", "0");
                        callback.invoke(ob);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        senddata.start();
    }

    //当前服务器连接信息
    @UniJSMethod(uiThread = true)
    public void getUserAllDataToTCPServer(JSONObject param, UniJSCallback callback) {
        if (callback != null) {
            // Hands back the live teamuserOB, not a snapshot.
            callback.invoke(teamuserOB);
        }
    }

    //注入音乐状态
    @UniJSMethod(uiThread = true)
    public void InfuseMusic(JSONObject param, UniJSCallback callback) { // 只发送服务端推送过来的数据，不进行逻辑处理。客户端只为展示服务端推送过来的数据，接受对应的数据格式即可
        // Replaces basedata with param and resets operaction to an empty object, so clients
        // receive the new music data without the previous play command.
        teamuserOB.put("basedata", param);
        JSONObject clientob = new JSONObject();
        teamuserOB.put("operaction", clientob);
        broadcastJson(teamuserOB);
        if (callback != null) {
            JSONObject ob = new JSONObject();
            ob.put("CODE", "0");
            ob.put("MSG", "");
            // Echoes the caller's mid back so the JS side can match the reply to its request.
            ob.put("MID", param.getString("mid"));
            callback.invoke(ob);
        }
    }

    //播放状态操作回调
    @UniJSMethod(uiThread = true)
    public void playingoperaction(JSONObject params, UniJSCallback callback) {
        try {
            // A playingop value that is not a String throws ClassCastException, which leads to the
            // CODE -1 reply.
            String playingopt = (String) params.get("playingop");
            JSONObject clientob = new JSONObject();
            clientob.put("playingop", playingopt);
            teamuserOB.put("operaction", clientob);
            broadcastJson(teamuserOB);
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "0");
                ob.put("MSG", "");
                callback.invoke(ob);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "-1");
                ob.put("MSG", "error");
                callback.invoke(ob);
            }
        }
    }

    //同步播放状态
    @UniJSMethod(uiThread = true)
    public void gotoPlay(JSONObject params, UniJSCallback callback) {
        try {
            if (connectedClients.size() != 0) {
                // basedata is set only by InfuseMusic. Before that it is null, so put throws and
                // the catch replies CODE -1 without MSG.
                JSONObject baseData = (JSONObject) teamuserOB.get("basedata");
                int playstatus = params.getIntValue("playstatus");
                // Changes basedata in place, so later broadcasts and getUserAllDataToTCPServer
                // carry the new playstatus too.
                baseData.put("playstatus", playstatus);
                broadcastJson(teamuserOB);
                if (callback != null) {
                    JSONObject ob = new JSONObject();
                    ob.put("CODE", "0");
                    ob.put("PLAYSTATUS", playstatus);
                    ob.put("MSG", "操作成功");
                    callback.invoke(ob);
                }
            } else {
                if (callback != null) {
                    JSONObject ob = new JSONObject();
                    ob.put("CODE", "-1");
                    ob.put("MSG", "你还没有队友");
                    callback.invoke(ob);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "-1");
                callback.invoke(ob);
            }
        }

    }

    //同步OPAC快进或快退类型进度操作
    @UniJSMethod(uiThread = true)
    public void seektoAction(JSONObject params, UniJSCallback callback) {
        try {
            // Only this seek command is broadcast, not the full room state.
            String barindex = (String) params.get("barindex");

            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();
            clientob.put("barindex", barindex);
            serverob.put("opac_seekto", clientob);
            broadcastJson(serverob);
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "0");
                ob.put("MSG", "cg");
                callback.invoke(ob);
            }

        } catch (Exception e) {
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "-1");
                ob.put("MSG", "error");
                callback.invoke(ob);
            }
        }
    }

    //清理已连接上的TCP客户端
    public void clearTeamUsrJsonData(Socket clientSocket) {
        // Removing a socket that is not in the list changes nothing, so calling this twice for one
        // client (from disconnectClient and then the handler's finally) is harmless.
        connectedClients.remove(clientSocket);
        synchronized (teamdataArray) {
            for (int i = 0; i < teamdataArray.size(); i++) {
                JSONObject ob = (JSONObject) teamdataArray.get(i);
                String clientid = (String) ob.get("clientid");
                // Entries are matched by host address, a dot, then the remote port, the same id
                // handleReceivedData stamps. Only the first match is removed; the break also
                // avoids skipping an entry after the index shift.
                if (clientid.equals(clientSocket.getInetAddress().getHostAddress() + "." + clientSocket.getPort())) {
                    teamdataArray.remove(ob);
                    break;
                }
            }
        }
    }

    // 服务端将房间人员踢出
    @UniJSMethod(uiThread = true)
    public void disconnectClient(JSONObject params, UniJSCallback callback) {
        // The id must equal address + "." + port of a connected socket. If none matches, the loop
        // ends and no callback is invoked.
        String clientSocketid = params.get("clientSocketid").toString();
        for (int i = 0; i < connectedClients.size(); i++) {
            Socket cs = connectedClients.get(i);
            String ci_addr = cs.getInetAddress().getHostAddress();
            int ci_port = cs.getPort();
            String c_addr = ci_addr + "." + ci_port;
            if (c_addr.equals(clientSocketid)) {
                try {
                    // Closing makes that client's handler fail its read, and its finally runs the
                    // same cleanup again.
                    cs.close();
                } catch (IOException e) {
                    if (callback != null) {
                        JSONObject ob = new JSONObject();
                        ob.put("CODE", "-1");
                        ob.put("MSG", "error");
                        callback.invoke(ob);
                    }
                    break;
                }
                clearTeamUsrJsonData(cs); // 从connectedClients中移除该客户端,且从teamdata中清除该客户端信息
                if (callback != null) {
                    JSONObject ob = new JSONObject();
                    ob.put("CODE", "0");
                    ob.put("MSG", "succ");
                    callback.invoke(ob);
                }
                break;
            }
        }
    }

    //同步升降调数据
    @UniJSMethod(uiThread = true)
    public void setPitch(JSONObject param, UniJSCallback callback) {
        try {
            // toString lets a number or a string through, and the value is forwarded unchanged as
            // text.
            String pitchvalue = param.get("pitchvalue").toString();
            //执行操作
            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();
            clientob.put("pitchvalue", pitchvalue);
            serverob.put("setpitch", clientob);
            broadcastJson(serverob);
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "0");
                ob.put("MSG", "cg");
                callback.invoke(ob);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "-1");
                ob.put("MSG", "error");
                callback.invoke(ob);
            }
        }
    }

    //同步歌曲播放速度 setspeed
    @UniJSMethod(uiThread = true)
    public void setspeed(JSONObject param, UniJSCallback callback) {
        try {
            String spvalue = param.get("speedvalue").toString();
            double speed = Double.parseDouble(spvalue);
            // The slider value maps to a rate: speed 100 gives 1/(1+0) = 1.0, speed 50 gives 1/1.5
            // ≈ 0.667, speed 150 gives 1/0.5 = 2.0.
            double outspeed = 1 / ((1 + (100 - speed) / 100));

            //执行操作
            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();
            clientob.put("spvalue", "" + outspeed);
            serverob.put("setspeed", clientob);
            broadcastJson(serverob);

            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "0");
                ob.put("MSG", "cg");
                callback.invoke(ob);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject ob = new JSONObject();
                ob.put("CODE", "-1");
                ob.put("MSG", "error");
                callback.invoke(ob);
            }
        }
    }

    private void handleReceivedData(byte[] data, Socket clientSocket) {
        String receivedMessage = new String(data, Charset.forName("UTF-8"));

        try {
            // Parsed from the bytes again with fastjson's special-key detection turned off. An
            // empty line parses to null, and the next line then throws into the catch.
            JSONObject jsonObject = JSONObject.parseObject(new String(data, Charset.forName("UTF-8")), Feature.DisableSpecialKeyDetect);
            // A missing acid makes the equals call below throw, which lands in the catch; an acid
            // other than TC002 or TC003 is ignored.
            String acid = (String) jsonObject.get("acid");
            //向jsonObject缓存中添加该客户端的clientid
            String clientid = clientSocket.getInetAddress().getHostAddress() + "." + clientSocket.getPort();
            jsonObject.put("clientid", clientid);

            if (acid.equals("TC002")) {
                // 客户端上报用户信息
                if (teamdataArray.size() == 0) {
                    teamdataArray.add(jsonObject);
                    JSONObject userlist = (JSONObject) teamuserOB.get("userlist");
                    userlist.put("teamdata", teamdataArray);
                    broadcastJson(teamuserOB);
                } else {
                    Boolean isHave = false;
                    for (int i = 0; i < teamdataArray.size(); i++) { // 检查该用户是否已经在data里面，避免重复添加
                        JSONObject itemOb = (JSONObject) teamdataArray.get(i);
                        //判断目前整个team队伍里面是否存在该用户的信息 避免重复添加该用户的信息
                        String c_clientid = (String) itemOb.get("clientid");
                        // A client that reports again keeps its first entry (the new data is not
                        // stored), but the state is still broadcast.
                        if (c_clientid.equals(clientSocket.getInetAddress().getHostAddress() + "." + clientSocket.getPort())) {
                            isHave = true;
                        }
                    }

                    if (isHave == false) {
                        teamdataArray.add(jsonObject);
                        JSONObject userlist = (JSONObject) teamuserOB.get("userlist");
                        userlist.put("teamdata", teamdataArray);
                    }
                    broadcastJson(teamuserOB);
                }
            } else if (acid.equals("TC003")) { // 客户端点击准备与取消准备按钮
                // toString lets both 1 and "1" parse; a non-numeric value throws
                // NumberFormatException into the catch.
                int isready = Integer.parseInt(jsonObject.get("isready").toString());
                for (int i = 0; i < teamdataArray.size(); i++) {
                    // 找到该客户端的信息并更新准备状态
                    JSONObject itemOb = (JSONObject) teamdataArray.get(i);
                    String c_clientid = (String) itemOb.get("clientid");
                    if (c_clientid.equals(clientSocket.getInetAddress().getHostAddress() + "." + clientSocket.getPort())) {
                        itemOb.put("isready", isready);
                    }
                }
                broadcastJson(teamuserOB);
            }
        } catch (Exception e) {

            // Any parse or cast error only drops this one message; the connection stays open and
            // the next line is read.
            e.printStackTrace();
        }
    }


}
