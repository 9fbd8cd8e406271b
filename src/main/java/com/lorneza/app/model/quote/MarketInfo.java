/*
 * Groups two Industry lists, one for indices and one for market entries; the setters keep the
 * given list references and the getters return them unchanged.
 */
package com.lorneza.app.model.quote;

import java.util.List;

public class MarketInfo {

    private List<Industry> index_list;
    private List<Industry> market_list;

    public List<Industry> getIndex_list() {
        return index_list;
    }

    public void setIndex_list(List<Industry> index_list) {
        this.index_list = index_list;
    }

    public List<Industry> getMarket_list() {
        return market_list;
    }

    public void setMarket_list(List<Industry> market_list) {
        this.market_list = market_list;
    }
}
