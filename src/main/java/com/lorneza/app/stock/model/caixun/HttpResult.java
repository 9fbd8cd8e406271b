/*
 * Carries one quote response: an error code and message, the Ei, Period and Comm values, and a
 * list of Data rows. Each Data row holds one bar's trading day string, KlTm, prices, volumes and
 * turnovers. A row can convert itself into a KLineData or a TimeData. Both conversions compute the
 * change as ClPri minus PreClPri and the percent rate from that change. A PreClPri of zero
 * therefore gives an infinite or NaN rate, not an exception.
 */
package com.lorneza.app.stock.model.caixun;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.util.List;

public class HttpResult {
    private int errorCode;
    private String errorMsg;
    private int Ei;
    private int Period;
    private Object Comm;
    /**
     * Stays null until setData is called, so code that reads getData must handle null as well as
     * an empty list.
     */
    private List<Data> data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getEi() {
        return Ei;
    }

    public void setEi(int ei) {
        Ei = ei;
    }

    public int getPeriod() {
        return Period;
    }

    public void setPeriod(int period) {
        Period = period;
    }

    public Object getComm() {
        return Comm;
    }

    public void setComm(Object comm) {
        Comm = comm;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", Ei=" + Ei +
                ", Period=" + Period +
                ", Comm=" + Comm +
                ", data=" + data +
                '}';
    }

    /**
     * One row of the response. Its fields are filled through the setters, and it is turned into
     * app model objects by toKLineData or toTimeData.
     */
    public static class Data {
        private String TrdDy;
        private long KlTm;
        private double PreClPri; // 昨收
        private double OpPri; // 开盘价
        private double HiPri;
        private double LoPri;
        private double ClPri; // 收盘价
        /**
         * Vol and Tuov are passed to both conversions, while DayVol, DayTuov and AvPri are read
         * only by toTimeData.
         */
        private long Vol;
        private double Tuov;
        private long DayVol;
        private double DayTuov;
        private double AvPri; //均线

        /**
         * Builds a KLineData from the open, close, high and low prices, Tuov and Vol. Its first
         * argument is TrdDy passed through QuoteUtils.parseDateToSeconds, and KlTm is passed as it
         * stands. For example, PreClPri 10.0 and ClPri 10.5 give a change of 0.5 and a rate of
         * 5.0.
         */
        public KLineData toKLineData() {
            KLineData kLineData = new KLineData(
                    QuoteUtils.parseDateToSeconds(TrdDy),
                    KlTm,
                    OpPri,
                    ClPri,
                    HiPri,
                    LoPri,
                    Tuov,
                    Vol
            );
            kLineData.setPreClose(PreClPri);
            kLineData.setChange(ClPri - PreClPri);
            // The rate is derived from the value read back through getChange, so this line has to
            // stay after setChange.
            kLineData.setChangeRate((kLineData.getChange() / PreClPri) * 100);
            return kLineData;
        }

        /**
         * Builds a TimeData whose constructor gets KlTm, the close price and the DayVol and
         * DayTuov figures. The bar's own Vol and Tuov are then set separately, so each object
         * carries both the bar-level and the day-level amounts.
         */
        public TimeData toTimeData() {
            TimeData timeData = new TimeData(
                    KlTm,
                    ClPri,
                    DayVol,
                    DayTuov
            );

            timeData.setVolume(Vol);
            timeData.setAmount(Tuov);
            timeData.setChange(ClPri - PreClPri);
            // Uses the same formula as toKLineData and again depends on setChange running first.
            // With PreClPri 20.0 and ClPri 19.0, the change is -1.0 and the rate is -5.0.
            timeData.setRate((timeData.getChange() / PreClPri) * 100);
            timeData.setAvgPrice(AvPri);
            return timeData;
        }

        public String getTrdDy() {
            return TrdDy;
        }

        public void setTrdDy(String trdDy) {
            TrdDy = trdDy;
        }

        public long getKlTm() {
            return KlTm;
        }

        public void setKlTm(long klTm) {
            KlTm = klTm;
        }

        public double getPreClPri() {
            return PreClPri;
        }

        public void setPreClPri(double preClPri) {
            PreClPri = preClPri;
        }

        public double getOpPri() {
            return OpPri;
        }

        public void setOpPri(double opPri) {
            OpPri = opPri;
        }

        public double getHiPri() {
            return HiPri;
        }

        public void setHiPri(double hiPri) {
            HiPri = hiPri;
        }

        public double getLoPri() {
            return LoPri;
        }

        public void setLoPri(double loPri) {
            LoPri = loPri;
        }

        public double getClPri() {
            return ClPri;
        }

        public void setClPri(double clPri) {
            ClPri = clPri;
        }

        public long getVol() {
            return Vol;
        }

        public void setVol(long vol) {
            Vol = vol;
        }

        public double getTuov() {
            return Tuov;
        }

        public void setTuov(long tuov) {
            Tuov = tuov;
        }

        public long getDayVol() {
            return DayVol;
        }

        public void setDayVol(long dayVol) {
            DayVol = dayVol;
        }

        public double getDayTuov() {
            return DayTuov;
        }

        public void setDayTuov(long dayTuov) {
            DayTuov = dayTuov;
        }

        public double getAvPri() {
            return AvPri;
        }

        public void setAvPri(double avPri) {
            AvPri = avPri;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "TrdDy='" + TrdDy + '\'' +
                    ", KlTm=" + KlTm +
                    ", PreClPri=" + PreClPri +
                    ", OpPri=" + OpPri +
                    ", HiPri=" + HiPri +
                    ", LoPri=" + LoPri +
                    ", ClPri=" + ClPri +
                    ", Vol=" + Vol +
                    ", Tuov=" + Tuov +
                    ", DayVol=" + DayVol +
                    ", DayTuov=" + DayTuov +
                    ", AvPri=" + AvPri +
                    '}';
        }
    }
}
