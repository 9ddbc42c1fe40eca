/*
 * Gathers helpers for the plugin's local files, key-value storage and a few platform queries; most
 * are static and independent of each other. File helpers test existence, sum sizes, list file
 * names by suffix and delete contents. DelFilePathRun_action hands a path to a background thread
 * through the delfile_pathstr field. storageWList posts to a URL with httpRequest and writes the
 * returned bases and specials arrays into the "setting" preferences, stroageW_arr fills the same
 * file from a JSON string, and stroageR reads entries back. Separate preference files hold SVG
 * strings ("svgs") and the "Fengkong" entries. The remaining methods compute a file's MD5, read
 * the app version, relax StrictMode and resolve a content URI to a file path.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MusicFileExist {
    /**
     * Starts at 1; deleteFile_new sets it to 0 when its path does not exist, and nothing here sets
     * it back.
     */
    static int flag = 1;
    /**
     * Holds the path that the DelFilePathRun thread reads when it runs; written through
     * setdelfilelist.
     */
    String delfile_pathstr = "";
    public String getSDPath() {
        File sdDir = null;
        // The external storage root is taken only when the storage state equals MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir.toString();
    }

    public  static boolean fileIsExist(String path){  //--------------------------fileIsExist
        File file=new File(path);
        if(!file.exists()){
            return false;
        }
        return true;
    }
    /**
     * Empties the directory recursively: each subdirectory is emptied first and then deleted, and
     * plain files are deleted directly. The directory at path itself is kept. Returns true
     * whenever path exists, whether or not each delete succeeded.
     */
    public static boolean deleteDir(String path) { //--------------------------deletedir
        File file = new File(path);
        if (!file.exists()) {//判断是否待删除目录是否存在
            return false;
        }
        String[] content = file.list();//取得当前目录下所有文件和文件夹
        for (String name : content) {
            File temp = new File(path, name);
            if (temp.isDirectory()) {//判断是否是目录
                deleteDir(temp.getAbsolutePath());//递归调用，删除目录里的内容
                temp.delete();//删除空目录

            } else {
                temp.delete();//直接删除文件
            }
        }
        return true;
    }
    /**
     * File.delete removes a file or an empty directory only; a non-empty directory or missing path
     * gives false.
     */
    public static boolean deleteFile(String pathUrl){ //--------------------------deletefile
        File file=new File(pathUrl);
        return file.delete();
    }
    /**
     * True only when every path exists. For example, three paths with two present give 2 against
     * 3, so false; an empty list gives 0 == 0 and so true.
     */
    public static boolean filesIsExitst(List<String> urls){ //--------------------------filesIsExitst
        int index =0;
        for (String s:urls
        ) {
            if (fileIsExist(s)){
                index ++;
            }
        }
        return index == urls.size()?true:false;
    }
    /**
     * Sums the sizes of plain files directly inside strPath without descending into
     * subdirectories; a path that is not a directory gives 0.
     */
    public static long getAllfiles( String strPath) {  //---------------------------------获取指定目录内所有文件大小
        File f = new File(strPath);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            long count =0;
            for (int i=0;i<files.length;i++){
                if (files[i].isFile()){
                    count += files[i].length();
                }
            }
            return count;
        }
        return 0;
    }
    /**
     * For a directory this sums its top-level non-directory entries. For anything else it returns
     * File.length, which is that file's size, or 0 when the path does not exist.
     */
    public static long getFileSize(String dirPath) {  //--------------------------查找文件夹中的文件---------
        File f = new File(dirPath);
        if(f.isDirectory()){
            File[] files=f.listFiles();
            long count=0;
            for(int i=0;i<files.length;i++){//遍历文件
                if (!files[i].isDirectory()) {
                    count=count+files[i].length(); //累计文件大小
                }

            }
            return  count;
        }else{
            return f.length(); //返回单一文件大小
        }

    }
    /**
     * readLine drops line terminators, so lines are concatenated directly: a file holding lines
     * "a" and "b" gives "ab". Bytes are decoded with the platform default charset, and a missing
     * file returns "".
     */
    public static String LoadContentByPath(String URIString) throws IOException {  //----------------------------------------读取文本
        if (!fileIsExist(URIString)) return "";
        File file = new File(URIString);
        FileInputStream fin = new FileInputStream(file);
        //读取本地的文件读取
        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        //用StringBuffer存储读取的内容
        StringBuffer sb = new StringBuffer();
        //声明一个String的变量，把每行读取的文件放在line中
        String line;
        while ((line = reader.readLine()) != null ) {
            sb.append(line);
        }
        return sb.toString();
    }
    /**
     * Deletes path and everything below it depth-first, so each directory is emptied before it is
     * removed. A null listFiles result, as for a plain file, counts as no children, so a plain
     * file is simply deleted.
     */
    public static void deleteFile_new(String path) {  // -----------------------------删除文件夹及文件
        File file = new File(path);
        if (!file.exists()) {
            flag = 0;
            return;
        }
        File[] files = file.listFiles();
        for (File f : files == null ? new File[0] : files) {
            file.getName();
            if (f.isDirectory()) {
                deleteFile_new(f.getAbsolutePath());
            } else {
                f.delete();
            }
        }
        file.delete();

    }
    /**
     * Stores the path in the field and returns it unchanged, which DelFilePathRun_action uses for
     * its empty check.
     */
    public  String setdelfilelist(String delfile_pathstr ){ // --------------------------------设置要删除的文件夹或文件存入到字表
        this.delfile_pathstr = delfile_pathstr;
        return delfile_pathstr;
    }
    public void DelFilePathRun_action(String path){ //  --------------------------------执行删除文件夹或文件的 调用
        String delPath = setdelfilelist(path);
        // A null or empty path starts no thread. Otherwise deletion runs asynchronously, and this
        // method returns before it finishes.
        if (delPath != null && !delPath.equals("")){
            new Thread(DelFilePathRun).start();
        }
    }
    Runnable DelFilePathRun = new Runnable(){ //  ---------------------------------开线程执行 删除文件夹或文件
        @Override
        public void run() {
            delFile_path(delfile_pathstr);
        }
    };
    /**
     * Deletes only plain files directly inside the directory; subdirectories and their contents
     * stay. A missing path, a non-directory or an empty directory returns early, and any exception
     * is swallowed.
     */
    public static void delFile_path(String path) { // 删除文件夹中的文件
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            if (!file.isDirectory()) { // 判断是否是文件夹
                return;
            }
            String[] tempList = file.list();
            File temp = null;
            if (tempList.length <= 0) {
                return;
            }
            for (int i = 0; i < tempList.length; i++) {
                // A separator is added only when path lacks one, so "/a/b/" and "/a/b" both give
                // "/a/b/x".
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }


            }
        } catch (Exception e) {
        }
    }
    /**
     * Returns true only when the number of deleted files is at least the number of entries.
     * Subdirectories are never deleted here, so any subdirectory makes it false: 3 files and 1
     * folder give 3 against 4, so false.
     */
    public static boolean delAllFile(String path) { // ---------------------------------------------删除指定文件夹及文件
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
        if (tempList.length <= 0) {// 如果文件夹为空则直接返回
            return flag;
        }
        int f_num = 0;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                if (temp.delete()) {
                    f_num++;
                }
            }

        }
        if (f_num >= tempList.length) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean delAllFile2() {
        // Clears the plain files in downloads/musicFile under a folder in Android/data named after
        // this class's Java package. The result of delAllFile is discarded and false is returned.
        delAllFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+new MusicFileExist().getClass().getPackage().getName()+"/downloads/musicFile/");
        return false;
    }

    /**
     * Returns bare file names, not paths, joined by commas, e.g. "a.txt,b.txt". The trailing comma
     * is cut off. "-1" means the directory is missing or holds no matching file.
     */
    public static String getMusicPlayMidiJson(String pathUrl) {
        String str="";    //String str传回MIDK的地址
        File file = new File(pathUrl);
        if (!file.exists()) {
            return "-1";
        }
        File[] Filelist = file.listFiles();
        if (Filelist.length <= 0) {
            return "-1";
        }

        for (int i=0;i<Filelist.length;i++){
            if (Filelist[i].isFile()){
                String filename = Filelist[i].getName();
                // endsWith("txt") matches any name ending in those letters, including one with no
                // dot such as "abctxt".
                if (filename.endsWith("txt")){

                    str=str+filename+",";
                }
            }
        }
        return str.isEmpty() ? "-1" : str.substring(0,str.length()-1);
    }

    /**
     * Same scan as getMusicPlayMidiJson but for names ending in m4a. It returns bare names joined
     * by commas, such as "x.m4a,y.m4a", or "-1" for a missing directory or when nothing matches.
     */
    public static String getMusicPlayAddr(String pathUrl) {
        String str="";    //String str传回音乐地址
        File file = new File(pathUrl);
        if (!file.exists()) {
            return "-1";
        }
        File[] Filelist = file.listFiles();
        if (Filelist.length <= 0) {
            return "-1";
        }

        for (int i=0;i<Filelist.length;i++){
            if (Filelist[i].isFile()){
                String filename = Filelist[i].getName();
                if (filename.endsWith("m4a")){
                    str=str+filename+",";
                }
            }
        }
        return str.isEmpty() ? "-1" : str.substring(0,str.length()-1);
    }

    /**
     * data is passed to httpRequest as the URL and the encoded paths as the POST body. Each bases
     * entry is stored under num+series+attr, with attr dropped when it is "[自身]" or empty, and
     * square brackets are stripped from its value. For example, num "1", series "m", attr "" and
     * value "[2,3]" store key "1m" as "2,3".
     */
    public  void storageWList(Activity uniactivity, String paths,String data ){//存储白表部分


        Log.e("data", "============="+paths);
        // Only these five characters are encoded, "+" first; "%" itself is left alone, so "a b/c"
        // becomes "a%20b%2Fc" while an existing "%20" passes through unchanged.
        paths = paths.replace("+", "%2B").replace(" ","%20").replace("/", "%2F").replace("?", "%3F").replace("#", "%23");
        String result =  httpRequest(data, paths);//查询

        Log.e("url", "============="+data);
        Log.e("result", "============="+result);
        SharedPreferences.Editor editor = uniactivity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        // An empty result, which httpRequest returns when the request fails, skips parsing and
        // commits nothing.
        if(!"".equals(result)&&result!=null){

            JSONObject jsonobject = JSONObject.fromObject(result);
            Log.e("result", "============="+jsonobject);
            JSONArray arr = (JSONArray)jsonobject.get("bases");
            Log.e("result", "============="+arr);
            for(int i=0;i<arr.size();i++){
                JSONObject obj = arr.getJSONObject(i);
                String num = (String) obj.get("num");
                String series = (String) obj.get("series");

                String attr = (String) obj.get("attr");
                if("[自身]".equals(attr)||"".equals(attr)){
                    attr="";
                }
                editor.putString(num+series+attr, ((String) obj.get("value")).replace("[", "").replace("]", ""));
            }

            JSONArray arr2 = (JSONArray)jsonobject.get("specials");
            // Each specials entry maps chordName to chordVal with brackets stripped; attr is read
            // but not used in the key.
            for (int i=0;i<arr2.size();i++){
                JSONObject obj = arr2.getJSONObject(i);
                String chordName = (String) obj.get("chordName");
                String chordVal = (String) obj.get("chordVal");
                String attr = (String) obj.get("attr");
                editor.putString(chordName, chordVal.replace("[", "").replace("]", ""));
            }
            // All puts are written in one synchronous commit after both arrays are read, so an
            // exception while parsing leaves the stored entries untouched.
            editor.commit();


        }

    }
    /*-------------------------白表查询url请求-------------------------------*/
    public static String httpRequest(String requestUrl,String jsondata) {
        // Sends jsondata as the UTF-8 POST body when it is not null and reads the response as
        // UTF-8 lines joined without separators. Any exception is printed, including an error
        // status raised by getInputStream, and the method then returns "" or whatever text was
        // read so far.
        StringBuffer buffer = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            //设置请求方式
            httpUrlConn.setRequestMethod("POST");

            httpUrlConn.connect();

            // 当数据不为空时将数据输出发送
            if (null != jsondata) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                outputStream.write(jsondata.getBytes("utf-8"));
                outputStream.close();
            }

            // 将返回的输入流转换成字符串
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            buffer = new StringBuffer();
            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 请求失败时返回空串
        return buffer == null ? "" : buffer.toString();
    }

    /*-------------------------取出白表中的字段-------------------------------*/
    public  String stroageR(Activity uniactivity,String namestr){
        // Reads from the same "setting" file that storageWList, stroageW_arr and stroageW write;
        // an absent key gives "".
        SharedPreferences preferences = uniactivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getString(namestr, "");
    }
    /*-------------------------写白表中的字段-------------------------------*/
    public void stroageW(Activity uniactivity, String namestr,String valuestr){
        // commit writes synchronously, and its boolean result is ignored.
        SharedPreferences preferences = uniactivity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(namestr, valuestr);
        editor.commit();
    }

    public void stroageW_arr(Activity uniactivity, String baseWList,String resource){
        // resource selects the array shape. "00" stores bases-style entries keyed num+series+attr,
        // "01" stores chordName to chordVal, and "02" reads nid and htmlText but stores nothing.
        // Any other code commits an empty edit.
        JSONArray arr = JSONArray.fromObject(baseWList);
        SharedPreferences.Editor editor = uniactivity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        if("00".equals(resource)){
            for(int i=0;i<arr.size();i++){
                JSONObject obj = arr.getJSONObject(i);
                String num = (String) obj.get("num");
                String series = (String) obj.get("series");
                String attr = (String) obj.get("attr");
                if("[自身]".equals(attr)||"".equals(attr)){
                    attr="";
                }
                editor.putString(num+series+attr, ((String) obj.get("value")).replace("[", "").replace("]", ""));
            }
        }else if("01".equals(resource)){
            for (int i=0;i<arr.size();i++){
                JSONObject obj = arr.getJSONObject(i);
                // The instanceof test skips entries whose chordVal is absent or is not a string,
                // such as a JSON null or a nested array.
                if(obj.get("chordVal") instanceof String){
                    editor.putString((String) obj.get("chordName"), ((String) obj.get("chordVal")).replace("[", "").replace("]", ""));
                }
            }
        }else if("02".equals(resource)){
            for (int i=0;i<arr.size();i++){
                JSONObject obj = arr.getJSONObject(i);
                String nid = (String) obj.get("nid");
                String htmlText = (String) obj.get("htmlText");
            }
        }
        editor.commit();
    }

    /*-------------------------把svg存到本地-------------------------------*/
    public  void stroageSvg(Activity uniactivity, String namestr,String valuestr){
        // SVG strings live in their own "svgs" file, separate from "setting", so the same name can
        // exist in both.
        SharedPreferences preferences = uniactivity.getSharedPreferences("svgs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(namestr, valuestr);
        editor.commit();
    }
    public String getsvg(Activity uniactivity,String namestr){
        SharedPreferences preferences = uniactivity.getSharedPreferences("svgs", Context.MODE_PRIVATE);
        return preferences.getString(namestr, "");
    }
    public  String stroageR2(Activity uniactivity, String namestr){
        // The "Fengkong" file is read here and written by stroageW2; an absent key gives "".
        SharedPreferences preferences = uniactivity.getSharedPreferences("Fengkong", Context.MODE_PRIVATE);
        return preferences.getString(namestr, "");
    }
    public  void stroageW2(Activity uniactivity, String namestr, String valuestr){
        SharedPreferences preferences = uniactivity.getSharedPreferences("Fengkong", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(namestr, valuestr);
        editor.commit();
    }
    public static void delFengkong(Activity uniactivity){
        SharedPreferences preferences = uniactivity.getSharedPreferences("Fengkong", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is set to an empty string rather than removed, so stroageR2 returns "" for it
        // either way.
        editor.putString("recordFiveSecondArr", "");
        editor.commit();
    }
    public void toBack(Activity uniactivity){
        // With false, the task is moved to the back only when this activity is the root of its
        // task.
        uniactivity.moveTaskToBack(false);
    }


    /*----------------------计算mp3的md5算法部分--------------------------------*/
    public String returnMd5(String url ) {
        // Streams the file through DigestUtils.md5 and hex-encodes the 16-byte digest into 32
        // lowercase characters. A missing or unreadable file is printed and gives "".
        String md5 = "";
        try {
            FileInputStream in = new FileInputStream(new File(url));
            byte[] b = DigestUtils.md5(in);
            md5 = String.valueOf(Hex.encodeHex(b));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static String getLocalVersionName(final Context ctx) {
        // Returns "" when the package lookup fails, whereas getAppVersionName returns null in that
        // case.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext().getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /*----------------------允许主线程联网--------------------------*/
    public void settest(){

        // The policy applies only to the thread that calls this, so it must run on the thread that
        // later does the network or disk work.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }



    /*---------------------------获取当前app版本-----------------------*/
    public static  String getAppVersionName(Activity ctx) {
        // Any exception is logged and leaves null as the result.
        String versionName = null;
        try {
            PackageManager pm = ctx. getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    /*---------------------------按文件的最后更改时间排序-----------------------*/
    public static void getFileSort(String path) {
        //取得文件列表
        List<File> list = getFiles(path, new ArrayList<File>());

        // Sorts oldest first by lastModified and then deletes the first two. A folder with five
        // files keeps its three newest, and with a single file Math.min limits the deletion to
        // that one.
        if (list != null && list.size() > 0) {

            //排序
            Collections.sort(list, new Comparator<File>() {
                public int compare(File file, File newFile) {
                    if (file.lastModified() > newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified() == newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        }

        //删除文件夹中最旧的两个文件
        for (File file : list.subList(0, Math.min(2, list.size()))) {

            Long laststamp = file.lastModified();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(laststamp);

            //删除
            file.delete();
        }
    }
    //取得文件列表
    public static List<File> getFiles(String path, List<File> files){

        //取得文件夹
        File realFile = new File(path);
        // Appends the plain files directly inside path to the given list and returns that same
        // list; a non-directory path leaves it unchanged.
        if(realFile.isDirectory()){

            //取得文件夹下的所有文件
            File[] subfiles = realFile.listFiles();

            for(File file : subfiles){
                if(!file.isDirectory()){
                    files.add(file);
                }
            }
        }

        return files;
    }


    public String geturl(String uriString , Activity uniactivity) {
        return getImagePath(Uri.parse(uriString), null, uniactivity);
    }


    /**
     * Takes the DATA column of the first row only. Returns null when the query gives no cursor or
     * no rows, and closes the cursor whenever one was returned.
     */
    private String getImagePath(Uri uri, String selection,Activity uniactivity) {
        String path = null;
        Cursor cursor = uniactivity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
    public String pringnum(String str){
        return str;
    }

}
