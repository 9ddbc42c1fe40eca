/*
 * Runs a UDP request-reply server on port 12345 as a uni-app module that page script starts and
 * stops. startServer binds the socket on a worker thread, reports the result through its callback,
 * then starts a listener thread. The listener reads each datagram as JSON, picks a reply by its
 * acid value and sends the reply back to the sender. UC005 and UC002 replies are built from
 * statusdataDic and _dddelay, which script sets through setStatusData and setShowdddelay and the
 * listener thread reads. stopServer interrupts the listener and closes the shared socket so that a
 * later start can bind again.
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class UDPServer extends UniModule {
    /**
     * If binding this port fails, for example because the port is in use, startServer replies CODE
     * -1.
     */
    private static final int PORT = 12345;
    /**
     * A datagram longer than 1024 bytes is cut to this length, which normally breaks its JSON so
     * it gets skipped.
     */
    private static final int BUF_SIZE = 1024;
    /**
     * Set true only after a successful bind and set false in stopServer. Both startServer and
     * stopServer check it first.
     */
    private boolean isServerRunning = false;
    
    /**
     * Holds four codes as strings under inout_scode, play_scode, speed_scode and pitch_scode. Only
     * the UC005 reply reads them.
     */
    private JSONObject statusdataDic = new JSONObject();//用来存系统的一些状态数据
    /**
     * Subtracted from the sample time in UC002 replies. It stays 0 until setShowdddelay is called.
     */
    private long _dddelay=0;
    /**
     * Entries read by sendDataToAllClients. Each needs ip, port and msg.
     */
    private List<JSONObject> clientDataArray = new ArrayList<>();
    private Thread listenerThread;
    /**
     * The single bound socket, shared by the listener, sendResponseToClient and stopServer. It is
     * null before startServer binds it and after stopServer.
     */
    private DatagramSocket sockfd;

    /**
     * Replies through the server socket, so clients see the reply come from port 12345. A send
     * error is printed and dropped, and the listener keeps running.
     */
    private void sendResponseToClient(String message, InetAddress address, int port) {
        try {
            byte[] sendBuf = message.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, address, port);
            sockfd.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after sockfd is bound, since the loop receives on that field. The thread serves
     * requests until the socket fails or is closed.
     */
    private void startMessageListener() {
        listenerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer is reused for every datagram. The text is cut at getLength, so
                // leftover bytes from a longer earlier packet are never read.
                byte[] recBuf = new byte[BUF_SIZE];
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // A fresh packet resets the length to the full buffer. receive then
                        // shrinks the length to the stored datagram.
                        DatagramPacket recPacket = new DatagramPacket(recBuf, recBuf.length);
                        // Blocks until a datagram arrives. Interrupting the thread does not end
                        // this wait; only closing the socket does, which throws and leaves the
                        // loop.
                        sockfd.receive(recPacket);

                        InetAddress senderAddress = recPacket.getAddress();
                        int senderPort = recPacket.getPort();
                        String clientMessage = new String(recPacket.getData(), 0, recPacket.getLength());
                        Object dataObj;
                        try {
                            // Text that is not a JSON object throws during parsing, and a null
                            // parse result makes get throw. Both are RuntimeExceptions, so the
                            // datagram is dropped with no reply.
                            dataObj = JSON.parseObject(clientMessage).get("acid");
                        } catch (RuntimeException e) {
                            continue; // 不是JSON对象的数据报不处理，继续监听
                        }
                        // A missing acid becomes the string "null", which matches no branch. Such
                        // a request, like any unknown acid, is still answered with the empty reply
                        // {}.
                        String recvStr = String.valueOf(dataObj);
                        
                        
                        JSONObject response = new JSONObject();
                        
                        
                        if (recvStr.equals("UC001")){
                        	
                        	response.put("ACID","UC001");
                        	response.put("CODE","0");
                        	
                        	
                        }else if (recvStr.equals("UC003")){
                        	
                        	long timestamp = SysTool.getCurrentTimestamp();
                        	response.put("ACID","UC003");
                        	response.put("CODE","0");	//code 0-正常
                        	response.put("SERTIMESTAMP",timestamp);
                        	
                        	
                        }else if (recvStr.equals("UC004")){
                        	
                        	// Read at request time, so values written to preferences appear in the
                        	// next reply. Absent keys give port 0 and empty strings.
                        	SharedPreferences prefs = mUniSDKInstance.getContext().getSharedPreferences("com.wuya.bandmapp", Context.MODE_PRIVATE);
                        	int nport = prefs.getInt("tcpport", 0);
                        	String niname = prefs.getString("niname", "");
                        	String headimg = prefs.getString("headimg", "");
                        	String bandid = prefs.getString("bandid", "");
                        	String sysos = prefs.getString("sysos", "");
                        	String nhost = (new SysTool()).getIPAddress(null,null);
                        	
                        	response.put("ACID","UC004");
                        	response.put("CODE","0");	//code 0-正常
                        	
                        	response.put("ROOMNAME",niname);
                        	response.put("ROOMHEAD",headimg);
                        	response.put("ROOMIP",nhost);
                        	response.put("ROOMPORT",nport);
                        	response.put("BANDID",bandid);
                        	response.put("SYSOS",sysos);
                        	
                        	
                        }else if (recvStr.equals("UC005")){
                        	
                        	// The text "null" marks an unset code. Absent keys leave it in place,
                        	// so a reply can carry "null" for play, speed or pitch.
                        	String _s_inout_scode ="null";
                        	String _s_play_scode ="null";
                        	String _s_speed_scode ="null";
                        	String _s_pitch_scode ="null";
                        	
                        	dataObj = statusdataDic.get("inout_scode");
                        	if (dataObj != null){
                        		// The String casts hold because setStatusData stores every value
                        		// as a string.
                        		_s_inout_scode = (String) statusdataDic.get("inout_scode");
                        	}
                        	dataObj = statusdataDic.get("play_scode");
                        	if (dataObj != null){
                        		_s_play_scode = (String) statusdataDic.get("play_scode");
                        	}
                        	dataObj = statusdataDic.get("speed_scode");
                        	if (dataObj != null){
                        		_s_speed_scode = (String) statusdataDic.get("speed_scode");
                        	}
                        	dataObj = statusdataDic.get("pitch_scode");
                        	if (dataObj != null){
                        		_s_pitch_scode = statusdataDic.get("pitch_scode").toString();
                        	}
                        	
                        	// Only inout_scode decides the result. If it is unset or holds the
                        	// text "null", the reply is CODE -1 with no codes. After setStatusData
                        	// with init "1", the reply carries 0, 0, 100 and 0.
                        	if (!_s_inout_scode.equals("null")){
                            	
                            	response.put("ACID","UC005");
                            	response.put("CODE","0");	//code 0-正常
                            	response.put("INOUT_SCODE",_s_inout_scode);
                            	response.put("PLAY_SCODE",_s_play_scode);
                            	response.put("SPEED_SCODE",_s_speed_scode);
                            	response.put("PITCH_SCODE",_s_pitch_scode);
                            	
                        	}else{
                        		
                        		response.put("ACID","UC005");
                            	response.put("CODE","-1");
                        		
                        	}
                        	
                        	
                        	
                        }else if (recvStr.equals("UC002")){
                        	
                        	// The sample-time text must parse as a double. For example, a reading
                        	// of 5000 with _dddelay 200 gives 4800, sent as CTIME 4.8.
                        	double sctime = Double.parseDouble(HbAndInterface.getSampleTimenow(null,null));		//当前音频的播放时间
                        	sctime = sctime-_dddelay;		//前面加了显示延时了的 这里要减掉延时 保持同步
                        	long timestamp = SysTool.getCurrentTimestamp();
                        	response.put("ACID","UC002");
                        	response.put("CTIME",sctime/1000);	//当前音频的播放时间 s
                        	response.put("CODE","0");	//code 0-正常
                        	response.put("USERSTAMP",timestamp);
                        
                        }
                        
                        
                        // Each datagram that parses gets exactly one reply, sent to the address
                        // and port it came from.
                        sendResponseToClient(response.toString(), senderAddress, senderPort);
                    }
                } catch (IOException e) {
                    // stopServer interrupts before it closes the socket, so the exception caused
                    // by that close is not printed. Other I/O errors are printed and end the
                    // listener.
                    if (!Thread.currentThread().isInterrupted()) {
                        e.printStackTrace();
                    }
                } finally {
                    // Closes the socket however the loop ends. The null check is needed because
                    // stopServer may already have cleared the field.
                    if (sockfd != null && !sockfd.isClosed()) {
                        sockfd.close();
                    }
                }
            }
        });
        listenerThread.start();
    }

    //向记录的所有客户端发送消息
    public void sendDataToAllClients(JSONObject clientDatas) {
    	// Each entry's msg is sent, with fixed text prepended, from a new socket rather than the
    	// server socket. An IOException or JSONException on one entry is logged and the loop moves
    	// on to the next.
    	for (JSONObject clientData : clientDataArray) {
            try {
            	String My_msg = "来自广播消息=="+clientData.getString("msg");
            	
                String host = (String)clientData.get("ip");
                // The port must be stored as an Integer. Any other type throws ClassCastException,
                // which the catch does not cover.
                int port = (int)clientData.get("port");

                Log.d("UDPServer", "服务端记录的客户端信息 IP: " + host + ", Port: " + port);

                // The host is resolved here, so ip may be a name or an address literal. An unknown
                // host is an IOException and skips that entry.
                InetAddress inet_Client = InetAddress.getByName(host);
                DatagramSocket sockfd = new DatagramSocket();

                byte[] sendBuf = My_msg.getBytes();
                DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, inet_Client, port);
                sockfd.send(sendPacket);

                Log.d("UDPServer", "Data sent to client. IP: " + host + ", Port: " + port);

                sockfd.close();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d("UDPServer", "Failed to send data to the client.");
            }
        }
    }
    
    
    @UniJSMethod (uiThread = true)
    public void setShowdddelay(JSONObject options, UniJSCallback callback){	//作为显示时 减掉sc没显示的时间
    	// showdelay must be present and its text must be a whole number, such as 200 or "200".
    	// Otherwise the exception reaches the caller and no callback runs.
    	_dddelay = Long.parseLong(options.get("showdelay").toString());

    	if (callback != null) {
    		JSONObject resData = new JSONObject();
        	resData.put("CODE", "0");
        	resData.put("VALUE", _dddelay);
        	
            callback.invoke(resData);	
		}

    }


    @UniJSMethod (uiThread = true)
    public void setStatusData(JSONObject options, UniJSCallback callback){
    	try {
    		
    		// Without init, each key that is present is copied. play_scode and speed_scode must be
    		// strings, because a failed cast stops the copying of later keys. inout_scode and
    		// pitch_scode accept any value by its text. The callback is never invoked.
    		Object dataObj = options.get("init");
    		if (dataObj == null){
    			if(options.get("inout_scode")!=null){
    				statusdataDic.put("inout_scode", options.get("inout_scode").toString());	
    			}
    			if(options.get("play_scode")!=null){
    				statusdataDic.put("play_scode",(String)options.get("play_scode"));	
    			}
    			if(options.get("speed_scode")!=null){
    				statusdataDic.put("speed_scode", (String)options.get("speed_scode"));	
    			}
    			if(options.get("pitch_scode")!=null){
    				statusdataDic.put("pitch_scode", options.get("pitch_scode").toString());	
    			}
    		}else{	//初始化用 初始化值为这些
    			// Only the string "1" resets the codes. A numeric 1 arrives as a number, which
    			// does not equal "1", so nothing changes.
    			if (options.get("init").equals("1")){
    				
    				statusdataDic.put("inout_scode", "0");
    				statusdataDic.put("play_scode", "0");
    				statusdataDic.put("speed_scode", "100");
    				statusdataDic.put("pitch_scode", "0");
    				
    			}
    		}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

    }



    @UniJSMethod(uiThread = true)
    public void startServer(JSONObject options, UniJSCallback callback) {
        // When the server is already running, it replies CODE -3 and leaves the socket untouched.
        if (isServerRunning) {
        	if (callback != null) {
        		JSONObject resData = new JSONObject();
            	resData.put("CODE", "-3");
            	resData.put("MSG", "UDP服务器已存在");
            	
                callback.invoke(resData);	
			}
        	return;
        }
        
        // Binding happens on a new thread, so this method returns at once and the callback fires
        // later from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sockfd = new DatagramSocket(PORT);
                    // The flag is set only after a successful bind, and the success reply goes out
                    // before the listener starts.
                    isServerRunning = true;
                    if (callback != null) {
                		JSONObject resData = new JSONObject();
                    	resData.put("CODE", "0");
                    	resData.put("MSG", "启动成功");
                    	
                        callback.invoke(resData);	
        			}
                    
                    startMessageListener();
                } catch (SocketException e) {
                    e.printStackTrace();
                    
                    // A bind failure leaves isServerRunning false and replies CODE -1.
                    if (callback != null) {
                    	JSONObject resData = new JSONObject();
                    	resData.put("CODE", "-1");
                    	resData.put("MSG", "启动失败");
                    	
                        callback.invoke(resData);	
        			}
                }
            }
        }).start();
        
    }

    @UniJSMethod(uiThread = true)
    public void stopServer(JSONObject options, UniJSCallback callback) {
        // When nothing is running it still replies CODE 0, so a repeated stop gets the same code.
        if (!isServerRunning) {
        	if (callback != null) {
        		JSONObject resData = new JSONObject();
            	resData.put("CODE", "0");
            	resData.put("MSG", "没有可用的服务器");
            	
                callback.invoke(resData);	
			}
        	return;
        }
        
           

        // Interrupting before the close below makes the listener treat the resulting exception as
        // a stop rather than an error. Clearing both fields lets startServer create new ones.
        if (listenerThread != null && listenerThread.isAlive()) {
            listenerThread.interrupt();
            listenerThread = null;
        }
        if (sockfd != null && !sockfd.isClosed()) {
            sockfd.close();
            sockfd = null;
        }

        isServerRunning = false;

        if (callback != null) {
        	JSONObject resData = new JSONObject();
        	resData.put("CODE", "0");
        	resData.put("MSG", "成功");
        	
            callback.invoke(resData);	
		}
    }

}
