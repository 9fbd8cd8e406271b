package com.lorneza.app.model.quote;

import com.lorneza.app.stock.model.Stock;

import java.util.List;

/**
 * The stocks of one plate.
 */
public class HotPlateStock {
    private List<Stock> list;

    public List<Stock> getList() {
        return list;
    }
}
