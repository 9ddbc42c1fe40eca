/*
 * Sends a one-shot JSON request over UDP to a server IP chosen by the caller and turns that
 * server's single reply into a callback result for the JS side. startClientWithServerIP builds an
 * {"acid": ...} datagram on a new background thread, waits a bounded time for one reply, and
 * branches on the reply's ACID field to compute and report values. A timeout yields CODE -3 and
 * other failures CODE -1. setSystimediffer stores an offset that later UC002 replies fold into
 * their CTIME, so set it first if a request's reply should use it.
 */
package io.dcloud.uniplugin;

import com.dordetro.uniplugin.SysTool;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Exposed as a uni-app module; each request runs on its own thread, so several may be in flight at
 * once, each reporting through its own callback.
 */
public class UDPClient extends UniModule {
    private boolean isStarted = false;
    /**
     * Holds only the most recently started request thread; every call replaces it.
     */
    private Thread serverThread;
    /**
     * Destination port for every request; only the IP comes from the caller.
     */
    private int serverPort = 12345;
    /**
     * Used only in the UC002 calculation; zero until setSystimediffer is called, written on the
     * calling thread and read on the request thread.
     */
    private  long _systimediffer = 0;

    /**
     * 向服务器发送请求，并通过回调返回服务器的应答
     */
    @UniJSMethod(uiThread = true)
    public synchronized void startClientWithServerIP(JSONObject options, final UniJSCallback callback) {
        // Both values are captured as finals so the Runnable can still read them after this method
        // has returned.
        final String serverIP = options.getString("ip");
        final String acid = options.getString("acid");

        // The method returns right after starting this thread, so the callback is invoked later
        // from this worker thread.
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // try-with-resources closes the socket on every exit path, including timeouts and
                // parse errors.
                try (DatagramSocket socket =new  DatagramSocket()) {

                    InetAddress  mcIPAddress = InetAddress.getByName(serverIP);
                    // receive waits at most 1200 ms, then throws SocketTimeoutException, which the
                    // inner catch reports as CODE -3.
                    socket.setSoTimeout(1200);
                    JSONObject jo =new JSONObject();
                    jo.put("acid",acid);
                    // getBytes() encodes with the platform default charset.
                    byte[] sendData = jo.toString().getBytes(); // 发送的字节缓冲区数据
                    DatagramPacket sendPacket = new DatagramPacket(sendData,sendData.length,mcIPAddress,serverPort ); // 向服务器发送信息报
                    socket.send(sendPacket);
                    // Taken after send returns; it marks the start of the round trip that UC003
                    // measures.
                    long stimestamp = SysTool.getCurrentTimestamp();

                    // A reply longer than 1024 bytes is cut off by receive, which usually makes
                    // the JSON parse fail and ends as CODE -1.
                    byte[] buffer = new byte[1024];

                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        // Only the received length is decoded, so stale bytes left in the buffer
                        // are ignored.
                        JSONObject backjo = JSONObject.parseObject(new String(packet.getData(), 0, packet.getLength()));
                        long ctimestamp = SysTool.getCurrentTimestamp();

                        // A reply without ACID throws here and ends as CODE -1; an ACID matching
                        // no case leaves the switch without invoking the callback.
                        String backacid = backjo.get("ACID").toString();

                        switch (backacid) {
                            case "UC001": {

                                if (callback != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("ACID", "UC001");
                                    result.put("CODE", "0");
                                    callback.invoke(result);
                                }

                                break;
                            }
                            case "UC002": {
                                // CTIME is scaled by 1000 here and divided back on output; e.g.
                                // CTIME 2.5, USERSTAMP 10000, ctimestamp 10300, offset 100 gives
                                // 2500 + |10000 - 10300 - 100| = 2900, reported as 2.9.
                                double ctime = Double.parseDouble(backjo.get("CTIME").toString()) * 1000;

                                long usertimestamp = Long.parseLong(backjo.get("USERSTAMP").toString());
                                double sctime = ctime + Math.abs(usertimestamp - ctimestamp - _systimediffer);

                                if (callback != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("ACID", "UC002");
                                    result.put("CODE", "0");
                                    result.put("CTIME", sctime / 1000);
                                    callback.invoke(result);
                                }

                                break;
                            }
                            case "UC003": {
                                // Round trip in the units of SysTool.getCurrentTimestamp, from
                                // just after send to just after receive.
                                long secs = ctimestamp - stimestamp;
                                // Replies whose round trip reaches 120 units are rejected with
                                // CODE -1 instead of an offset.
                                if (secs < 120) {
                                    long servertimestamp = Long.parseLong(backjo.get("SERTIMESTAMP").toString());

                                    // Offset estimate from the server's stamp: e.g. send 1000,
                                    // receive 1040, server 1500 gives (500 + 460 - 40) / 2 =
                                    // 460.0.
                                    double comt = (double) (servertimestamp - stimestamp + servertimestamp - ctimestamp - secs) / 2;
                                    if (callback != null) {
                                        JSONObject result = new JSONObject();
                                        result.put("ACID", "UC003");
                                        result.put("CODE", "0");
                                        result.put("MSG", "");
                                        result.put("SCTDIF", comt);
                                        callback.invoke(result);
                                    }

                                } else {
                                    if (callback != null) {
                                        JSONObject result = new JSONObject();
                                        result.put("ACID", "UC003");
                                        result.put("CODE", "-1");
                                        result.put("MSG", "你的网络不稳定，请重试");
                                        callback.invoke(result);
                                    }
                                }

                                break;
                            }
                            case "UC004": {
                                // ROOMIP, ROOMHEAD, ROOMNAME and BANDID are optional and passed on
                                // as null when absent; only ROOMPORT must parse as an int.
                                String roomip=null;
                                if (backjo.get("ROOMIP") != null) {
                                    roomip = backjo.get("ROOMIP").toString();
                                }

                                Integer roomportvalue=null;
                                if (backjo.get("ROOMPORT") != null) {
                                    roomportvalue = Integer.parseInt(backjo.get("ROOMPORT").toString());
                                }
                                // ROOMPORT 为必填项，缺失时此处抛出异常并返回 CODE -1
                                int roomport = roomportvalue;
                                String roomhead=null;
                                if (backjo.get("ROOMHEAD") != null) {
                                    roomhead = backjo.get("ROOMHEAD").toString();
                                }
                                 String roomname=null;
                                if (backjo.get("ROOMNAME") != null) {
                                    roomname = backjo.get("ROOMNAME").toString();
                                }
                                String band=null;
                                if (backjo.get("BANDID") != null) {
                                    band = backjo.get("BANDID").toString();
                                }

                                if (callback != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("ACID", "UC004");
                                    result.put("CODE", "0");
                                    result.put("ROOMNAME", roomname);
                                    result.put("ROOMHEAD", roomhead);
                                    result.put("ROOMIP", roomip);
                                    result.put("ROOMPORT", roomport);
                                    result.put("BANDID", band);
                                    callback.invoke(result);
                                }
                                break;
                            }
                            case "UC005": {

                                // The SCODE strings are optional, but a missing PITCH_SCODE throws
                                // before any result is built.
                                String inoutscode=null;
                                if (backjo.get("INOUT_SCODE") != null) {
                                    inoutscode = backjo.get("INOUT_SCODE").toString();
                                }
                                String playscode=null;
                                if (backjo.get("PLAY_SCODE") != null) {
                                    playscode = backjo.get("PLAY_SCODE").toString();
                                }
                                String speedscode=null;
                                if (backjo.get("SPEED_SCODE") != null) {
                                    speedscode = backjo.get("SPEED_SCODE").toString();
                                }
                                Double pitchscodevalue=null;
                                if (backjo.get("PITCH_SCODE") != null) {
                                    pitchscodevalue = Double.parseDouble(backjo.get("PITCH_SCODE").toString());
                                }
                                // PITCH_SCODE 为必填项，缺失时此处抛出异常并返回 CODE -1
                                double pitchscode = pitchscodevalue;

                                // Without INOUT_SCODE the case ends silently: no callback is
                                // invoked even though the reply was received.
                                if (inoutscode!=null) {
                                    if (callback != null) {
                                        JSONObject result = new JSONObject();
                                        result.put("ACID", "UC005");
                                        result.put("CODE", "0");
                                        result.put("INOUT_SCODE", inoutscode);
                                        result.put("PLAY_SCODE", playscode);
                                        result.put("SPEED_SCODE", speedscode);
                                        result.put("PITCH_SCODE", pitchscode);
                                        callback.invoke(result);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    catch (SocketTimeoutException e) {
                        // SocketTimeoutException is caught here, before the outer handler, so a
                        // timeout is reported as CODE -3 rather than -1.
                        if (callback != null) {
                            JSONObject result = new JSONObject();
                            result.put("CODE", "-3");
                            result.put("MSG", "Timeout waiting for the server response");
                            callback.invoke(result);
                        }
                    }

                }
                catch (Exception e) {
                    // Covers resolve and send errors, unparsable JSON, non-numeric fields and
                    // missing required fields; the result carries only CODE -1 with no message or
                    // ACID.
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        result.put("CODE", "-1");
                        callback.invoke(result);
                    }
                }
            }

        });

        serverThread.start();

    }


    /**
     * 设置系统时间差
     */
    @UniJSMethod(uiThread = true)
    public void setSystimediffer(JSONObject options, final UniJSCallback callback) {
        // No catch here, so a missing or non-integer systimediffer throws out of the call and the
        // stored offset keeps its previous value.
        _systimediffer = Long.parseLong(options.get("systimediffer").toString());

        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("CODE", "0");
            // Echoes the value just stored so the caller can confirm what later UC002 replies will
            // use.
            result.put("VALUE", _systimediffer);
            callback.invoke(result);
        }

    }
}
