/*
 * Runs a small TCP server inside a uni-app module and pushes every state change to all connected
 * sockets as JSON text. startListening binds a random port, seeds teamuserOB with the host profile
 * and starts an accept thread. That thread hands each socket to a reader task on clientExecutor.
 * Reader tasks parse newline-terminated JSON and, for TC002 and TC003, update teamdataArray, which
 * sits inside teamuserOB as userlist.teamdata, then rebroadcast the whole object. The JS-facing
 * methods either change teamuserOB and broadcast it, or broadcast a one-off envelope, and all
 * writes go through the single-thread sendExecutor so clients see them in call order.
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
    /**
     * Bound by startListening to a port in 30000–30999; closing it in shutdownServer is what
     * unblocks the accept call in serverThread.
     */
    private ServerSocket serverSocket;
    /**
     * Set true only after the port is bound, and back to false on shutdown or accept failure; each
     * reader loop checks it before reading the next line.
     */
    private boolean isServerRunning = false;
    //客户端套接字链接列表
    private List<Socket> connectedClients = Collections.synchronizedList(new ArrayList<Socket>());
    /**
     * Accept loop thread; its interrupt flag is checked only between accepts, and a blocked accept
     * returns only when serverSocket is closed.
     */
    private Thread serverThread;


    private SysTool systool;
    private int cliid;

    /**
     * Reassigns the same empty synchronized list that the field initializer already created, so a
     * new module starts with no clients.
     */
    public SocketTCPServer() {
        connectedClients = Collections.synchronizedList(new ArrayList<Socket>());
    }

    /*私有成员区 - 私有方法*/

    //接收客户端数据
    private void handleClientConnection(Socket clientsocket) {
        // Runs on a clientExecutor thread, one per accepted socket, until the peer closes
        // (readLine returns null), a read fails, or isServerRunning is false; the finally block
        // drops the client's team entry and closes the socket on every exit path.
        try {
            // 客户端每条消息以换行结束，按行读取，拆开或粘连的数据都能还原成整条消息
            BufferedReader reader = new BufferedReader(new InputStreamReader(clientsocket.getInputStream(), Charset.forName("UTF-8")));
            while (isServerRunning) {
                String line = reader.readLine(); // 读取一条消息
                if (line == null) {
                    break; // 输入结束，跳出循环
                }
                // 各客户端的处理线程共用 teamdataArray，逐条加锁处理
                synchronized (teamdataArray) {
                    // The line is turned back into UTF-8 bytes only because handleReceivedData
                    // takes bytes; readLine has already stripped the line terminator.
                    handleReceivedData(line.getBytes(Charset.forName("UTF-8")), clientsocket);
                }
            }
        } catch (IOException e) {
            // A reset, or a socket closed by disconnectClient or shutdownServer, ends the read
            // here, and the finally block still runs.
            e.printStackTrace();
        } finally {
            try {
                //删除掉断线的用户JSON
                clearTeamUsrJsonData(clientsocket);
                clientsocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    //处理接收到的消息
    private void handleReceivedData(byte[] data, Socket clientsocket) {
        String receivedData = new String(data, Charset.forName("UTF-8"));
        // Called only with the teamdataArray lock held. Any failure, such as invalid JSON, a
        // missing acid (null cmd) or userlist not yet set by startListening, throws into the catch
        // below, so that message is dropped without a broadcast.
        try {
            //将接收的数据转换成JSONobject
            JSONObject recJSONData = JSON.parseObject(new String(data, Charset.forName("UTF-8")));
            String cmd = (String) recJSONData.get("acid");
            recJSONData.put("clientid", clientsocket.getInetAddress().getHostAddress() + "." + clientsocket.getPort());
            //接收到TC002 -> 来自用户物理设备的信息-包含掉线重连
            if (cmd.equals("TC002")) {
                //如果当前数组没有任何内容，直接塞入JSON
                if (teamdataArray.size() == 0) {
                    teamdataArray.add(recJSONData);
                    //如果当前usrList[teamdata]中无信息，则直接加入消息
                    JSONObject userlist = (JSONObject) teamuserOB.get("userlist");
                    // userlist.teamdata is set to teamdataArray itself, so later adds, TC003
                    // updates and removals in clearTeamUsrJsonData show up in teamuserOB without a
                    // new put.
                    userlist.put("teamdata", teamdataArray);
                    broadcastJson(teamuserOB);
                    /*数组不为空，则遍历数组，查看是否已经存在于数组中，判断是否重复加入*/
                } else {
                    //如果当前usrList[teamdata]中有信息，则去判断是否有相同的clientid
                    boolean isadded = false;
                    // Duplicate check by clientid: a second TC002 from the same socket leaves the
                    // first stored entry as it was but still triggers a broadcast.
                    for (int x = 0; x < teamdataArray.size(); x++) {
                        if (((String) ((JSONObject) teamdataArray.get(x)).get("clientid")).equals(clientsocket.getInetAddress().getHostAddress() + "." + clientsocket.getPort())) {
                            isadded = true;
                        }
                    }

                    if (isadded == false) {
                        teamdataArray.add(recJSONData);
                        JSONObject userlist = (JSONObject) teamuserOB.get("userlist");
                        userlist.put("teamdata", teamdataArray);
                    }

                    broadcastJson(teamuserOB);

                }
            } else if (cmd.equals("TC003")) {
                // isready goes through toString, so both 1 and "1" parse to 1; a non-numeric value
                // throws NumberFormatException and nothing is broadcast.
                int rr = Integer.parseInt(recJSONData.get("isready").toString());
                // Updates every entry with this sender's clientid in place; with no match nothing
                // changes, but teamuserOB is still broadcast.
                for (int i = 0; i < teamdataArray.size(); i++) {
                    JSONObject user_dataJSON = (JSONObject) teamdataArray.get(i);
                    if (((String) user_dataJSON.get("clientid")).equals(clientsocket.getInetAddress().getHostAddress() + "." + clientsocket.getPort())) {
                        user_dataJSON.put("isready", rr);
                    }
                }
                broadcastJson(teamuserOB);
            }

        } catch (Exception rex) {
            rex.printStackTrace();
        }
    }


    /**
     * Queues one write per call on sendExecutor; since that pool has at most one thread and a FIFO
     * queue, each client receives messages in the order broadcastJson was called.
     */
    private void sendJsonToClient(Socket socket, JSONObject jsonObject) {
        // 发送时的内容即刻取下，同一个发送线程依次写出，客户端按广播顺序收到
        String jsonString = "\n\r\t" + jsonObject.toJSONString() + "\n\r\t";
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new auto-flushing writer per message flushes on println; it is not closed,
                    // because closing it would close the socket's output stream.
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                    out.println(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The socket itself is not closed here; its reader task still closes it and
                    // removes its team entry.
                    connectedClients.remove(socket);
                    // 处理发送失败的情况，从客户端列表中移除该客户端
                }
            }
        });
    }

    /**
     * Cached pool that gives each accepted socket its own reader thread; startListening recreates
     * it if a previous shutdown terminated it.
     */
    private ExecutorService clientExecutor;
    /**
     * Zero core threads, at most one worker and an unbounded queue: one sender thread is created
     * on demand, exits after 60 seconds idle, and runs queued writes one at a time in submission
     * order.
     */
    private final ExecutorService sendExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Full state sent to clients: userlist (hostuser and teamdata), basedata from InfuseMusic, and
     * operaction; shutdownServer empties it.
     */
    private JSONObject teamuserOB = new JSONObject();//tc002 tc003定义该数据的json
    /**
     * One JSON entry per client that sent TC002, matched by clientid; it is also the lock that
     * serializes message handling and removals.
     */
    private JSONArray teamdataArray = new JSONArray();
    /**
     * The accept loop closes a new connection when the client list already holds Maxpeople-1
     * sockets; with 4, three peers are kept, and with the default 1, every connection is closed at
     * once.
     */
    private int Maxpeople = 1;//最大人数

    //向客户端传输数据
    @UniJSMethod(uiThread = true)
    public void InfuseMusic(JSONObject option, UniJSCallback callback){
        //将当前option信息添入teamuserOB[basedata]中；
        teamuserOB.put("basedata",option);
        //合并数据发送至设备
        JSONObject clientob = new JSONObject();
        // Resetting operaction to an empty object keeps a playingop set by playingoperaction from
        // being resent with the new basedata.
        teamuserOB.put("operaction",clientob);
        broadcastJson(teamuserOB);
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("CODE", "0");
            result.put("MSG", "");
            // MID echoes option's mid; getString returns null when it is absent.
            result.put("MID", option.getString("mid"));
            callback.invoke(result);
        }
    }


    //向客户端传输JSON，混合JSON
    public void broadcastJson(JSONObject jsonData) {
        // Iterates over a copy, so sockets removed by a failed send or a disconnect during the
        // loop do not disturb it; with no clients nothing is queued.
        for (Socket client : new ArrayList<>(connectedClients)) {
            sendJsonToClient(client, jsonData);
        }
    }


    /*
      清除断开客户端及其在teamdataArray中的用户JSON
      */
    public void clearTeamUsrJsonData(Socket sc) {
        // 直接移除断开客户端
        connectedClients.remove(sc);
        // 根据 clientId 查找对应 JSONObject 并从数组中移除
        synchronized (teamdataArray) {
            // Reached from the reader task's finally and from disconnectClient, so it can run
            // twice for one socket, and the second pass finds no entry. A closed socket still
            // reports its address and port, so the clientid can be rebuilt after close. Only the
            // first match is removed, and the break right after remove stops the loop before it
            // walks a shifted list.
            for (int i = 0; i < teamdataArray.size(); i++) {
                JSONObject usrobj = (JSONObject) teamdataArray.get(i);
                if (((String) usrobj.get("clientid")).equals(sc.getInetAddress().getHostAddress() + "." + sc.getPort())) {
                    teamdataArray.remove(usrobj);
                    break; // 一旦找到并移除匹配项，跳出循环
                }
            }
        }
    }
    /*主动断开掉用户连接*/
    @UniJSMethod(uiThread = true)
    public void disconnectClient(JSONObject option, UniJSCallback callback){
        // clientSocketid must use the host.port clientid format; if no connected socket matches,
        // the loop ends without invoking callback.
        String clientid = option.get("clientSocketid").toString();
        //查找客户端
        for (int i=0; i<connectedClients.size();i++){
            Socket SCKT = connectedClients.get(i);
            if((SCKT.getInetAddress().getHostAddress()+"."+SCKT.getPort()).equals(clientid)){
                try {
                    // Closing makes the reader task's blocked readLine fail, so its finally also
                    // runs clearTeamUsrJsonData; no new state is broadcast here.
                    SCKT.close();
                } catch (IOException e) {
                    if (callback != null) {
                        JSONObject res = new JSONObject();
                        res.put("CODE","-1");
                        res.put("MSG", "error");
                        callback.invoke(res);
                    }
                    return;
                }
                clearTeamUsrJsonData(SCKT);
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("CODE","0");
                    res.put("MSG", "succ");
                    callback.invoke(res);
                }
                break;
            }
        }
    }

    /*OP001 获取userAllData*/
    @UniJSMethod(uiThread = true)
    public void getUserAllDataToTCPServer(JSONObject option, UniJSCallback callback){
        // Returns the live teamuserOB, with userlist, basedata and operaction once they have been
        // set.
        if (callback != null) {
            callback.invoke(teamuserOB);
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoPlay(JSONObject option, UniJSCallback callback) {
        try {
            // With no connected clients, only CODE -1 is returned and basedata is left untouched.
            if (connectedClients.size()!=0){
                JSONObject basedataJSO = (JSONObject) teamuserOB.get("basedata"); // 假设teamuserOB是合法初始化的
                // getIntValue gives 0 when playstatus is absent; if InfuseMusic has not set
                // basedata, the put below throws and the catch reports CODE -1.
                int playstatus = option.getIntValue("playstatus");
                basedataJSO.put("playstatus",playstatus);
                // playstatus is stored in basedata, so later broadcasts of teamuserOB keep
                // carrying it.
                broadcastJson(teamuserOB);
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("CODE","0");
                    res.put("PLAYSTATUS",playstatus);
                    res.put("MSG", "操作成功");
                    callback.invoke(res);
                }
            }
            else{
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("CODE","-1");
                    res.put("MSG", "你还没有队友");
                    callback.invoke(res);
                }
            }

        } catch (Exception pex) {
            pex.printStackTrace();
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","-1");
                callback.invoke(res);
            }
        }
    }

    /*playingoperaction 操作正在播放的音乐*/
    @UniJSMethod(uiThread = true)
    public void playingoperaction(JSONObject option, UniJSCallback callback){
        try {
            //正在播放音乐的操作
            String playingopt = (String) option.get("playingop");
            JSONObject clientob = new JSONObject();
            clientob.put("playingop", playingopt);
            teamuserOB.put("operaction", clientob);
            broadcastJson(teamuserOB);
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","0");
                res.put("MSG", "");
                callback.invoke(res);
            }
        }catch (Exception pex){
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","-1");
                res.put("MSG", "error");
                callback.invoke(res);
            }
        }
    }
    /*seektoAction 进度条数值向客户端同步*/
    @UniJSMethod(uiThread = true)
    public void seektoAction(JSONObject option, UniJSCallback callback) {
        try {
            // barindex must be a string, or the cast throws and CODE -1 is returned; it is sent in
            // a separate opac_seekto envelope not kept in teamuserOB, so clients receive it once.
            String barindex = (String) option.get("barindex");
            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();
            clientob.put("barindex", barindex);
            serverob.put("opac_seekto", clientob);
            broadcastJson(serverob);
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","0");
                res.put("MSG", "cg");
                callback.invoke(res);
            }
        } catch (Exception pex) {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","-1");
                res.put("MSG", "error");
                callback.invoke(res);
            }
        }
    }

    /*OP002 所有用户参与有关的数据发送广播*/
    @UniJSMethod(uiThread = true)
    public synchronized void sendDataToAllClients(JSONObject option, UniJSCallback callback) {
        // The broadcast runs on a new thread, so the method lock is held only while starting it;
        // callback reports CODE 0 whether or not any client was sent to.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (connectedClients.size()!=0){
                        broadcastJson(teamuserOB);
                    }
                    if (callback != null) {
                        JSONObject res = new JSONObject();
                        res.put("CODE","0");
                        callback.invoke(res);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @UniJSMethod(uiThread = true)
    public void setPitch(JSONObject option, UniJSCallback callback) {
        try {
            // toString accepts a numeric or string pitchvalue, which is forwarded as a string in a
            // one-off setpitch envelope; a missing key throws and the catch reports CODE -1.
            String pitchvalue = option.get("pitchvalue").toString();
            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();
            clientob.put("pitchvalue", pitchvalue);
            serverob.put("setpitch", clientob);
            broadcastJson(serverob);
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","0");
                res.put("MSG", "cg");
                callback.invoke(res);
            }
        } catch (Exception pex) {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","-1");
                res.put("MSG", "error");
                callback.invoke(res);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void setspeed(JSONObject option, UniJSCallback callback) {
        try {
            String spvalue = option.get("speedvalue").toString();
            // A missing or non-numeric speedvalue throws here, and the catch reports CODE -1.
            double octvnumber= Double.parseDouble(spvalue);

            // 换算为播放速率: 1 / ((100 - 值) / 100 + 1)
            double sslu = 100 - octvnumber;
            sslu= sslu/100;
            sslu+=1;
            // Worked values: 100 gives 1/1 = 1.0, 80 gives 1/1.2 ≈ 0.833, 0 gives 1/2 = 0.5, 150
            // gives 1/0.5 = 2.0; inputs below 100 give rates below 1.0.
            double huanall = 1/sslu;

            JSONObject serverob = new JSONObject();
            JSONObject clientob = new JSONObject();

            // Sent as the double's decimal string, such as about 0.833, inside a one-off setspeed
            // envelope.
            clientob.put("spvalue", huanall+"");

            serverob.put("setspeed", clientob);
            broadcastJson(serverob);
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","0");
                res.put("MSG", "cg");
                callback.invoke(res);
            }
        } catch (Exception pex) {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("CODE","-1");
                res.put("MSG", "error");
                callback.invoke(res);
            }
        }
    }



    /*StartServer 启动服务 TS001*/
    @UniJSMethod(uiThread = true)
    public void startListening(JSONObject option, UniJSCallback callback) {
        // Shares this object's monitor with shutdownServer, so start and stop cannot interleave; a
        // second start while running returns CODE -1 and changes no state.
        synchronized (this) {
            if (isServerRunning) {
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("ACID","TS001");
                    res.put("CODE","-1");
                    res.put("MSG", "TCP服务已启动无法重复启动");
                    callback.invoke(res);
                }
                return;
            }
            // 确保每次启动前clientExecutor都被正确初始化
            if (clientExecutor == null || clientExecutor.isShutdown() || clientExecutor.isTerminated()) {
                clientExecutor = Executors.newCachedThreadPool();
            }
            try {

                Random random = new Random();
                // Picks a port from 30000 to 30999; if that port is taken, the ServerSocket
                // constructor throws and the outer catch reports CODE -2.
                int randomPort = random.nextInt(1000) + 30000;
                serverSocket = new ServerSocket(randomPort);
                cliid = 0;
                isServerRunning = true;
                Context context = mUniSDKInstance.getContext();
                // Stores the chosen port and host profile fields in a private preferences file;
                // apply writes in the background and reports no errors.
                SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("tcpport",randomPort);
                editor.putString("headimg",option.getString("headimg"));
                editor.putString("niname",option.getString("niname"));
                editor.putString("bandid",option.getString("bandid"));
                editor.putString("sysos","android");
                editor.apply();
                //获取最大限制人数
                if (option.getInteger("maxpeople")!=null){
                    Maxpeople = option.getInteger("maxpeople");
                }

                JSONObject userJSONOBJ = new JSONObject();
                option.put("sysos","android");//系统平台一上去就告诉别人我是android !
                userJSONOBJ.put("hostuser",option);
                // Replaces userlist with only hostuser; handleReceivedData adds teamdata back on a
                // TC002 message.
                teamuserOB.put("userlist",userJSONOBJ);


                // Success is reported before the accept thread starts; a later accept failure
                // invokes the same callback again with CODE -2.
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("ACID","TS001");
                    res.put("CODE","0");
                    res.put("MSG", "成功");
                    callback.invoke(res);
                }

                serverThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (!serverThread.isInterrupted() && !serverSocket.isClosed()) {
                                Socket client = serverSocket.accept();
                                // A socket over the limit is closed with no reader task and no
                                // team entry; only this thread adds to the list.
                                if (connectedClients.size() == Maxpeople-1){
                                    client.close();
                                }else{
                                    connectedClients.add(client);
                                    clientExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleClientConnection(client);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            // Closing serverSocket in shutdownServer also makes accept throw, so a
                            // normal stop ends the loop here too.
                            e.printStackTrace();
                            synchronized (SocketTCPServer.this) {
                                isServerRunning = false;
                            }
                            if (callback != null) {
                                JSONObject res = new JSONObject();
                                res.put("ACID","TS001");
                                res.put("CODE","-2");
                                res.put("MSG", "TCP服务启动失败，稍后重试");
                                callback.invoke(res);
                            }
                        }
                    }
                });
                serverThread.start();
            } catch (IOException e) {
                e.printStackTrace();
                synchronized (this) {
                    isServerRunning = false;
                }
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("ACID","TS001");
                    res.put("CODE","-2");
                    res.put("MSG", "TCP服务启动失败，稍后重试");
                    callback.invoke(res);
                }
            }
        }
    }


    @UniJSMethod(uiThread = true)
    public synchronized void shutdownServer(JSONObject option, UniJSCallback callback) {
        // 确保在关闭服务前检查服务是否已经启动
        if (!isServerRunning) {
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("ACID","TS002");
                res.put("CODE","-1");
                res.put("MSG", "TCP服务尚未启动或已停止");
                callback.invoke(res);
            }
            return;
        }
        try {
            // 关闭服务器套接字
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
            // 立即停止服务端线程
            if (serverThread != null) {
                serverThread.interrupt();

            }
            // 关闭所有已连接的客户端套接字
            for (Socket client : new ArrayList<>(connectedClients)) {
                if (!client.isClosed()) {
                    client.close();
                }
            }
            // 清理客户端列表
            connectedClients.clear();
            // teamuserOB is emptied, so startListening must rebuild userlist before
            // handleReceivedData can use it.
            teamuserOB.clear();
            // 关闭客户端线程池
            if (clientExecutor != null && !clientExecutor.isShutdown()) {
                try {
                    clientExecutor.shutdown();
                    // Waits up to 60 seconds for reader tasks, then interrupts any that are still
                    // running.
                    if (!clientExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                        clientExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    clientExecutor.shutdownNow(); // 如果等待过程中被中断，则立即关闭所有任务
                    Thread.currentThread().interrupt(); // 重置中断状态
                }
            }
            isServerRunning = false;
            if (callback != null) {
                JSONObject res = new JSONObject();
                res.put("ACID","TS002");
                res.put("CODE","0");
                res.put("MSG", "TCP服务已成功停止");
                callback.invoke(res);
            }
        } catch (IOException e) {
            if (!isServerRunning) {
                if (callback != null) {
                    JSONObject res = new JSONObject();
                    res.put("ACID","TS002");
                    res.put("CODE","-1");
                    res.put("MSG", "TCP服务尚未启动或已停止");
                    callback.invoke(res);
                }
            }
        }
    }


}
