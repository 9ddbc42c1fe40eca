/*
 * Plain fastjson-mapped record describing one file entry: format, instrument name, name, size and
 * strat. Each JSON key equals the field name, and the annotations pin those keys even if the Java
 * fields are renamed.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.annotation.JSONField;

public class MusicFileBean {
    @JSONField(name = "format")
    private String format;
    @JSONField(name = "instrumentsname")
    private String instrumentsname;
    @JSONField(name = "name")
    private String name;
    @JSONField(name = "size")
    private long size;
    /**
     * The JSON key is exactly "strat", so renaming this field is possible only while the
     * annotation keeps that key.
     */
    @JSONField(name = "strat")
    private long strat;

    public String getFormat() {
        return format;
    }

    public String getInstrumentsname() {
        return instrumentsname;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getStrat() {
        return strat;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setInstrumentsname(String instrumentsname) {
        this.instrumentsname = instrumentsname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStrat(long strat) {
        this.strat = strat;
    }
}
