/*
 * fastjson-mapped description of a set of files, holding a list of MusicFileBean entries, an md5
 * string, a name and an integer x. The version is a constant with no setter, so getVersion always
 * returns "0.0.1" whatever the input JSON contains. The files list stays null until setFiles is
 * called.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MusicFileMerge {

    @JSONField(name = "version")
    private final String version = "0.0.1";
    @JSONField(name = "files")
    private List<MusicFileBean> files;
    @JSONField(name = "md5")
    private String md5;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "x")
    private int x;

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
