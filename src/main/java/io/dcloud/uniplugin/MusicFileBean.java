/*
 * Plain data holder for one file entry in a music merge: instrument name, name, format, size and
 * strat, each with a getter and setter and no other logic. MusicFileMerge keeps a list of these
 * entries.
 */
package io.dcloud.uniplugin;

public class MusicFileBean {
    private String instrumentsname;
    private String  name;
    private String format;
    private long size;
    private long  strat;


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
