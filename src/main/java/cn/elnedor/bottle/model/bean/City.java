/*
 * Province or city node whose child cities go into citys through setCitys.
 */
package cn.elnedor.bottle.model.bean;

import java.util.ArrayList;

/**
 * 省市数据，来自 assets 的 ProDatas.json / CityDatas.json。
 */
public class City {
    private int id;
    private String name;
    private int proId;
    private ArrayList<City> citys;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProId() {
        return proId;
    }

    public ArrayList<City> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<City> citys) {
        this.citys = citys;
    }

    /**
     * Returns name, so string conversion shows the name; this is null if name was never set.
     */
    @Override
    public String toString() {
        return name;
    }
}
