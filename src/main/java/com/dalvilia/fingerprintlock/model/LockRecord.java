package com.dalvilia.fingerprintlock.model;

/*
* <p>
* A record holding an index, a name, a title, a value and a mode
* </p>
*
* <p>
* The fields can be set and got via public methods such as
* setIndex, getIndex, getName, setName
* </p>
*/

public class LockRecord {

    private int index;
    private String title;
    private String name;
    private String value;
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name)
    {
        this.name=name;
    }
    
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index=index;
    }

    public void setTitle(String title)
    {
        this.title=title;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String value)
    {
        this.value=value;
    }

    public String getTitle()
    {
        return title;
    }

    public String getValue()
    {
        return value;
    }
}
