package com.lorneza.app.stock.model;

/**
 * Holds the indicator query's status code and message together with the figures it returned.
 */
public class Index {
	/**
	 * 指标查询接口
	 */
	
	private String code;
	private String message;

	/**
	 * No constructor sets these, so any figure never set stays 0 or 0.0 and reads the same as a
	 * real zero.
	 */
	private int BoardLot;
	private double DivPerShare;
	private double EPS;
	private double FloatShare;
	private double NAV;
	private double NetProfNew;
	private double NetProfTTM;
	private double TotalShare;

	
	/**
	 * @return the boardLot
	 */
	public int getBoardLot() {
		return BoardLot;
	}

	/**
	 * @param boardLot
	 *            the boardLot to set
	 */
	public void setBoardLot(int boardLot) {
		this.BoardLot = boardLot;
	}

	/**
	 * @return the divPerShare
	 */
	public double getDivPerShare() {
		return DivPerShare;
	}

	/**
	 * @param divPerShare
	 *            the divPerShare to set
	 */
	public void setDivPerShare(double divPerShare) {
		this.DivPerShare = divPerShare;
	}

	/**
	 * @return the eps
	 */
	public double getEPS() {
		return EPS;
	}

	/**
	 * @param eps
	 *            the eps to set
	 */
	public void setEPS(double eps) {
		this.EPS = eps;
	}

	/**
	 * @return the floatShare
	 */
	public double getFloatShare() {
		return FloatShare;
	}

	/**
	 * @param floatShare
	 *            the floatShare to set
	 */
	public void setFloatShare(double floatShare) {
		this.FloatShare = floatShare;
	}

	/**
	 * @return the nav
	 */
	public double getNAV() {
		return NAV;
	}

	/**
	 * @param nav
	 *            the nav to set
	 */
	public void setNAV(double nav) {
		this.NAV = nav;
	}

	/**
	 * @return the netProfNew
	 */
	public double getNetProfNew() {
		return NetProfNew;
	}

	/**
	 * @param netProfNew
	 *            the netProfNew to set
	 */
	public void setNetProfNew(double netProfNew) {
		this.NetProfNew = netProfNew;
	}

	/**
	 * @return the netProfTTM
	 */
	public double getNetProfTTM() {
		return NetProfTTM;
	}

	/**
	 * @param netProfTTM
	 *            the netProfTTM to set
	 */
	public void setNetProfTTM(int netProfTTM) {
		this.NetProfTTM = netProfTTM;
	}

	/**
	 * @param netProfTTM
	 *            the netProfTTM to set
	 */
	public void setNetProfTTM(double netProfTTM) {
		this.NetProfTTM = netProfTTM;
	}

	/**
	 * @return the totalShare
	 */
	public double getTotalShare() {
		return TotalShare;
	}

	/**
	 * @param totalShare
	 *            the totalShare to set
	 */
	public void setTotalShare(double totalShare) {
		this.TotalShare = totalShare;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// StringBuilder prints a null code or message as the text null.
		StringBuilder sb = new StringBuilder("Index{");
		sb.append("code=").append(code);
		sb.append(", message=").append(message);
		sb.append(", BoardLot=").append(BoardLot);
		sb.append(", DivPerShare=").append(DivPerShare);
		sb.append(", EPS='").append(EPS).append('\'');
		sb.append(", FloatShare='").append(FloatShare).append('\'');
		sb.append(", NAV=").append(NAV);
		sb.append(", NetProfNew=").append(NetProfNew);
		sb.append(", NetProfTTM=").append(NetProfTTM);
		sb.append(", TotalShare=").append(TotalShare);
		sb.append('}');
		return sb.toString();
	}
}
