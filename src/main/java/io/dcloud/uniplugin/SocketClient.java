/*
 * Lets uni-app JavaScript run a line-based TCP client and get results through callbacks and global
 * events. startClientWithServerIP connects on a background thread, starts a listener thread and
 * then builds the writer, so sendMessageToServer works only after that sequence. The listener
 * turns received text into JSON and fires "ListeningForMessages". When reading stops for any
 * reason it fires "LisConnectionState" and calls closeClient. The fields socket, out and
 * listeningThread are shared by all these threads; connecting sets them and closeClient clears
 * them.
 */
package io.dcloud.uniplugin;

import com.alibaba.fastjson.JSONObject;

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
     * Null whenever no connection has been made or closeClient has run.
     */
    private Socket socket;
    /**
     * Autoflush writer, so each println goes to the socket at once; it stays null until
     * initializeOutputStream runs after the listener has started.
     */
    private PrintWriter out;
    private Thread listeningThread;

    // 建立TCP/IP连接
    @UniJSMethod(uiThread = true)
    public void startClientWithServerIP(JSONObject options, UniJSCallback callback) {
        // The Socket constructor blocks until connected or failed, so the work runs off the UI
        // thread that invokes this method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Kept before closeClient runs, because closeClient sets the field to null.
                    Thread earlier = listeningThread;
                    closeClient(null, null);
                    // The earlier listener clears the fields once more when it ends, so it ends first.
                    if (earlier != null) {
                        earlier.join();
                    }
                    String ip = options.getString("serverip");
                    int port = options.getIntValue("port");
                    socket = new Socket(ip, port);

                    // Success is reported before the writer exists, so if initializeOutputStream
                    // then fails, the same callback is invoked a second time with CODE -1.
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("ACID", "TC001");
                        object.put("CODE", "0");
                        object.put("MSG", "连接成功");
                        callback.invoke(object);
                    }
                    startListeningForMessages();
                    initializeOutputStream(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("ACID", "TC001");
                        object.put("CODE", "-1");
                        object.put("MSG", "连接失败");
                        callback.invoke(object);
                    }
                }
            }
        }).start();
    }

    @UniJSMethod(uiThread = true)
    public void sendMessageToServer(JSONObject options, UniJSCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sending is refused when connect never succeeded or the socket has since been
                    // closed.
                    if (socket == null || socket.isClosed()) {
                        if (callback != null) {
                            JSONObject object = new JSONObject();
                            object.put("CODE", "-1");
                            object.put("MSG", "客户端不可用，无法发送消息");
                            callback.invoke(object);
                        }
                        return;
                    }
                    // 处理发送信息
                    // 只发送 acid 为 TC002 或 TC003 的消息
                    if (((String) options.get("acid")).equals("TC002") || ((String) options.get("acid")).equals("TC003")) {
                        // The JSON text plus a line separator forms one message, matching the
                        // line-by-line framing the reader side uses.
                        out.println(options.toString());
                        if (callback != null) {
                            JSONObject object = new JSONObject();
                            object.put("CODE", "0");
                            object.put("MSG", "发送消息成功");
                            callback.invoke(object);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        JSONObject object = new JSONObject();
                        object.put("CODE", "-1");
                        callback.invoke(object);
                    }
                }
            }
        }).start();
    }

    private void initializeOutputStream(UniJSCallback callback) {
        try {
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject object = new JSONObject();
                object.put("ACID", "TC001");
                object.put("CODE", "-1");
                object.put("MSG", "连接失败");
                callback.invoke(object);
            }
            // Closing the socket ends the listener's read, which in turn fires the disconnection
            // event.
            closeClient(null, null);
        }
    }


    @UniJSMethod(uiThread = true)
    public void closeClient(JSONObject options, UniJSCallback callback) {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("CODE", "0");
                    callback.invoke(object);
                }
            } else {
                if (callback != null) {
                    JSONObject object = new JSONObject();
                    object.put("CODE", "-1");
                    object.put("MSG", "没有可用的客户端");
                    callback.invoke(object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject object = new JSONObject();
                object.put("CODE", "-1");
                callback.invoke(object);
            }
        }
        if (listeningThread != null && listeningThread.isAlive()) {
            // A blocked socket read does not react to interrupt; the read ends because the socket
            // was closed above.
            listeningThread.interrupt(); // 中断读取线程
        }

        if (out != null) {
            out.close();
            out = null;
        }

        socket = null;
        listeningThread = null;
    }

    // 监听服务器消息
    private void startListeningForMessages() {
        listeningThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The reader is closed when the loop ends, whether by end of stream or by
                // exception.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                    String line;
                    StringBuilder messageBuilder = new StringBuilder();

                    // Returns null when the server closes its side; closing the socket locally
                    // makes it throw instead, and both paths reach the finally block.
                    while ((line = in.readLine()) != null) {
                        messageBuilder.append(line); // 逐行拼接收到的数据

                        // 检查拼接后的消息是否以换行符结尾
                        if ((messageBuilder.toString().endsWith("\n") ||
                                messageBuilder.toString().endsWith("\t") ||
                                messageBuilder.toString().endsWith("\r")) &&
                                messageBuilder.toString().length() > 10) {

                            // trim drops the trailing separator characters before parsing; a
                            // payload that is not a JSON object fails the cast, and that ends the
                            // loop through the catch.
                            JSONObject json = (JSONObject) JSONObject.parse(messageBuilder.toString().trim()); // 解析JSON
                            Map<String, Object> data = new HashMap<>();
                            data.put("receive", json);

                            // JavaScript receives the parsed object under the key "receive".
                            mUniSDKInstance.fireGlobalEventCallback("ListeningForMessages", data);

                            // 清空 StringBuilder
                            messageBuilder = new StringBuilder();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, so LisConnectionState also fires after a deliberate
                    // closeClient.
                    handleServerDisconnection();
                }
            }
        });
        listeningThread.start();
    }

    // 处理服务器断开连接
    private void handleServerDisconnection() {
        JSONObject object = new JSONObject();
        object.put("ACID", "eTC001");
        object.put("CODE", "-1");
        object.put("MSG", "连接被断开");
        Map<String, Object> data = new HashMap<>();
        data.put("receive", object);
        mUniSDKInstance.fireGlobalEventCallback("LisConnectionState", data);
        // Runs on the listener thread itself, so the interrupt inside closeClient targets this
        // same thread.
        closeClient(null, null);
    }

    /**
     * Closes and interrupts but leaves the fields set; the listener's finally block then calls
     * closeClient, which clears them.
     */
    public void closeSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();  // 关闭 socket
            }
            if (listeningThread != null && listeningThread.isAlive()) {
                listeningThread.interrupt(); // 中断读取线程
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
