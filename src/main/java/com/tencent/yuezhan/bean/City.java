/*
 * Serializable record of one city: province, name, number, full pinyin and py, with no setters
 * after construction.
 */
package com.tencent.yuezhan.bean;

import java.io.Serializable;

/**
 * A row of the bundled city.db.
 */
public class City implements Serializable {

    private String province;
    private String name;
    private String number;
    private String pinyin;
    private String py;

    /**
     * All five arguments are strings, so passing them out of this order compiles but mixes up the
     * fields.
     */
    public City(String province, String name, String number, String pinyin, String py) {
        this.province = province;
        this.name = name;
        this.number = number;
        this.pinyin = pinyin;
        this.py = py;
    }

    public String getProvince() {
        return province;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPy() {
        return py;
    }

    @Override
    public String toString() {
        // Lists all five fields by name.
        return "City [province=" + province + ", name=" + name + ", number=" + number + ", pinyin=" + pinyin
                + ", py=" + py + "]";
    }
}
