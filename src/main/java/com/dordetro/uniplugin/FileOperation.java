/*
 * Exposes file operations to JavaScript by forwarding each bridged method to one MusicFileManager,
 * which answers the callback itself. The static helpers forward to MusicFileManager's static
 * methods for Java callers and have no bridge annotation. Most bridged methods run on the UI
 * thread; calculateFolderSize does not and is synchronized on the module. delAllFile2 alone builds
 * its own reply.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.MusicMergePath;

public class FileOperation extends UniModule {

    /**
     * One instance per module, shared by every bridged call.
     */
    private final MusicFileManager core = new MusicFileManager();

    @UniJSMethod(uiThread = true)
    public void fileIsExist(JSONObject data, UniJSCallback callback)
    {
        core.checkFileExists(data, callback);
    }

    public static byte[] CreateArray(long size)
    {
        return MusicFileManager.allocateChunk(size);
    }

    @UniJSMethod(uiThread = true)
    public void FileSplit(JSONObject data, UniJSCallback callback)
    {
        core.splitMergedFiles(data, callback);
    }

    public static MusicMergePath FileMerge(String stringPartPath1, String StringPartPath2) throws Exception
    {
        return MusicFileManager.mergeMusicFiles(stringPartPath1, StringPartPath2);
    }

    @UniJSMethod(uiThread = true)
    public void deleteFile_new(JSONObject data, UniJSCallback callback)
    {
        core.deleteFolder(data, callback);
    }

    @UniJSMethod(uiThread = true)
    public void delAllFile2(JSONObject data, UniJSCallback callback)
    {
        // Replies after clearing with no check of the outcome.
        core.clearMusicCache();
        if (callback != null) {
            JSONObject result = new JSONObject();
            // The code is the string "0", not a number.
            result.put("code", "0");
            callback.invoke(result);
        }
    }

    public static boolean delAllFile(String musicDir)
    {
        return MusicFileManager.clearDirectory(musicDir);
    }

    @UniJSMethod(uiThread = false)
    public synchronized void calculateFolderSize(JSONObject data, UniJSCallback callback)
    {
        // Synchronized, so overlapping calls on one module start one at a time.
        core.getFolderSizeAsync(data, callback);
    }

    @UniJSMethod(uiThread = true)
    public void returnMd5(JSONObject data, UniJSCallback callback)
    {
        core.getFileMd5(data, callback);
    }

    @UniJSMethod(uiThread = true)
    public void decryptTxtFileWithFileName(JSONObject data, UniJSCallback callback)
    {
        core.readFileAsString(data, callback);
    }

}
