/*
 * Holds the name, description and selection flag of one result entry. The flag can be set, but
 * this class has no getter for it.
 */
package com.df.mobilebattery.activity.optimize;

public class ResultItem {
    private String name;
    private String desc;
    private boolean selected;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
