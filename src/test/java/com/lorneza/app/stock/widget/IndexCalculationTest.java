/*
 * Feeds a five-bar series through each IndexCalculation method and compares the indicator values
 * stored on the returned bars with fractions worked by hand. Every test builds a fresh series, so
 * no result carries over from one test to another.
 */
package com.lorneza.app.stock.widget;

import static org.junit.Assert.assertEquals;

import com.lorneza.app.stock.model.KLineData;

import org.junit.Test;

import java.util.ArrayList;

/**
 * Indicators on five bars whose values were worked out by hand.
 */
public class IndexCalculationTest {
    /**
     * Tolerance for the floating-point results. The CCI check uses a looser 1e-6.
     */
    private static final double EPS = 1e-9;

    // open, close, high, low, volume
    private static ArrayList<KLineData> series() {
        double[][] bars = {
                {10, 10, 11, 9, 100},
                {10, 12, 12, 10, 200},
                {12, 11, 13, 10, 300},
                {11, 13, 14, 11, 400},
                {13, 14, 15, 12, 500},
        };
        ArrayList<KLineData> data = new ArrayList<>();
        for (int i = 0; i < bars.length; i++) {
            double[] b = bars[i];
            data.add(new KLineData(20240101 + i, 1700000000L + i * 86400L, b[0], b[1], b[2], b[3], 0, b[4]));
        }
        return data;
    }

    @Test
    public void movingAveragesOfVolume() {
        ArrayList<KLineData> data = IndexCalculation.calculationVol(series());
        assertEquals(500, data.get(4).getVolume().getNum(), EPS);
        // Bar 4 averages all five volumes: (100+200+300+400+500)/5 = 300. The 20-bar average is
        // the same because only five bars exist.
        assertEquals(300, data.get(4).getVolume().getMa5(), EPS);
        // fewer bars than the window: the mean of those there are
        assertEquals(150, data.get(1).getVolume().getMa5(), EPS);
        assertEquals(300, data.get(4).getVolume().getMa20(), EPS);
    }

    @Test
    public void macd() {
        ArrayList<KLineData> data = IndexCalculation.calculationMACD(series());
        assertEquals(0, data.get(0).getMacd().getDiff(), EPS);
        // EMA12 = 134/13, EMA26 = 274/27
        assertEquals(56.0 / 351, data.get(1).getMacd().getDiff(), EPS);
        // DEA moves a fifth of the way from 0 toward DIFF: 56/351 × 2/10. The MACD bar is twice
        // DIFF minus DEA: 2 × 44.8/351.
        assertEquals(11.2 / 351, data.get(1).getMacd().getDea(), EPS);
        assertEquals(89.6 / 351, data.get(1).getMacd().getMacd(), EPS);
    }

    @Test
    public void kdjAndKd() {
        ArrayList<KLineData> data = IndexCalculation.calculationKDJ(series());
        assertEquals(50, data.get(0).getKdj().getK(), EPS);
        // Bar 1 closes at the top of the range so far (low 9, high 12, close 12), so RSV is 100
        // and K = 2/3 × 50 + 1/3 × 100. D follows K the same way from 50, and J = 3K − 2D.
        assertEquals(200.0 / 3, data.get(1).getKdj().getK(), EPS);
        assertEquals(500.0 / 9, data.get(1).getKdj().getD(), EPS);
        assertEquals(800.0 / 9, data.get(1).getKdj().getJ(), EPS);
        // Bar 2 gives RSV (11 − 9)/(13 − 9) × 100 = 50, so K = 2/3 × 200/3 + 50/3. calculationKD
        // must match calculationKDJ on K and D.
        assertEquals(550.0 / 9, data.get(2).getKdj().getK(), EPS);
        assertEquals(1550.0 / 27, data.get(2).getKdj().getD(), EPS);
        data = IndexCalculation.calculationKD(series());
        assertEquals(550.0 / 9, data.get(2).getKd().getK(), EPS);
        assertEquals(1550.0 / 27, data.get(2).getKd().getD(), EPS);
    }

    @Test
    public void rsi() {
        ArrayList<KLineData> data = IndexCalculation.calculationRSI(series());
        assertEquals(0, data.get(0).getRsi().getRsi6(), EPS);
        assertEquals(100, data.get(1).getRsi().getRsi6(), EPS);
        // These values fit averages seeded by bar 1's gain of 2, which then move a sixth of the
        // way toward each new change. Bar 2 gives gains 10/6 and losses 1/6, so the result is 100
        // × 10/11. RSI12 moves by a twelfth instead and gives 22/23.
        assertEquals(1000.0 / 11, data.get(2).getRsi().getRsi6(), EPS);
        assertEquals(6200.0 / 67, data.get(3).getRsi().getRsi6(), EPS);
        assertEquals(2200.0 / 23, data.get(2).getRsi().getRsi12(), EPS);
    }

    @Test
    public void boll() {
        ArrayList<KLineData> data = IndexCalculation.calculationBOLL(series());
        assertEquals(11, data.get(2).getBoll().getmID(), EPS);
        // Bar 2's middle line is the mean of the closes 10, 12 and 11. Its band is two population
        // deviations, √(2/3), away.
        assertEquals(11 + 2 * Math.sqrt(2.0 / 3), data.get(2).getBoll().getUpper(), EPS);
        assertEquals(12, data.get(4).getBoll().getmID(), EPS);
        assertEquals(12 + 2 * Math.sqrt(2), data.get(4).getBoll().getUpper(), EPS);
        assertEquals(12 - 2 * Math.sqrt(2), data.get(4).getBoll().getLower(), EPS);
    }

    @Test
    public void biasPsyBrarCci() {
        // BIAS at bar 4 is (14 − 12)/12 × 100, where 12 is the mean of the five closes.
        assertEquals(200.0 / 12, IndexCalculation.calculationBIAS(series()).get(4).getBias().getBias1(), EPS);
        assertEquals(25, IndexCalculation.calculationPSY(series()).get(4).getPsy().getPsy(), EPS);
        ArrayList<KLineData> brar = IndexCalculation.calculationBRAR(series());
        // AR sums high minus open against open minus low: (1+2)/(1+0) = 300%. BR at bar 2 uses the
        // previous close instead: (2+1)/(0+2) = 150%.
        assertEquals(300, brar.get(1).getBrar().getAr(), EPS);
        assertEquals(150, brar.get(2).getBrar().getBr(), EPS);
        // The typical prices are 10, 34/3 and 34/3, with mean 98/9 and mean deviation 16/27. This
        // gives (4/9)/(0.015 × 16/27) = 50.
        assertEquals(50, IndexCalculation.calculationCCI(series()).get(2).getCci().getCci(), 1e-6);
    }
}
