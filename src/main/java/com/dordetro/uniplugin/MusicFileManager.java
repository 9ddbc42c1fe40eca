/*
 * Packs the non-".mid" files of one folder into a single XOR-masked resource file with an AES-CBC
 * encrypted JSON index, and splits such a pair back into separate files. mergeMusicFiles writes
 * each file's masked bytes back to back and records its name, size, format, instrument token and
 * start offset in a MusicFileBean. It stores that list, the random mask value and a running digest
 * in a MusicFileMerge. splitMergedFiles decrypts the index and reads the resource in one
 * sequential pass, so the entries' order and sizes must match the bytes written. Both size their
 * buffers with allocateChunk, while the remaining helpers measure, clear, delete, check, read or
 * hash files and report a "code" of "0" or "-1" to JavaScript.
 */
package com.dordetro.uniplugin;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.MusicMergePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/** File/merge helpers for music resources. */
final class MusicFileManager {

    /**
     * Returns a buffer of 1024 bytes, or exactly the remaining count when fewer are left: 2500
     * bytes gives buffers of 1024, 1024, then 452, and 0 gives an empty array. The int cast only
     * runs below 1024, so it cannot truncate.
     */
    static byte[] allocateChunk(long remaining) {
        int size = remaining >= 1024 ? 1024 : (int) remaining;
        return new byte[size];
    }

    /**
     * Accepts only a bare name with no directory part. "a.mp3" passes, but "sub/a.mp3", ".", "..",
     * empty and null fail, because File.getName keeps only the last path segment, which then
     * differs from the input.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Returns a MusicMergePath holding the resource path and the index path. It throws
     * FileNotFoundException when the source folder is missing or empty, and any failure while
     * writing is printed and rethrown as a generic Exception.
     */
    static MusicMergePath mergeMusicFiles(String srcFolderPath, String targetPath) throws Exception {
        MusicMergePath pair = new MusicMergePath();
        File folder = new File(srcFolderPath);
        File destFolder = new File(targetPath);
        if (!folder.exists()) {
            throw new FileNotFoundException("系统无法找到" + srcFolderPath + "");
        }
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        String[] names = folder.list();
        // A millisecond timestamp plus a random UUID names both outputs, and the index adds
        // ".json", so repeated merges into one target folder do not collide.
        String uuidName = System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
        if (names.length <= 0) {
            throw new FileNotFoundException("" + srcFolderPath + "");
        }
        MusicFileMerge mfm = new MusicFileMerge();
        mfm.setName(folder.getName());
        // The mask value is a random int from 0 to 999. It is stored in the index because
        // splitMergedFiles must apply XorCodec.xorBytes with the same value to restore the bytes.
        mfm.setX((int) (Math.random() * 1000));
        FileOutputStream bos = null, aesos = null;
        String AesPath;
        List<MusicFileBean> files = new ArrayList<>();
        try {
            AesPath = targetPath + "/" + uuidName;
            File file = new File(AesPath);
            pair.setResourcePath(AesPath);
            if (!file.exists())
                file.createNewFile();
            bos = new FileOutputStream(file);
            MessageDigest md;
            // A single digest runs over every masked chunk of every packed file. Its hex form
            // becomes the index's md5 field.
            md = MessageDigest.getInstance("");

            // Running byte offset in the resource file where the next packed file begins: a first
            // file of 3000 bytes makes the second one start at 3000.
            int start = 0;
            for (String name : names) {
                File file1 = new File(srcFolderPath + "/" + name);
                // Files ending in ".mid" are skipped. A name without a dot makes lastIndexOf
                // return -1, substring throws, and the merge ends with the generic failure.
                if (!file1.getName()
                        .substring(file1.getName().lastIndexOf("."), file1.getName().length())
                        .equals(".mid")) {
                    FileInputStream bis = new FileInputStream(file1);
                    MusicFileBean musicFileBean = new MusicFileBean();
                    String filename = file1.getName();
                    musicFileBean.setName(filename);
                    musicFileBean.setSize(file1.length());
                    musicFileBean
                            .setFormat(filename.substring(filename.lastIndexOf("."), filename.length()));
                    // The instrument name is the text between the last underscore and the last
                    // dot, with the underscore removed: "song_piano.mp3" gives "piano".
                    musicFileBean.setInstrumentsname(
                            filename.substring(filename.lastIndexOf("_"), filename.lastIndexOf("."))
                                    .replace("_", ""));
                    musicFileBean.setStrat(start);
                    long fileLength = file1.length();
                    byte[] bytes = allocateChunk(fileLength);
                    // Copies the file until its remaining length reaches zero, so the bytes
                    // written equal the file length. For 2500 bytes the buffers are 1024, 1024 and
                    // 452, then an empty buffer whose read returns 0, and fileLength 0 stops the
                    // loop.
                    while (bis.read(bytes, 0, bytes.length) != -1 && fileLength > 0) {
                        bytes = XorCodec.xorBytes(bytes, mfm.getX());
                        bos.write(bytes);
                        // The digest is fed the masked bytes, not the original ones.
                        md.update(bytes);
                        start += bytes.length;
                        fileLength -= bytes.length;
                        bytes = allocateChunk(fileLength);
                    }
                    files.add(musicFileBean);
                    bis.close();
                }
            }
            MessageDigest md5 = md;
            // The digest bytes are read as a positive number and printed in base 16, so leading
            // zero digits are dropped and the string can be shorter than twice the digest length.
            BigInteger bigInt = new BigInteger(1, md5.digest());
            mfm.setMd5(bigInt.toString(16));
            mfm.setFiles(files);
            AesPath = targetPath + "/" + uuidName + ".json";
            pair.setJsonTextPath(AesPath);
            File aesfile = new File(AesPath);
            if (!aesfile.exists()) {
                aesfile.createNewFile();
            }
            aesos = new FileOutputStream(aesfile);
            try {
                // The index is the fastjson form of the MusicFileMerge, encrypted with AesCrypto.
                // An error here is only printed, so the method can still return both paths with an
                // empty or partial .json file.
                String aesString = AesCrypto.encryptAesCbc(JSON.toJSONString(mfm), "", "");
                aesos.write(aesString.getBytes());// 写入本地
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("合并文件失败");
        } finally {
            if (bos != null) {
                bos.close();
            }
            if (aesos != null) {
                aesos.close();
            }
        }
        return pair;
    }

    // 获取文件夹大小
    private long getDirectorySize(String path) {
        long size = 0;
        File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getDirectorySize(file.getAbsolutePath());
                    }
                }
            }
        }
        return size;
    }

    /**
     * 清空目录下所有文件
     *
     * @param path 文件夹完整绝对路径
     * @return 返回是否清除成功,true成功，false失败
     */
    static boolean clearDirectory(String path) {
        File directory = new File(path);
        boolean flag = false;
        if (directory.exists() && directory.isDirectory()) {
            final String[] tempList = directory.list();
            if (tempList == null || tempList.length <= 0) {
                return false;
            }
            File temp = null;
            int count = 0;
            for (final String s : tempList) {
                // Avoids a doubled separator when the given path already ends with one.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + s);
                } else {
                    temp = new File(path + File.separator + s);
                }
                if (temp.isFile()) {
                    if (temp.delete()) {
                        count++;
                    }
                }
            }
            if (count >= tempList.length) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * A missing "folderPath" becomes "", which yields size 0. The callback always gets code "0",
     * even when the folder does not exist.
     */
    private void computeFolderSize(JSONObject jsonObject, UniJSCallback Callback) {
        long size = 0;
        String path = jsonObject.get("folderPath") == null ? "" : jsonObject.get("folderPath").toString();
        File folder = new File(path);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        size += file.length();
                    } else if (file.isDirectory()) {
                        size += getDirectorySize(file.getAbsolutePath());
                    }
                }
            }
        }
        if (Callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "0");
            data.put("size", size);
            Callback.invoke(data);
        }
    }

    // 异步获取文件夹大小
    void getFolderSizeAsync(JSONObject jsonObject, UniJSCallback Callback) {
        // Runs the scan on a new thread, so the callback fires off the caller's thread.
        new Thread(() -> computeFolderSize(jsonObject, Callback)).start();
    }

    /**
     * Reads the file's lines in the platform charset and joins them without line breaks before
     * decrypting, so ciphertext wrapped over several lines is rejoined. Any error, including a
     * failed decrypt, is reported as "-1" with the exception message.
     */
    void readFileAsString(JSONObject jsonObject, UniJSCallback Callback) {
        try {
            String path = jsonObject.get("path") == null ? null : jsonObject.get("path").toString();
            if (path == null) {
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "-1");
                    data.put("data", "");
                    data.put("msg", "");
                    Callback.invoke(data);
                }
                return;
            }
            File filePath = new File(path);
            if (!filePath.exists()) {
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "-1");
                    data.put("data", "");
                    data.put("msg", "!file.exists()");
                    Callback.invoke(data);
                }
                return;
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
                String text;
                while ((text = reader.readLine()) != null) {
                    sb.append(text);
                }
            }
            String aesString = sb.toString();
            if (Callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("data", AesCrypto.decryptAesCbc(aesString, "", ""));
                data.put("msg", "");
                Callback.invoke(data);
            }
        } catch (Exception e) {
            if (Callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "-1");
                data.put("data", "");
                data.put("msg", e.getMessage());
                Callback.invoke(data);
            }
        }
    }

    void clearMusicCache() {
        // Clears cached music files under external storage, in the folder named with this class's
        // Java package. The result of clearDirectory is ignored.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        clearDirectory(path + "/Android/data/" + MusicFileManager.class.getPackage().getName()
                + "/downloads/musicFile/");
    }

    // 删除文件夹
    void deleteFolder(JSONObject jsonObject, UniJSCallback Callback) {
        // Deletes depth-first: subfolders are emptied through the same method with a null
        // callback, then the folder itself is removed. Failed deletes are ignored, and the
        // Callback is never invoked.
        String path = jsonObject.get("path") == null ? null : jsonObject.get("path").toString();
        File folder = new File(path);
        if (folder.exists() == false) {
            return;
        }
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                JSONObject data = new JSONObject();
                data.put("path", file.getAbsolutePath());
                this.deleteFolder(data, null);
            } else {
                file.delete();
            }
        }
        folder.delete();
    }

    /**
     * Reports "0" only when "filepatch" is present and names an existing path. A missing key, a
     * missing file or an exception each give "-1".
     */
    void checkFileExists(JSONObject jsonObject, UniJSCallback Callback) {
        String filepatch = jsonObject.get("filepatch") == null ? null : jsonObject.get("filepatch").toString();
        if (filepatch != null) {
            File file;
            try {
                file = new File(filepatch);
                if (file.exists() == false) {
                    if (Callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "-1");
                        Callback.invoke(data);
                    }
                } else {
                    if (Callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "0");
                        Callback.invoke(data);
                    }
                }
            } catch (Exception e) {
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "-1");
                    Callback.invoke(data);
                }
            }
        } else {
            if (Callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "-1");
                Callback.invoke(data);
            }
        }
    }

    /**
     * Reads the keys "fileDir" (resource), "jsonDir" (index) and "outDir". On success it writes
     * one file per index entry into outDir and returns their names and instruments as a JSON
     * string.
     */
    void splitMergedFiles(JSONObject jsonObject, UniJSCallback Callback) {
        String path = jsonObject.get("fileDir") == null ? "" : jsonObject.get("fileDir").toString();
        String jsonpath = jsonObject.get("jsonDir") == null ? "" : jsonObject.get("jsonDir").toString();
        String outDir = jsonObject.get("outDir") == null ? "" : jsonObject.get("outDir").toString();
        if (path != null && jsonpath != null && outDir != null) {
            FileInputStream bis = null;
            FileOutputStream bos = null;
            File resourceFile = null;
            try {
                resourceFile = new File(path);
                File jsonFile = new File(jsonpath);
                File outDirFile = new File(outDir);
                if (resourceFile.exists() == false) {
                    if (Callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "-1");
                        data.put("data", "");
                        data.put("msg", "!resourceFile.exists()");
                        Callback.invoke(data);
                    }
                    return;
                }
                if (jsonFile.exists() == false) {
                    if (Callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "-1");
                        data.put("data", "");
                        data.put("msg", "!jsonFile.exists()");
                        Callback.invoke(data);
                    }
                    return;
                }
                if (!outDirFile.exists()) {
                    outDirFile.mkdirs();
                }
                // The whole index is read into a buffer sized to the file, decoded with the
                // platform charset, and decrypted before parsing.
                int jsonLength = (int) jsonFile.length();
                byte[] jsonString = new byte[jsonLength];
                // 用于读取 aes 配置文件內容
                FileInputStream jsonIn = new FileInputStream(jsonFile);
                jsonIn.read(jsonString, 0, jsonLength);// 读取aes 配置文件
                jsonIn.close();
                MusicFileMerge mfm = JSON.parseObject(
                        AesCrypto.decryptAesCbc(new String(jsonString), "", ""), MusicFileMerge.class);
                List<?> filesObj = mfm.getFiles();
                if (filesObj == null) {
                    throw new NullPointerException("文件json数据不存在");
                }
                // 动态转换 List 中的元素类型
                List<MusicFileBean> convertedList = new ArrayList<>();
                // fastjson can leave list items as JSONObject or other shapes, so each item is
                // turned into a MusicFileBean here and null items are skipped.
                for (Object item : filesObj) {
                    if (item == null)
                        continue;
                    if (item instanceof MusicFileBean) {
                        convertedList.add((MusicFileBean) item);
                    } else if (item instanceof com.alibaba.fastjson.JSONObject) {
                        MusicFileBean bean = ((com.alibaba.fastjson.JSONObject) item).toJavaObject(MusicFileBean.class);
                        convertedList.add(bean);
                    } else {
                        MusicFileBean bean = JSON.parseObject(JSON.toJSONString(item), MusicFileBean.class);
                        convertedList.add(bean);
                    }
                }
                List<MusicFileBean> files = convertedList;
                File tempFile = null;
                List<Map<String, Object>> Info = new ArrayList<>();
                byte[] bytes = null;
                // One stream serves every entry, so entries are consumed in list order, each
                // taking exactly its size in bytes. The stored start offsets are not consulted.
                bis = new FileInputStream(resourceFile);
                for (int i = 0; i < files.size(); i++) {
                    MusicFileBean file = files.get(i);
                    // Rejects entry names with any directory part, so every output stays directly
                    // inside outDir.
                    if (!isPlainFileName(file.getName())) {
                        throw new IOException("文件名无效: " + file.getName());
                    }
                    String filepath = outDir + "/" + file.getName();

                    tempFile = new File(filepath);
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    long size = file.getSize();
                    bytes = allocateChunk(size);
                    // FileOutputStream truncates an existing file, so earlier output with the same
                    // name is overwritten.
                    bos = new FileOutputStream(tempFile);
                    // Uses the same chunking as the merge: size shrinks by each buffer's length
                    // and ends at exactly 0. The second XOR with the stored mask restores the
                    // original bytes.
                    while (size > 0) {
                        bis.read(bytes, 0, bytes.length);
                        byte[] dxored = XorCodec.xorBytes(bytes, mfm.getX());
                        bos.write(dxored);
                        size -= dxored.length;
                        bytes = allocateChunk(size);
                    }
                    bos.close();
                    // Each output adds its name and instrument name to the "info" list returned to
                    // JavaScript.
                    Map<String, Object> arr = new HashMap<>();
                    arr.put("name", file.getName());
                    arr.put("instrumentsname", file.getInstrumentsname());
                    Info.add(arr);
                }
                bis.close();
                JSONObject resultJson = new JSONObject();
                resultJson.put("info", Info);
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "0");
                    data.put("data", resultJson.toJSONString());
                    Callback.invoke(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "-1");
                    data.put("data", "");
                    data.put("msg", e.getMessage());
                    Callback.invoke(data);
                }
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("code", "-1");
                        data.put("data", "");
                        data.put("msg", e.getMessage());
                        Callback.invoke(data);
                    }
                }
            }
        } else {
            if (Callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "-1");
                data.put("data", "");
                data.put("msg", "调用参数为空");
                Callback.invoke(data);
            }
        }
    }

    /**
     * Hashes the file with commons-codec MD5 and hex-encodes it as 32 lowercase characters. An
     * IOException, such as a missing file, reports "-1".
     */
    void getFileMd5(JSONObject jsonObject, UniJSCallback Callback) {
        String path = jsonObject.get("path") == null ? null : jsonObject.get("path").toString();
        if (path != null) {
            try {
                FileInputStream inputStream = new FileInputStream(new File(path));
                char[] md5 = Hex.encodeHex(DigestUtils.md5(inputStream));
                String md5Str = new String(md5);
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "0");
                    data.put("", md5Str);
                    Callback.invoke(data);
                }
            } catch (IOException e) {
                if (Callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", "-1");
                    Callback.invoke(data);
                }
            }
        } else {
            if (Callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "-1");
                Callback.invoke(data);
            }
        }
    }
}
