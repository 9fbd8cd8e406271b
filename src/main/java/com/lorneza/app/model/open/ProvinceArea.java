package com.lorneza.app.model.open;

import java.util.List;

/**
 * A province, city or district; list holds the next level down and may be null.
 */
public class ProvinceArea {
    private String name;
    private List<ProvinceArea> list;

    public String getName() {
        return name;
    }

    public List<ProvinceArea> getList() {
        return list;
    }
}
