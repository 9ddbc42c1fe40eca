/*
 * Exposes one script-callable method that decrypts Base64 AES-CBC text with a key and IV fixed in
 * code, using a PKCS7Padding cipher from the provider named BC. On success the callback receives
 * the plaintext. Any caught failure sends an empty string instead.
 */
package com.dordetro.uniplugin;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class enciphertool  extends UniModule {
	
	@UniJSMethod(uiThread = true)
    public void AES_CBC_decryptString(JSONObject options, UniJSCallback callback) {
		
    	try {
    		
    		 String keyString = "AES_KEY_16_BYTES"; // 16-byte key for AES-128-CBC
    	     String ivString = "AES_IV_16_BYTES_"; // 16-byte IV for AES-128-CBC
    	     // If data is absent, toString throws and the caller receives the empty string.
    	     String base64Ciphertext = options.get("data").toString(); // Base64 encoded ciphertext
    	     
    	     
    		// AES needs a key of 16, 24 or 32 bytes, and CBC needs a 16-byte IV. Otherwise init
    		// throws and the reply is empty.
    		byte[] key = keyString.getBytes("UTF-8");
	        byte[] iv = ivString.getBytes("UTF-8");
	        
	        // Base64解码
	        byte[] ciphertext = Base64.decode(base64Ciphertext, Base64.DEFAULT);
	        
	        // 初始化解密器
	        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	        // This call fails if no provider named BC is registered, and that failure also ends in
	        // the empty reply.
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
	        IvParameterSpec ivSpec = new IvParameterSpec(iv);

	        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

	        // 执行解密操作
	        byte[] plaintext = cipher.doFinal(ciphertext);
	        String plaintextString = new String(plaintext, "UTF-8");

	        // 输出明文
        	if (callback != null) {	
               			
        		callback.invoke(plaintextString);
        		
                return;
    		}
    	} catch (Exception e) {
            e.printStackTrace();
        } 
    	
    	// Reached after any caught failure. With a null callback, neither outcome is reported.
    	if (callback != null) {	
   			
    		callback.invoke("");
    		
            return;
		}
    }
	
}
