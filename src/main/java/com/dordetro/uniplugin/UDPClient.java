/*
 * A JavaScript-callable module that sends one JSON request over UDP and reports the parsed reply
 * through a callback. startClientWithServerIP starts a background thread for each call. That
 * thread sends {"acid": ...} to the given IP on serverPort, waits up to 1200 ms for one datagram,
 * and builds a result object according to the reply's ACID field. The clock offset stored by
 * setSystimediffer is state shared with that thread and is read when computing the UC002 time, so
 * it needs to be set before such a request is made.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UDPClient extends UniModule {

    private Thread serverThread;
    private boolean isStarted = false;
    /**
     * Destination UDP port for every request; nothing in this class changes it.
     */
    private int serverPort = 12345;
    /**
     * Clock offset subtracted in the UC002 time calculation; it stays 0 until setSystimediffer is
     * called.
     */
    private long _systimediffer=0;

    @UniJSMethod(uiThread = true)
    public void setSystimediffer(JSONObject options, UniJSCallback callback) {
        // A missing key makes get return null, and the toString call then throws before the
        // callback runs. A non-numeric value throws NumberFormatException in the same way.
        this._systimediffer = Long.parseLong(options.get("systimediffer").toString()) ;
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("CODE", "0");
            data.put("VALUE", this._systimediffer);
            callback.invoke(data);
        }
    }

    /**
     * Returns as soon as the worker thread is started, so results arrive only through the
     * callback, and the synchronized lock covers only creating and starting the thread. Callback
     * codes: 0 for success, -1 for socket creation failure or any other exception, -3 when no
     * reply arrives within the timeout.
     */
    @UniJSMethod(uiThread = true)
    public synchronized void startClientWithServerIP(JSONObject options, final UniJSCallback callback) {

        final String ip = options.getString("ip");
        final String acid = options.getString("acid");
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket clientSocket = null;
                try {
                    // Created on its own so a creation failure can report -1 and return before the
                    // try-with-resources block below, which then owns the socket and closes it on
                    // every exit path.
                    clientSocket = new DatagramSocket();
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("CODE", "-1");
                        callback.invoke(data);
                    }
                    return;
                }
                try (DatagramSocket clientSocket1 = clientSocket) {
                    InetAddress serverAddress = InetAddress.getByName(ip);
                    // Limits the single receive call to 1200 ms. When that time passes, receive
                    // throws SocketTimeoutException, which the inner catch reports as code -3.
                    clientSocket1.setSoTimeout(1200);

                    JSONObject msg = new JSONObject();
                    msg.put("acid", acid);

                    // The request is the JSON text of one field, for example {"acid":"UC003"},
                    // encoded with the platform default charset.
                    byte[] sendData = msg.toString().getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, serverAddress, serverPort);
                    clientSocket1.send(sendPacket);
                    // Taken right after send, so the UC003 round trip measures only the network
                    // exchange and the server's handling of the request.
                    long startTime = SysTool.getCurrentTimestamp();

                    // Only the first 1024 bytes of a larger datagram are kept, so longer replies
                    // are cut short.
                    byte[] receiveData = new byte[1024];
                    DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                    try {
                        clientSocket1.receive(receivePacket);
                        byte[] receivedData = receivePacket.getData();
                        // getLength gives the number of bytes actually received, so only that
                        // slice of the buffer is decoded.
                        int length = receivePacket.getLength();

                        JSONObject reply = JSON.parseObject(new String(receivedData, 0, length));

                        long receiveTime = SysTool.getCurrentTimestamp();
                        // A reply without ACID makes toString throw, which is reported as -1. An
                        // unrecognised ACID falls to default, and no callback is made.
                        String acid_in = reply.get("ACID").toString();
                        switch (acid_in) {
                            case "UC001": {
                                if (callback != null) {
                                    JSONObject data = new JSONObject();
                                    data.put("ACID", "UC001");
                                    data.put("CODE", "0");
                                    callback.invoke(data);
                                }
                            }
                            break;
                            case "UC002": {
                                // Worked example: CTIME 2.5, USERSTAMP 10000, receiveTime 9800 and
                                // offset 100 give 2500 + |10000 - 9800 - 100| = 2600, which is
                                // reported below as 2.6 after dividing by 1000. Because of the
                                // absolute value, the correction is always added, whichever clock
                                // is ahead.
                                double ctime = (Double.parseDouble(reply.get("CTIME").toString()) * 1000.0) + Math.abs(Long.parseLong(reply.get("USERSTAMP").toString()) - receiveTime - _systimediffer);
                                if (callback != null) {
                                    JSONObject data = new JSONObject();
                                    data.put("ACID", "UC002");
                                    data.put("CODE", "0");
                                    data.put("CTIME", ctime / 1000.0);
                                    callback.invoke(data);
                                }
                            }
                            break;
                            case "UC003": {
                                // Time from just after send to just after the reply was parsed. A
                                // value of 120 or more is treated below as an unreliable sample
                                // and answered with code -1 and a retry message.
                                long RTT = receiveTime - startTime;
                                if (RTT < 120.0) {
                                    long udpdelay = startTime;
                                    long serverTime = Long.parseLong(reply.get("SERTIMESTAMP").toString());
                                    // Equals (serverTime - startTime) + (serverTime - receiveTime)
                                    // - RTT, which is halved next. Example: startTime 1000,
                                    // receiveTime 1060 (RTT 60) and serverTime 5030 give 4030 +
                                    // 3970 - 60 = 7940, so SCTDIF is 3970.0.
                                    udpdelay = serverTime - udpdelay + serverTime - receiveTime - RTT;
                                    double timedif_msec = udpdelay / 2.0;
                                    if (callback != null) {
                                        JSONObject data = new JSONObject();
                                        data.put("ACID", "UC003");
                                        data.put("CODE", "0");
                                        data.put("MSG", "");
                                        data.put("SCTDIF", timedif_msec);
                                        callback.invoke(data);
                                    }
                                } else {
                                    if (callback != null) {
                                        JSONObject data = new JSONObject();
                                        data.put("ACID", "UC003");
                                        data.put("CODE", "-1");
                                        data.put("MSG", "你的网络不稳定，请重试");
                                        callback.invoke(data);
                                    }
                                }
                            }
                            break;
                            case "UC004": {

                                String roomName = null;
                                String roomHead = null;
                                String roomip = null;
                                Integer roomport = null;
                                String bandid = null;
                                // Each room field is optional, and an absent key stays null in the
                                // callback data. A ROOMPORT that is not an integer throws, and the
                                // whole reply becomes code -1.
                                if (reply.get("ROOMIP") != null) {
                                    roomip = reply.get("ROOMIP").toString();
                                }
                                if (reply.get("ROOMPORT") != null) {
                                    roomport = Integer.parseInt(reply.get("ROOMPORT").toString());
                                }
                                roomHead = null;
                                if (reply.get("ROOMHEAD") != null) {
                                    roomHead = reply.get("ROOMHEAD").toString();
                                }

                                Object roomNameObj = reply.get("ROOMNAME");
                                roomName = (roomNameObj != null) ? reply.get("ROOMNAME").toString() : null;
                                bandid = (reply.get("BANDID") != null) ? reply.get("BANDID").toString() : null;
                                if (callback != null) {
                                    JSONObject data = new JSONObject();
                                    data.put("ACID", "UC004");
                                    data.put("CODE", "0");
                                    data.put("ROOMNAME", roomName);
                                    data.put("ROOMHEAD", roomHead);
                                    data.put("ROOMIP", roomip);
                                    data.put("ROOMPORT", roomport);
                                    data.put("BANDID", bandid);
                                    callback.invoke(data);
                                }

                            }
                            break;
                            case "UC005": {
                                String INOUT_SCODE = null;
                                String PLAY_SCODE = null;
                                String SPEED_SCODE = null;
                                Double PITCH_SCODE = null;
                                if (reply.get("INOUT_SCODE") != null) {
                                    INOUT_SCODE = reply.get("INOUT_SCODE").toString();
                                }
                                if (reply.get("PLAY_SCODE") != null) {
                                    PLAY_SCODE = reply.get("PLAY_SCODE").toString();
                                }
                                if (reply.get("SPEED_SCODE") != null) {
                                    SPEED_SCODE = reply.get("SPEED_SCODE").toString();
                                }
                                if (reply.get("PITCH_SCODE") != null) {
                                    PITCH_SCODE = Double.parseDouble(reply.get("PITCH_SCODE").toString());
                                }

                                // The result is reported only when INOUT_SCODE is present;
                                // otherwise this reply ends with no callback. A non-numeric
                                // PITCH_SCODE throws before this point and yields -1.
                                if (INOUT_SCODE != null && callback != null) {
                                    JSONObject data = new JSONObject();
                                    data.put("ACID", "UC005");
                                    data.put("CODE", "0");
                                    data.put("INOUT_SCODE", INOUT_SCODE);
                                    data.put("PLAY_SCODE", PLAY_SCODE);
                                    data.put("SPEED_SCODE", SPEED_SCODE);
                                    data.put("PITCH_SCODE", PITCH_SCODE);
                                    callback.invoke(data);
                                }
                            }
                            break;
                            default:
                                break;
                        }

                    } catch (java.net.SocketTimeoutException ex) {
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("CODE", "-3");
                            data.put("MSG", "Timeout waiting for the server response");
                            callback.invoke(data);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("CODE", "-1");
                        callback.invoke(data);
                    }
                }
            }
        });
        // Each call starts a new thread and overwrites serverThread. Earlier threads keep running
        // until their own reply or timeout.
        serverThread.start();


    }

}
