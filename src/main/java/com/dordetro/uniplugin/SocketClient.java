/*
 * Exposes a line-based TCP client to uni-app JavaScript. startClientWithServerIP connects on a
 * background thread, starts a reader thread and then wraps the output stream, while
 * sendMessageToServer writes JSON text lines and closeClient tears everything down. Incoming text
 * is parsed as JSON and pushed to JavaScript through the global event ListeningForMessages.
 * Whenever the reader ends, LisConnectionState fires with CODE -1 and the fields are cleared. The
 * socket, writer and reader thread are shared fields, so a new connection waits for the previous
 * reader to finish before reusing them.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SocketClient extends UniModule {

    /**
     * Set by startClientWithServerIP and nulled by closeClient; the send and close paths check it
     * for null and closed state before use.
     */
    private Socket socket;
    /**
     * Built with auto-flush on, so each println in sendMessageToServer is pushed to the socket at
     * once; it is assigned only after the reader thread has started.
     */
    private PrintWriter out;
    private Thread listeningThread;

    /**
     * Runs from the reader thread's finally block, so it fires after a remote close, a read or
     * parse error, and also after a local closeClient, because closing the socket makes the
     * blocked readLine fail.
     */
    private void handleServerDisconnection() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ACID","eTC001");
        jsonObject.put("CODE","-1");
        jsonObject.put("MSG","连接被断开");
        Map<String, Object> map = new HashMap<>();
        map.put("receive",jsonObject);
        mUniSDKInstance.fireGlobalEventCallback("LisConnectionState",map);
        // When a local closeClient caused this, the fields are already null and this second call
        // changes nothing.
        closeClient(null,  null);
    }

    private void initializeOutputStream(UniJSCallback callback) {
        try {
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback!=null){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ACID","TC001");
                jsonObject.put("CODE","-1");
                jsonObject.put("MSG","连接失败");
                callback.invoke(jsonObject);
            }
            closeClient(null,  null);
        }
    }

    private void startListeningForMessages() {
        listeningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing this reader also closes the socket's input stream; the loop ends only on
                // end of stream or a read failure, not on interrupt.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        // Dispatch the buffered text as JSON once it ends with a delimiter and is longer than 10 characters
                        if (sb.toString().endsWith("\n") || sb.toString().endsWith("\t")||sb.toString().endsWith("\r")) {
                            if (sb.toString().length() > 10) {
                                // The cast assumes a JSON object; a JSON array or malformed text
                                // throws, which leaves the loop and triggers the disconnection
                                // event.
                                JSONObject object = (JSONObject) JSON.parse(sb.toString().trim(), Feature.DisableSpecialKeyDetect);
                                Map<String, Object> map = new HashMap<>();
                                map.put("receive",object);
                                mUniSDKInstance.fireGlobalEventCallback("ListeningForMessages",map);
                                sb = new StringBuilder();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handleServerDisconnection();
                }
            }
        });
        listeningThread.start();
    }

    @UniJSMethod(uiThread = true)
    public void closeClient(JSONObject data, UniJSCallback callback) {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
                if (callback != null) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("CODE", "0");
                    callback.invoke(resultJson);
                }
            } else {
                if (callback != null) {
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("CODE", "-1");
                    errorJson.put("MSG", "没有可用的客户端");
                    callback.invoke(errorJson);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject errorJson = new JSONObject();
                errorJson.put("CODE", "-1");
                callback.invoke(errorJson);
            }
        }

        // Interrupting does not unblock a socket read; the close above is what ends the reader,
        // which then calls this method again from its own thread.
        if (listeningThread != null && listeningThread.isAlive()) {
            listeningThread.interrupt();
        }
        if (out != null) {
            out.close();
            out = null;
        }
        // The fields are cleared even when closing failed, so the next start always opens a fresh
        // socket.
        socket = null;
        listeningThread = null;
    }

    public void closeSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            if (listeningThread != null && listeningThread.isAlive()) {
                listeningThread.interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void sendMessageToServer(JSONObject params, UniJSCallback callback) {
        // With uiThread = true the call arrives on the main thread, where Android forbids network
        // I/O, so the write runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null && !socket.isClosed()) {
                        // Only acid values TC002 and TC003 are written; any other value gets no
                        // callback at all, and a missing acid throws a NullPointerException that
                        // reports CODE -1.
                        if (((String) params.get("acid")).equals("TC002") || ((String) params.get("acid")).equals("TC003")) {
                            // The whole params object, acid included, is sent as one JSON line; if
                            // out is still null because the connect has not finished, the
                            // exception reports CODE -1.
                            out.println(params.toString());
                            if (callback != null) {
                                JSONObject resultJson = new JSONObject();
                                resultJson.put("CODE", "0");
                                resultJson.put("MSG", "发送消息成功");
                                callback.invoke(resultJson);
                            }
                        }
                    } else {
                        if (callback != null) {
                            JSONObject errorJson = new JSONObject();
                            errorJson.put("CODE", "-1");
                            errorJson.put("MSG", "客户端不可用，无法发送消息");
                            callback.invoke(errorJson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        JSONObject errorJson = new JSONObject();
                        errorJson.put("CODE", "-1");
                        callback.invoke(errorJson);
                    }
                }
            }
        }).start();
    }


    @UniJSMethod(uiThread = true)
    public void startClientWithServerIP(JSONObject params,UniJSCallback callback ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Captured before closeClient nulls the field, so the old reader can still be
                    // joined.
                    Thread earlier = listeningThread;
                    closeClient(null,  null);
                    // The earlier listener clears the fields once more when it ends, so it ends first.
                    if (earlier != null) {
                        earlier.join();
                    }
                    String ip = params.getString("serverip");
                    int port = params.getIntValue("port");
                    // Blocking connect; an unknown host or a refused port lands in the catch below
                    // with CODE -1.
                    socket = new Socket(ip, port);
                    if (callback!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ACID","TC001");
                        jsonObject.put("CODE","0");
                        jsonObject.put("MSG","连接成功");
                        callback.invoke(jsonObject);
                    }
                    // The reader starts before the writer exists, so a message can arrive before
                    // sending is possible.
                    startListeningForMessages();
                    initializeOutputStream(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("ACID","TC001");
                        jsonObject.put("CODE","-1");
                        jsonObject.put("MSG","连接失败");
                        callback.invoke(jsonObject);
                    }
                }
            }
        }).start();
    }
}
