package com.lorneza.app.stock.model;

/**
 * One broker entry on the buy or sell side of a quote; the field meanings follow the note below.
 */
public class Broker {

	/**
	 * 经纪商买卖盘 buy:true买盘，false卖盘 id：档位 time：变动时间 rowID：券商ID
	 * rowName：券商名称 tradingDay：当前交易日
	 * 
	 * */
	
	private boolean buy;
	private long id;
	private long time;
	private long tradingDay;
	private String rowID;
	private String rowName;

	/**
	 * Leaves buy false, which the note reads as the sell side, with the numbers at 0 and both
	 * strings null.
	 */
	public Broker() {
	}

	/**
	 * Stores every value as given, with no checks, so a null rowID or rowName is kept.
	 */
	public Broker(boolean buy, long id, long time, long tradingDay,
			String rowID, String rowName) {
		this.buy = buy;
		this.id = id;
		this.time = time;
		this.tradingDay = tradingDay;
		this.rowID = rowID;
		this.rowName = rowName;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * @return the tradingDay
	 */
	public long getTradingDay() {
		return tradingDay;
	}

	/**
	 * @param tradingDay
	 *            the tradingDay to set
	 */
	public void setTradingDay(long tradingDay) {
		this.tradingDay = tradingDay;
	}

	/**
	 * @return the rowID
	 */
	public String getRowID() {
		return rowID;
	}

	/**
	 * @param rowID
	 *            the rowID to set
	 */
	public void setRowID(String rowID) {
		this.rowID = rowID;
	}

	/**
	 * @return the rowName
	 */
	public String getRowName() {
		return rowName;
	}

	/**
	 * @param rowName
	 *            the rowName to set
	 */
	public void setRowName(String rowName) {
		this.rowName = rowName;
	}

	/**
	 * @return the buy
	 */
	public boolean isBuy() {
		return buy;
	}

	/**
	 * @param buy
	 *            the buy to set
	 */
	public void setBuy(boolean buy) {
		this.buy = buy;
	}

	@Override
	public String toString() {
		// A null rowID or rowName is appended as the text null, so it prints as 'null' inside the
		// quotes.
		StringBuilder sb = new StringBuilder("Broker{");
		sb.append(", buy=").append(buy);
		sb.append(", id=").append(id);
		sb.append(", time=").append(time);
		sb.append(", tradingDay=").append(tradingDay);
		sb.append(", rowID='").append(rowID).append('\'');
		sb.append(", rowName='").append(rowName).append('\'');
		sb.append('}');
		return sb.toString();

	}
}
