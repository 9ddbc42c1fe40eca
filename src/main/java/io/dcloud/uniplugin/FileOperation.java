/*
 * Gives a uni-app JavaScript layer file utilities: folder size, merging a folder of audio files
 * into one transformed blob plus an encrypted index, splitting that blob back, deletion, existence
 * and MD5 checks, and decrypting a text file. Each exposed method reports through UniJSCallback
 * with a JSONObject whose "code" is "0" on success and "-1" on failure. FileMerge and FileSplit
 * share one layout: merge writes files back to back in 1024-byte chunks passed through XorCodec
 * with a random x, and records name, size and start offset in a MusicFileMerge index; split reads
 * that index and consumes the blob in the same order. AES_PWD and AES_IV tie the index writer, the
 * index reader and decryptTxtFileWithFileName together.
 */
package io.dcloud.uniplugin;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.dordetro.uniplugin.AesCrypto;
import com.dordetro.uniplugin.XorCodec;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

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

public class FileOperation extends UniModule {

    /******************计算文件夹大小  start*****************/
    private Thread serverThread;
    /**
     * The walk runs on a new thread so the JS call returns at once, and the size arrives later in
     * bytes under "size". synchronized only covers starting the thread, and serverThread keeps
     * just the most recently started one.
     */
    @UniJSMethod(uiThread = false)
    public synchronized void calculateFolderSize( final JSONObject  params , final UniJSCallback callback) {
        serverThread = new Thread(new Runnable() { //创建线程
            public void run() {
                String folderPath="";
                // A missing folderPath becomes an empty path, which is not an existing directory,
                // so the callback reports size 0.
                if (params.get("folderPath")==null){
                    folderPath="";
                }else {
                    folderPath=params.get("folderPath").toString();
                }
                File folder = new File(folderPath);
                long folderSize = 0;
                if (folder.exists() && folder.isDirectory()) {
                    // listFiles gives null when the folder cannot be listed, and that case counts
                    // as empty.
                    File[] fileList = folder.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            if (file.isFile()) {
                                folderSize += file.length();
                            } else if (file.isDirectory()) {
                                // Subdirectories go through the private recursive overload.
                                // Example: a.mp3 of 100 bytes plus sub/b.mp3 of 50 bytes gives
                                // 150.
                                folderSize += calculateFolderSize(file.getAbsolutePath());
                            }
                        }
                    }
                }
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","0");
                    json.put("size",folderSize);
                    callback.invoke(json);
                }
            }
        });
        serverThread.start();
    }

    /**
     * Recursive helper with the same rules as the thread body; a missing or non-directory path
     * adds 0.
     */
    private long calculateFolderSize(String folderPath) {
        File folder = new File(folderPath);
        long folderSize = 0;
        if (folder.exists() && folder.isDirectory()) {
            File[] fileList = folder.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.isFile()) {
                        folderSize += file.length();
                    } else if (file.isDirectory()) {
                        folderSize += calculateFolderSize(file.getAbsolutePath());
                    }
                }
            }
        }
        return folderSize;
    }

    /**
     * 	实际执行合并的方法
     * @throws Exception
     */
    public static MusicMergePath FileMerge( String fileDir,String outDir )throws Exception{
        // Writes every non-.mid entry directly under fileDir into one file in outDir and an
        // encrypted index beside it, and returns both paths. A missing or empty fileDir throws
        // FileNotFoundException; any later failure is rethrown as a generic Exception.
        MusicMergePath path=new MusicMergePath();
        File file = new File(fileDir);
        File outFile = new File(outDir);

        if (!file.exists()){
            throw new FileNotFoundException("系统无法找到"+fileDir+"路径");
        }

        // Creates outDir with its parents so the output streams below can open.
        if (!outFile.exists()){
            outFile.mkdirs();
        }

        String[] fileNames = file.list();

        // The blob and its index share this name, the index adding ".json". The millisecond time
        // plus a random UUID keeps repeated merges into one outDir apart.
        String name=System.currentTimeMillis()+"-"+UUID.randomUUID().toString();

        if (fileNames.length<=0){
            throw new FileNotFoundException("目录："+fileDir+" 为空");
        }

        //存文件List
        List<MusicFileBean> musicFileBeans=new ArrayList<MusicFileBean>();

        MusicFileMerge fileMerge=new MusicFileMerge();
        fileMerge.setName(file.getName());
        // x is an int in 0..999. It is stored in the index so FileSplit can make the same XorCodec
        // call with the same key.
        fileMerge.setX((int)(Math.random()*1000));

        FileInputStream inputStream = null;//读取的源文件
        FileOutputStream outputStream = null;//写入资源文件
        FileOutputStream outputStream2 = null;//写入json文件
        try {
            String fileRes = outDir+"/"+name;
            File file3 = new File(fileRes);
            path.setResourcePath(fileRes);
            if (!file3.exists()){
                file3.createNewFile();
            }
            outputStream = new FileOutputStream(file3);

            // 用于计算MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Running byte offset in the merged output; each bean's strat records where its file
            // begins. Example: files of 3000 and 500 bytes get strat 0 and 3000.
            int position = 0;
            for (String s : fileNames) {
                File file2 = new File(fileDir+"/"+s);
                // The extension is everything from the last dot. ".mid" entries are left out of
                // both the blob and the index.
                String format=file2.getName().substring(file2.getName().lastIndexOf("."),file2.getName().length());
                if (format.equals(".mid")){//过滤是mid的文件
                    continue;
                }
                inputStream = new FileInputStream(file2);
                //组装文音实体类
                MusicFileBean musicFileBean=new MusicFileBean();
                String filename=file2.getName();
                musicFileBean.setName(filename);
                musicFileBean.setSize(file2.length());
                musicFileBean.setFormat(filename.substring(filename.lastIndexOf("."),filename.length()));
                // The instrument name is the text between the last underscore and the last dot,
                // with underscores removed: "song_piano.mp3" gives "_piano", then "piano".
                String instrumentName = filename.substring(filename.lastIndexOf("_"), filename.lastIndexOf("."));
                musicFileBean.setInstrumentsname(instrumentName.replace("_", ""));
                musicFileBean.setStrat(position);
                long filesize=file2.length();
                // Chunks are at most 1024 bytes and the last one is sized to what remains. A
                // 2500-byte file gives 1024, 1024 and 452. CreateArray(0) then yields an empty
                // array, and filesize>0 ends the loop.
                byte[] bytes=CreateArray(filesize);
                while (inputStream.read(bytes, 0 ,bytes.length) != -1&&filesize>0) {

                    // The transformed bytes, not the source bytes, are written and hashed, so the
                    // MD5 covers the blob as stored on disk.
                    bytes = XorCodec.xorBytes(bytes,fileMerge.getX());
                    outputStream.write(bytes);
                    //添加文件写入的字节数据，计算hash
                    digest.update(bytes);
                    position+=bytes.length;//位置
                    filesize-=bytes.length;//文件大小
                    bytes=CreateArray(filesize);
                }
                musicFileBeans.add(musicFileBean);
                inputStream.close();
            }
            // 获取MD5，转为16进制字符串放入写入
            byte[] digests = digest.digest();
            // BigInteger with signum 1 drops leading zeros, so this hex string can be shorter than
            // 32 characters.
            String md5 = new BigInteger(1, digests).toString(16);
            //生成json文件

            fileMerge.setMd5(md5);
            // List order equals write order, and FileSplit depends on it when it reads the blob
            // sequentially.
            fileMerge.setFiles(musicFileBeans);

            String fileResName = outDir+"/"+name+".json";
            path.setJsonTextPath(fileResName);
            File file31 = new File(fileResName);
            if (!file31.exists()){
                file31.createNewFile();
            }

            // The index is serialized with fastjson, AES-CBC encrypted, and written as bytes in
            // the platform default charset. An encryption failure is only printed, which leaves an
            // empty .json file while the method still returns.
            outputStream2 = new FileOutputStream(file31);

            try {
                //加密写入
                outputStream2.write(AesCrypto.encryptAesCbc( JSONObject.toJSONString(fileMerge),AES_PWD,AES_IV).getBytes());
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
            // The original exception is printed first and then replaced by a generic message.
            throw new Exception("合并文件失败");
        }finally {
            if(outputStream!=null)
                outputStream.close();
            if (outputStream2!=null)
                outputStream2.close();
        }

        return path;
    }

    /**
     * The same key and IV encrypt the index in FileMerge and decrypt it in FileSplit and
     * decryptTxtFileWithFileName. Changing either value makes existing .json files unreadable.
     */
    private static final String AES_PWD="YOUR_AES_KEY_16B";
    private static final String AES_IV="YOUR_AES_IV_16B_";

    /**
     *
     * 	拆分文件
     * @param params		包含 fileDir（源文件路径）、jsonDir（json文件路径）、outDir（输出目录）
     * @param callback		结果回调
     */

    @UniJSMethod(uiThread = true)
    public void FileSplit(JSONObject params , UniJSCallback callback) {
        // Each missing parameter becomes an empty path, which then fails the existence checks
        // below with code "-1".
        String fileDir="";
        if (params.get("fileDir")==null){
            fileDir="";
        }else {
            fileDir=params.get("fileDir").toString();
        }
        String jsonDir="";
        if (params.get("jsonDir")==null){
            jsonDir="";
        }else {
            jsonDir=params.get("jsonDir").toString();
        }
        String outDir="";
        if (params.get("outDir")==null){
            outDir="";
        }else {
            outDir=params.get("outDir").toString();
        }
        if (fileDir==null||jsonDir==null||outDir==null){
            if (callback!=null){
                JSONObject json=new JSONObject();
                json.put("code","-1");
                json.put("data","");
                json.put("msg","调用参数为空");
                callback.invoke(json);
            }
            return;
        }
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;//合并后的源文件
        try {
            File file = new File(fileDir);
            File file2 = new File(jsonDir);
            File outFile = new File(outDir);
            if (!file.exists()){
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","-1");
                    json.put("data","");
                    json.put("msg","!resourceFile.exists()");
                    callback.invoke(json);
                }
                return;
            }

            if (!file2.exists()){
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","-1");
                    json.put("data","");
                    json.put("msg","!jsonFile.exists()");
                    callback.invoke(json);
                }
                return;
            }

            // Creates outDir and its parents before any part is written.
            if (!outFile.exists()){
                outFile.mkdirs();
            }
            //解密json
            byte[] bytes1 = new byte[(int) file2.length()];
            try (FileInputStream jsonIn = new FileInputStream(file2)) {
                jsonIn.read(bytes1, 0, bytes1.length);
            }

            // The decrypted index provides x and the file list, which together drive the
            // extraction.
            MusicFileMerge fileMerge = JSONObject.parseObject(AesCrypto.decryptAesCbc(new String(bytes1),AES_PWD,AES_IV),MusicFileMerge.class);


            List<MusicFileBean> musicFileBeans=fileMerge.getFiles();//文件json数据
            // A missing list raises an exception that the catch below turns into code "-1"
            // carrying this message.
            if (musicFileBeans==null){
                throw new NullPointerException("文件json数据不存在");
            }

            //返回json对象
            List<Map<String,String>> musicInfos=new ArrayList<>();
            // Each output path is resolved under outDir and checked canonically. A name that
            // escapes it, such as "../x.mp3", aborts the whole split with code "-1", and parts
            // already written stay on disk.
            File outBase = new File(outDir+"/");
            inputStream = new FileInputStream(file);

            // Parts are cut from one sequential stream in index order, and strat is not consulted.
            // The blob must therefore hold exactly the listed files back to back.
            for (int i=0;i<musicFileBeans.size();i++){
                MusicFileBean musicFileBean=musicFileBeans.get(i);
                String fileRes = outDir+"/"+musicFileBean.getName();
                File outfile = new File(fileRes);
                if (!isInsideFolder(outBase, outfile)){
                    throw new IOException("文件名无效: "+musicFileBean.getName());
                }

                //写文件
                if (!outfile.exists()){
                    outfile.createNewFile();
                }

                // The size comes from the index and uses the same chunking as FileMerge. Each
                // chunk goes through XorCodec with the stored x. Example: size 1500 reads 1024,
                // then 476.
                long filesize=musicFileBean.getSize();
                byte[] bytes=CreateArray(filesize);
                outputStream = new FileOutputStream(outfile);
                while (filesize>0){
                    inputStream.read(bytes, 0 ,bytes.length);
                    bytes = XorCodec.xorBytes(bytes,fileMerge.getX());
                    outputStream.write(bytes);
                    filesize-=bytes.length;//文件大小
                    bytes=CreateArray(filesize);//字节数组
                }
                outputStream.close();
                // Each result entry carries only the part's name and instrumentsname.
                Map<String,String> musicInfo=new HashMap<String,String>();
                musicInfo.put("name", musicFileBean.getName());
                musicInfo.put("instrumentsname", musicFileBean.getInstrumentsname());
                musicInfos.add(musicInfo);
            }
            inputStream.close();

            //返回json
            JSONObject json=new JSONObject();
            json.put("info", musicInfos);
            if (callback!=null){
                JSONObject jsontemp=new JSONObject();
                jsontemp.put("code","0");
                // data holds {"info":[...]} as a JSON string, not a nested object, so the JS side
                // must parse it.
                jsontemp.put("data",json.toJSONString());
                callback.invoke(jsontemp);
            }
        }catch (Exception e){
            e.printStackTrace();
            if (callback!=null){
                JSONObject json=new JSONObject();
                json.put("code","-1");
                json.put("data","");
                json.put("msg",e.getMessage());
                callback.invoke(json);
            }
        }finally {
            // A failure while closing invokes the callback again with code "-1", possibly after
            // the callback has already reported an outcome.
            try {
                if (outputStream!=null){
                    outputStream.close();
                }
                if (inputStream!=null){
                    inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","-1");
                    json.put("data","");
                    json.put("msg",e2.getMessage());
                    callback.invoke(json);
                }
            }
        }
    }
    /**
     * Both paths are made canonical, and a trailing separator is added to the base so that a
     * sibling such as /data/out2 does not pass the prefix test for /data/out. The base folder
     * itself also fails, because its path lacks that trailing separator.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 创建指定数量的字节数组
     * @param size 》=1024时 创建1024大小的数组否则创建相应大小的数组
     */
    public static byte[] CreateArray(long size){
        // Chunk sizer for merge and split: 5000 gives 1024, 300 gives 300, and 0 gives an empty
        // array, which ends their loops.
        if (size>=1024){
            return new byte[1024];
        }else {
            return new byte[(int) size];
        }
    }

    /**
     * 删除文件夹下面的文件，全部删除成功时返回true
     */

    public static boolean delAllFile(String path) {

        // Deletes only the regular files at the top level and never enters subdirectories. A
        // missing path, a non-directory or an empty directory returns false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        if (tempList.length <= 0) {
            return flag;
        }
        int deleted = 0;
        // The join step adds a separator only when path lacks a trailing one.
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                if(temp.delete()){
                    deleted++;
                }
            }
        }
        // The result is true only when the deleted count reaches the number of entries, so any
        // subdirectory makes it false even if every file was removed.
        if (deleted>=tempList.length){
            flag = true;
        }
        return flag;
    }
    @UniJSMethod(uiThread = true)
    public void delAllFile2(JSONObject params , UniJSCallback callback) {
        // The path is built from the package of MusicFileExist, which is this plugin's package,
        // not the application id. params is not read, and the callback reports "0" whatever
        // delAllFile returns.
        String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/";//数据目录
        MusicFileExist musicFileExist=new MusicFileExist();
        Class<?> aClass = musicFileExist.getClass();
        rootPath+=aClass.getPackage().getName()+"/downloads/musicFile/";//数据目录
        delAllFile(rootPath);
        if (callback!=null){
            JSONObject json=new JSONObject();
            json.put("code","0");
            callback.invoke(json);
        }
    }

    /**
     * 递归删除目录及其中的内容
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void deleteFile_new(JSONObject params , UniJSCallback callback) {
        // Deletes path recursively: children first, because a non-empty directory cannot be
        // deleted, then path itself. A plain file has no listing, so only the final delete runs on
        // it. The callback is not invoked in any branch, and a missing or nonexistent path returns
        // silently.
        String path=params.get("path")==null?null:params.get("path").toString();
        if (path==null){
            return;
        }
        File file=new File(path);

        if (!file.exists()){
            return;
        }
        File[] files= file.listFiles();
        for (File myfile : files==null?new File[0]:files) {
            file.getName();
            if (myfile.isDirectory()){
                String absolutePath = myfile.getAbsolutePath();
                JSONObject child_param=new JSONObject();
                child_param.put("path",absolutePath);
                deleteFile_new(child_param,null);
            }else{
                myfile.delete();
            }
        }
        file.delete();
    }


    public static void main(String[] args) {
        try {
            long x1 = System.currentTimeMillis();
            long x2 = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void fileIsExist(JSONObject params , UniJSCallback callback) {
        // The parameter key is "filepatch". The reply is "0" when the path exists and "-1"
        // otherwise, including when the parameter is missing.
        String filepath=params.get("filepatch")==null?null:params.get("filepatch").toString();
        if (filepath!=null){
            try{
                File file=new File(filepath);
                if (!file.exists()){
                    if (callback!=null){
                        JSONObject jsontemp=new JSONObject();
                        jsontemp.put("code","-1");
                        callback.invoke(jsontemp);
                    }
                    return;
                }else{
                    if (callback!=null){
                        JSONObject jsontemp=new JSONObject();
                        jsontemp.put("code","0");
                        callback.invoke(jsontemp);
                    }
                    return;
                }
            }catch (Exception e){
                if (callback!=null){
                    JSONObject jsontemp=new JSONObject();
                    jsontemp.put("code","-1");
                    callback.invoke(jsontemp);
                }
                return;
            }

        }else{
            if (callback!=null){
                JSONObject jsontemp=new JSONObject();
                jsontemp.put("code","-1");
                callback.invoke(jsontemp);
            }
            return;
        }
    }

    /**
     * 返回md5
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void returnMd5(JSONObject params , UniJSCallback callback) {
        String path=params.get("path")==null?null:params.get("path").toString();
        if (path!=null){
            try {
                // Hex.encodeHex gives 32 lowercase characters with leading zeros kept. On a merged
                // blob, this can differ from the index md5 only by the leading zeros FileMerge
                // drops.
                char[] chars = Hex.encodeHex(DigestUtils.md5(new FileInputStream(new File(path))));
                String md5= new String(chars);
                if (callback!=null){
                    JSONObject jsontemp=new JSONObject();
                    jsontemp.put("code","0");
                    jsontemp.put("md5",md5);
                    callback.invoke(jsontemp);
                }
                return;
            } catch (IOException e) {
                if (callback!=null){
                    JSONObject jsontemp=new JSONObject();
                    jsontemp.put("code","-1");
                    callback.invoke(jsontemp);
                }
            }
        }else{
            if (callback!=null){
                JSONObject jsontemp=new JSONObject();
                jsontemp.put("code","-1");
                callback.invoke(jsontemp);
                return;
            }
        }
    }





    /**
     *  AES解密
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void decryptTxtFileWithFileName(JSONObject params , UniJSCallback callback){
        try {
            // Reads the file line by line and joins the lines without separators, so ciphertext
            // split across lines is rejoined before decryption. The decrypted text is returned as
            // "data", and any exception is reported as code "-1" with its message.
            String path=params.get("path")==null?null:params.get("path").toString();
            if (path==null){
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","-1");
                    json.put("data","");
                    json.put("msg","path为空");

                    callback.invoke(json);
                }
                return;
            }
            File file=new File(path);
            if (!file.exists()){
                if (callback!=null){
                    JSONObject json=new JSONObject();
                    json.put("code","-1");
                    json.put("data","");
                    json.put("msg","!file.exists()");

                    callback.invoke(json);
                }

                return;
            }
            FileInputStream inputStream = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String text;
            StringBuffer response = new StringBuffer();
            while ((text=reader.readLine())!=null){
                response.append(text);
            }

            if (callback!=null){
                JSONObject json=new JSONObject();
                json.put("code","0");
                json.put("data",AesCrypto.decryptAesCbc(response.toString(),AES_PWD,AES_IV));
                json.put("msg","成功");
                callback.invoke(json);
            }
        }catch (Exception e){
            if (callback!=null){
                JSONObject json=new JSONObject();
                json.put("code","-1");
                json.put("data","");
                json.put("msg",e.getMessage());
                callback.invoke(json);
            }
        }
    }
}
