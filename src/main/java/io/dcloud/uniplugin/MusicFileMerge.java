/*
 * Data holder that groups a list of MusicFileBean entries with an md5 string, a name and an int x.
 * The version field is final with no setter, so every instance reports "0.0.1". The list is null
 * until setFiles is called.
 */
package io.dcloud.uniplugin;

import java.util.List;

public class MusicFileMerge {
    private List<MusicFileBean>   files;
    private String  md5;
    private String  name;
    private int x;
    private final String version="0.0.1";

    public List<MusicFileBean> getFiles() {
        return files;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getX() {
        return x;
    }

    public void setFiles(List<MusicFileBean> files) {
        this.files = files;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setX(int x) {
        this.x = x;
    }
}
