package com.lorneza.app.model.trade;

import java.util.List;

/**
 * One month of fund movements.
 */
public class FundData {
    private List<FundHistory> list;

    public List<FundHistory> getList() {
        return list;
    }
}
