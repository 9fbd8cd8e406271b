/*
 * Static helpers for trade arithmetic: realized profit and loss, interest, net amounts, fees,
 * affordable quantities, tick sizes and decimal places. calcFee and calcMaxQuantity take a tier
 * number (3, 2, anything else) and pass the call to one private method per tier. Each tier method
 * picks a branch by asking the Stock whether isUsExchange or isHkExchange is true, with a last
 * branch for everything else. The fee methods return the trade amount plus charges, while the
 * quantity methods subtract charges from cash and count how many lots fit. Nothing is stored
 * between calls.
 */
package com.lorneza.app.util;

import android.text.TextUtils;

import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.util.List;

public class FeeCalculator {
    /**
     * 已实现盈亏
     */
    public static double calcRealizedPnl(Stock stock, boolean isBuy, double quantity,
                                         double price, double delta, double amount) {
        // The sign of delta picks the branch; a NaN delta fails delta >= 0 and takes the first
        // branch. With delta < 0, a sell gives -(quantity*price)/amount. A buy gives
        // +(quantity*price)/amount when price <= |delta|. Otherwise it gives (|delta| - (price -
        // |delta|))*quantity/amount. Example: delta=-5, buy, price=8, quantity=10, amount=100
        // gives (5*10)/100 - (3*10)/100 = 0.2. The delta >= 0 branch mirrors this with buy and
        // sell swapped, and uses a strict price < delta.
        double result;

        if (!(delta >= 0)) {
            if (!isBuy) {
                result = (quantity * price) / amount * -1;
            } else {
                if (price <= Math.abs(delta)) {
                    result = (quantity * price) / amount;
                } else {
                    result = (Math.abs(delta) * quantity) / amount - (price - Math.abs(delta)) * quantity / amount;
                }
            }
        } else {
            if (isBuy) {
                result = (quantity * price) / amount * -1;
            } else {
                if (price < delta) {
                    result = (quantity * price) / amount;
                } else {
                    result = (quantity * delta) / amount - (price - delta) * quantity / amount;
                }
            }
        }

        // abs(result) == 0 is true for both 0.0 and -0.0, so a negative zero is returned as plain
        // 0.0.
        return Math.abs(result) == 0.00d ? 0.00d : result;
    }

    /**
     * 总额
     */
    public static double calcAmount(double quantity, double price) {
        return quantity * price;
    }

    /**
     * 利息
     *
     * @param days  天数
     * @param rate  利率
     * @param value 市值
     */
    public static double calcInterest(double days, double rate, double value) {
        // The rate is scaled by days/365 and then applied to value. Example: 30 days at rate 0.05
        // on value 10000 gives 30*0.05/365*10000 ≈ 41.10.
        return days * rate / 365.0 * value;
    }

    /**
     * 计算净金额
     *
     * @param amount          金额
     * @param fee             费用
     * @param buyStampDuty    非买入时从金额中扣减的比例
     * @param buyExchangeRule 非买入时另加的费用
     * @param isBuy           是否买入
     * @return 买：金额+费用<br>
     * 否则：金额×(1-比例)+另加费用+费用
     */
    public static double calcNetAmount(double amount, double fee, double buyStampDuty, double buyExchangeRule, boolean isBuy) {
        // A buy adds the fee to the amount. Otherwise amount is cut by the buyStampDuty fraction
        // and buyExchangeRule and fee are added. Example: amount 1000, fee 5, buyStampDuty 0.001,
        // buyExchangeRule 2 gives 0.999*1000 + 2 + 5 = 1006.
        if (isBuy) {
            return amount + fee;
        } else {
            return (1 - buyStampDuty) * amount + buyExchangeRule + fee;
        }
    }

    /**
     * @param cash 现金余额
     * @return 可以买入的数量
     */
    public static int calcBuyableQuantity(final int stockPrice, final int lotSize, final int cash) {
        // A zero or negative value in any argument returns 0 and avoids dividing by zero.
        if (cash > 0 && lotSize > 0 && stockPrice > 0) {
            // Integer division floors at each step, and the final * lotSize turns whole lots back
            // into shares. Example: if QuoteUtils.toInt gives 10000, with price 30 and lot 100:
            // 10000/30=333, 333/100=3, 3*100=300.
            return QuoteUtils.toInt(cash) / stockPrice / lotSize * lotSize;
        }
        return 0;
    }

    /**
     * 最大可买数量 按照具体的档位进行计算
     *
     * @param tradeTier 1代表 A 2代表 B 3代表 C
     */
    public static int calcMaxQuantity(final int tradeTier, final Stock stock, final int lotSize, final int multiple, final double stockPrice, final double cash) {
        // Only 3 and 2 are matched, so 1, 0, negative or any other value falls to the A
        // computation.
        int quantity = 0;
        if (3 == tradeTier) {//C
            quantity = FeeCalculator.calcMaxQuantityTierC(stock, lotSize, multiple, stockPrice, cash);
        } else if (2 == tradeTier) {//B
            quantity = FeeCalculator.calcMaxQuantityTierB(stock, lotSize, multiple, stockPrice, cash);
        } else {//A
            quantity = FeeCalculator.calcMaxQuantityTierA(stock, lotSize, multiple, stockPrice, cash);
        }
        return quantity;
    }

    /**
     * 计算费用 A B C
     */
    public static double calcFee(final int tier, Stock stock, boolean buy, int quantity, double reference) {
        // Tier dispatch works like calcMaxQuantity: 3 goes to C, 2 goes to B, and any other value
        // goes to A. reference is passed on as the per-share price.
        double fee = 0;
        if (3 == tier) {//C
            fee = calcFeeTierC(stock, buy, quantity, reference);
        } else if (2 == tier) {//B
            fee = calcFeeTierB(stock, buy, quantity, reference);
        } else {//A
            fee = calcFeeTierA(stock, buy, quantity, reference);
        }
        return fee;
    }

    /**
     * A 档：成交金额加上各项费用
     * <p>
     * 美股：佣金 = max(20, 金额×0.2%)，平台费 5.95
     * <p>
     * 港股：佣金 = max(100, 金额×0.25%)，印花 = 金额×0.1% 下取整，
     * 另加 金额×0.003%、金额×0.005%，平台费 = 金额×0.005%，最低2，最高10
     * <p>
     * 其他：佣金 = max(80, 金额×0.25%)，非买入时加印花（金额×0.1% 下取整），
     * 另加 金额×0.002%、金额×0.00487%、金额×0.004%
     */
    private static double calcFeeTierA(final Stock stock, boolean buy, int quantity, double stockPrice) {
        double fee = 0;
        // Zero or negative quantity or price returns 0 rather than an amount plus minimum charges.
        if (quantity <= 0 || stockPrice <= 0) {
            return 0;
        }

        double amount = 0.0D;
        // quantity is int, but multiplying by the double price makes the product a double, so a
        // large quantity does not overflow an int here.
        amount = quantity * stockPrice;

        if (stock.isUsExchange()) {
            //美股计算
            double commission = Math.max(20.00, amount * 0.002);
            double plat_fee = 5.95;

            // The returned value includes the trade amount, not just the charges.
            fee = commission + plat_fee + amount;
        } else if (stock.isHkExchange()) {
            //港股计算
            double commission = Math.max(100.00, amount * 0.0025);
            // The int cast drops the fraction, so 1234.9 becomes 1234.
            double stamp_duty = (int) (amount * 0.001);//下取整
            double exchange_rule = amount * 0.00003;
            double inform_fee = amount * 0.00005;
            double plat_fee;
            // This clamps amount*0.00005 to the range [2, 10]. Example: amount 100000 gives 5,
            // which is kept as is; amount 10000 gives 0.5, which is raised to 2.
            if (amount * 0.00005 <= 2.00) {
                plat_fee = 2.00;
            } else if (amount * 0.00005 > 2.00 && amount * 0.00005 < 10.00) {
                plat_fee = amount * 0.00005;
            } else {
                plat_fee = 10.00;
            }

            // plat_fee is reused to hold the sum of all charges. Example: amount 100000 gives 250
            // + 100 + 3 + 5 + 5 = 363, so fee = 100363.
            plat_fee = commission + stamp_duty + exchange_rule + inform_fee + plat_fee;
            fee = plat_fee + amount;
        } else {
            //A股计算
            double commission = Math.max(80.00, amount * 0.0025);//佣金
            double stamp_duty = (int) (amount * 0.001);//下取整
            // 非买入时加收印花
            if (!buy) {
                // Stamp duty is added only when buy is false, by folding it into commission. A buy
                // on this branch never pays it.
                commission = commission + stamp_duty;
            }
            double exchange_rule = amount * 0.00002;
            double exchange_fee = amount * 0.0000487;
            double plat_fee = amount * 0.00004;

            // Example for a buy of amount 10000: max(80, 25) = 80, plus 0.2 + 0.487 + 0.4, which
            // gives 10081.087.
            fee = commission + exchange_rule + exchange_fee + plat_fee + amount;
        }
        return fee;
    }

    /**
     * B 档：成交金额加上各项费用
     * <p>
     * 美股：佣金 = max(15.35, 股数×0.0835)，平台费 0.002；
     * 非买入时另加 金额×0.00231%、min(5.59, 股数×0.000119)、NASD_TAF_FEE、NASD_ACT_FEE
     * <p>
     * 港股：佣金 = max(118, 金额×0.33%)，印花 = 金额×0.1% 下取整，
     * 另加 金额×0.0027%、金额×0.005%+0.5，平台费 = 金额×0.002%，最低2，最高100
     * <p>
     * 其他：佣金 = max(95, 金额×0.33%)，非买入时加印花（金额×0.1% 下取整），
     * 另加 金额×0.002%、金额×0.00487%、金额×0.004%
     */
    private static double calcFeeTierB(final Stock stock, boolean buy, int quantity, double stockPrice) {
        double fee = 0;
        if (quantity <= 0 || stockPrice <= 0) {
            return 0;
        }

        double amount = 0.0D;
        amount = quantity * stockPrice;

        if (stock.isUsExchange()) {
            //美股
            //A 20 ,B 15.35
            double comm_fee = Math.max(15.35d, quantity * 0.0835d);

            // The extra charges below apply only when buy is false. Both NASD terms are computed
            // from comm_fee, so they must be taken before comm_fee is reassigned at the end of the
            // block.
            if (!buy) {
                //证监会交易费用
                double exchange_fee = amount * 0.0000231d;
                //交易征费
                double transactionLevy_fee = Math.min(5.59d, quantity * 0.000119d);

                //NASD_TAF_FEE
                double nasd_taf_fee = Math.max(0.0035d, 0.000175d * comm_fee);

                //NASD_ACT_FEE
                double nasd_act_fee = Math.max(0.0035d, 0.00056d * comm_fee);
                // Once reassigned, comm_fee holds the commission plus every sell-side charge, and
                // only plat_fee and amount are still to be added.
                comm_fee = comm_fee + exchange_fee + transactionLevy_fee + nasd_taf_fee + nasd_act_fee;
            }

            double plat_fee = 0.002d;
            fee = comm_fee + plat_fee + amount;
        } else if (stock.isHkExchange()) {//港股
            //港股计算
            double commission = Math.max(118.00, amount * 0.0033);
            double stamp_duty = (int) (amount * 0.001);//下取整
            double exchange_rule = amount * 0.000027;
            double inform_fee = amount * 0.00005 + 0.50;
            double plat_fee;

            // This is the same clamp pattern as tier A, but with rate 0.00002 and range [2, 100].
            // Example: amount 1000000 gives 20.
            if (amount * 0.00002 <= 2.00) {
                plat_fee = 2.00;
            } else if (amount * 0.00002 > 2.00 && amount * 0.00002 < 100.00) {
                plat_fee = amount * 0.00002;
            } else {
                plat_fee = 100.00;
            }

            // As in tier A, plat_fee is reused as the running total of all charges before the
            // amount is added.
            plat_fee = commission + stamp_duty + exchange_rule + inform_fee + plat_fee;
            fee = plat_fee + amount;
        } else {
            //A股计算
            double commission = Math.max(95.00, amount * 0.0033);//佣金
            double stamp_duty = (int) (amount * 0.001);//下取整
            // 非买入时加收印花
            if (!buy) {
                // Stamp duty is charged only when buy is false, as in tier A, but with the higher
                // commission floor of 95 and rate of 0.33%.
                commission = commission + stamp_duty;
            }
            double exchange_rule = amount * 0.00002;
            double exchange_fee = amount * 0.0000487;
            double plat_fee = amount * 0.00004;

            fee = commission + exchange_rule + exchange_fee + plat_fee + amount;
        }
        return fee;
    }

    /**
     * C 档：成交金额加上各项费用
     * <p>
     * 美股：佣金 = max(15, 股数×0.08)，另加 金额×0.00231% 与 0.08
     * <p>
     * 港股：佣金 = max(100, 金额×0.25%)，印花 = 金额×0.1% 下取整
     * <p>
     * 其他：只计成交金额
     */
    private static double calcFeeTierC(final Stock stock, boolean buy, int quantity, double stockPrice) {
        double fee = 0;
        if (quantity <= 0 || stockPrice <= 0) {
            return 0;
        }

        double amount = 0.0D;
        amount = quantity * stockPrice;
        // Pre-setting fee to amount means a stock that is neither US nor HK returns the bare trade
        // amount with no charges.
        fee = amount;

        if (stock.isUsExchange()) {
            //美股计算
            double commission = Math.max(15.00d, quantity * 0.08);
            double exchange_fee = amount * 0.0000231;
            double plat_fee = 0.08;

            // Example: 100 shares at 10 gives amount 1000; commission max(15, 8) = 15, exchange
            // fee 0.0231, plus 0.08, so fee = 1015.1031.
            fee = amount + (commission + exchange_fee + plat_fee);
        } else if (stock.isHkExchange()) {
            //港股计算
            double commission = Math.max(100.00, amount * 0.0025);
            // The commission and the floored stamp duty are the only charges here, and stamp duty
            // is charged whether or not the trade is a buy.
            double stamp_duty = (int) (amount * 0.001);//下取整

            fee = amount + (commission + stamp_duty);
        }
        return fee;
    }

    /**
     * A 档：扣除费用后可买的股票数量
     *
     * @param stock      股票
     * @param lotSize    每单位的股票数
     * @param multiple   数量需为其倍数
     * @param stockPrice 买入股票的价格
     * @param cash       现金的余额
     * @return 可买数量
     */
    private static int calcMaxQuantityTierA(final Stock stock, final int lotSize, final int multiple, final double stockPrice, final double cash) {
        int quantity = 0;
        // multiple < 1 is rejected because the final rounding divides by multiple. A non-positive
        // price is rejected because it is a divisor below.
        if (multiple < 1 || stockPrice <= 0) {
            return 0;
        }
        // Charges are computed on the whole cash balance, not on the cost of the shares finally
        // bought.
        double amount = QuoteUtils.toDouble(cash);

        // Zero or negative cash skips every branch and leaves quantity at 0.
        if (amount > 0d) {

            //美股计算
            if (stock.isUsExchange()) {
                double commission = Math.max(20.00, amount * 0.002);
                double plat_fee = 5.95;

                double dif_amount = amount - (commission + plat_fee);
                // The result counts whole lots, since dividing by lotSize is not followed by
                // multiplying back. Math.max clamps to 0 when charges exceed cash. Example: cash
                // 10000 gives commission 20 and platform fee 5.95, so dif is 9974.05; at price 50
                // with lot 1 that is 199.
                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));

            } else if (stock.isHkExchange()) {
                //港股计算
                double commission = Math.max(100.00, amount * 0.0025);
                double stamp_duty = (int) (amount * 0.001);//下取整
                double exchange_rule = amount * 0.00003;
                double inform_fee = amount * 0.00005;
                double plat_fee;

                if (amount * 0.00005 <= 2.00) {
                    plat_fee = 2.00;
                } else if (amount * 0.00005 > 2.00 && amount * 0.00005 < 10.00) {
                    plat_fee = amount * 0.00005;
                } else {
                    plat_fee = 10.00;
                }

                // These are the same HK charges as calcFeeTierA, except that stamp duty is applied
                // to the cash balance.
                double dif_amount = amount - (commission + stamp_duty + exchange_rule + inform_fee + plat_fee);

                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));

            } else {
                //A股计算
                double commission = Math.max(80.00, amount * 0.0025);//佣金
                double exchange_rule = amount * 0.00002;
                double exchange_fee = amount * 0.0000487;
                double plat_fee = amount * 0.00004;

                // Stamp duty is left out here, matching calcFeeTierA, which adds it only when the
                // trade is not a buy.
                double dif_amount = amount - (commission + exchange_rule + exchange_fee + plat_fee);

                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));
            }
            // Integer division rounds down to a multiple of multiple. Example: 7 with multiple 5
            // gives 5.
            quantity = (quantity) / multiple * multiple;
        }
        return quantity;
    }

    /**
     * B 档：扣除费用后可买的股票数量
     */
    private static int calcMaxQuantityTierB(final Stock stock, final int lotSize, final int multiple, final double stockPrice, final double cash) {
        int quantity = 0;
        if (multiple < 1 || stockPrice <= 0) {
            return 0;
        }
        double amount = QuoteUtils.toDouble(cash);

        if (amount > 0d) {

            if (stock.isUsExchange()) {//美股

                // This branch does not break charges down. It uses a flat deduction of 16.35 below
                // a threshold of 183 on (cash - 16.35)/price.
                double dif_amount = cash - 16.35;
                if ((cash - 16.35) / stockPrice <= 183) {
                    quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));
                } else {
                    dif_amount = cash - 1.00;
                    // Above that threshold, 0.0835 (the per-share commission rate in calcFeeTierB)
                    // is added to the price, so each share carries its own commission.
                    quantity = Math.max(0, (int) (dif_amount / (stockPrice + 0.0835) / lotSize));
                }

            } else if (stock.isHkExchange()) {
                //港股计算
                double commission = Math.max(118.00, amount * 0.0033);
                double stamp_duty = (int) (amount * 0.001);//下取整
                double exchange_rule = amount * 0.000027;
                double inform_fee = amount * 0.00005 + 0.50;
                double plat_fee;

                if (amount * 0.00002 <= 2.00) {
                    plat_fee = 2.00;
                } else if (amount * 0.00002 > 2.00 && amount * 0.00002 < 100.00) {
                    plat_fee = amount * 0.00002;
                } else {
                    plat_fee = 100.00;
                }

                // The charges match the HK part of calcFeeTierB, applied to the whole cash
                // balance.
                double dif_amount = amount - (commission + stamp_duty + exchange_rule + inform_fee + plat_fee);

                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));

            } else {
                //A股计算
                double commission = Math.max(95.00, amount * 0.0033);//佣金
                double exchange_rule = amount * 0.00002;
                double exchange_fee = amount * 0.0000487;
                double plat_fee = amount * 0.00004;
                double dif_amount = amount - (commission + exchange_rule + exchange_fee + plat_fee);

                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));

            }
            // The rounding is the same as tier A: down to a whole multiple, and 0 stays 0.
            quantity = (quantity / multiple) * multiple;
        }
        return quantity;
    }

    /**
     * C 档：扣除费用后可买的股票数量
     */
    private static int calcMaxQuantityTierC(final Stock stock, final int lotSize, final int multiple, final double stockPrice, final double cash) {
        int quantity = 0;
        if (multiple < 1 || stockPrice <= 0) {
            return 0;
        }
        double amount = QuoteUtils.toDouble(cash);

        if (amount > 0d) {

            if (stock.isUsExchange()) {//美股
                // Multiplying price by 1.0000231 folds the 0.0000231 exchange-fee rate from
                // calcFeeTierC into each share's cost. The 15 is the commission floor from that
                // method.
                double dif_amount = cash - 15.00 - 0.08;
                if ((cash - 15) / stockPrice <= 187) {
                    quantity = Math.max(0, (int) (dif_amount / (stockPrice * 1.0000231d) / lotSize));
                } else {
                    // Once (cash - 15)/price passes 187, the 0.08 per-share commission from
                    // calcFeeTierC is added to each share's cost instead of the flat 15.
                    quantity = Math.max(0, (int) ((cash - 0.08) / (stockPrice * 1.0000231d + 0.08) / lotSize));
                }
            } else if (stock.isHkExchange()) {
                //港股计算
                double commission = Math.max(100.00, amount * 0.0025);
                double stamp_duty = (int) (amount * 0.001);//下取整

                // With no branch for other markets, a stock that is neither US nor HK returns 0
                // from this method.
                double dif_amount = amount - (commission + stamp_duty);

                quantity = Math.max(0, (int) (dif_amount / stockPrice / lotSize));
            }
            quantity = (quantity / multiple) * multiple;
        }
        return quantity;
    }

    /**
     * The currency list is searched only when tier is 2, and the value of the first entry whose
     * code equals market is returned. Other tiers, and a tier 2 with no match, get the fixed label
     * "可用".
     */
    public static String getCurrencyValue(int tier, TradeSettings tradeSettings, String market) {
        List<TradeSettings.Type> list = tradeSettings.getCurrency_list();
        if (tier == 2) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getCode(), market)) {
                    return list.get(i).getValue();
                }
            }
        }
        return "可用";
    }

    /**
     * 按市场类型和参考价获取价位及小数位数
     *
     * @return {价位, 价位, 小数位数}
     */
    public static double[] getTickSizeTable(int marketType, double referencePrice) {
        //各种成交单位
        double minPp = 0.001, minPpp = 0.001;
        // Returns {minPp, minPpp, unit}, with the decimal count stored as a double. Every branch
        // sets all three values, so the initial values above only document the defaults.
        int unit = 3;
        // Type 0 has one fixed step of 0.01 and 2 decimals at any price.
        if (marketType == 0) {
            minPp = 0.01;
            minPpp = 0.01;
            unit = 2;
        } else if (marketType == 1) {
            // On type 1 the bands are open intervals, and each exact boundary price gets the lower
            // band's step as minPp and the upper band's step as minPpp. Example: 20 gives {0.02,
            // 0.05, 2}, while 19.99 gives {0.02, 0.02, 2}. Boundaries are matched with ==, so only
            // exact double values hit them.
            if (referencePrice < 0.01) {
                minPp = 0.001;
                minPpp = 0.001;
                unit = 3;
            } else if (referencePrice >= 0.01 && referencePrice < 0.25) {
                minPp = 0.001;
                minPpp = 0.001;
                unit = 3;
            } else if (referencePrice == 0.25) {
                minPp = 0.001;
                minPpp = 0.005;
                unit = 3;
            } else if (referencePrice > 0.25 && referencePrice < 0.5) {
                minPp = 0.005;
                minPpp = 0.005;
                unit = 3;
            } else if (referencePrice == 0.5) {
                minPp = 0.005;
                minPpp = 0.01;
                unit = 3;
            } else if (referencePrice > 0.5 && referencePrice < 10) {
                minPp = 0.01;
                minPpp = 0.01;
                unit = 2;
            } else if (referencePrice == 10) {
                minPp = 0.01;
                minPpp = 0.02;
                unit = 2;
            } else if (referencePrice > 10 && referencePrice < 20) {
                minPp = 0.02;
                minPpp = 0.02;
                unit = 2;
            } else if (referencePrice == 20) {
                minPp = 0.02;
                minPpp = 0.05;
                unit = 2;
            } else if (referencePrice > 20 && referencePrice < 100) {
                minPp = 0.05;
                minPpp = 0.05;
                unit = 2;
            } else if (referencePrice == 100) {
                minPp = 0.05;
                minPpp = 0.1;
                unit = 2;
            } else if (referencePrice > 100 && referencePrice < 200) {
                minPp = 0.1;
                minPpp = 0.1;
                unit = 1;
            } else if (referencePrice == 200) {
                minPp = 0.1;
                minPpp = 0.2;
                unit = 1;
            } else if (referencePrice > 200 && referencePrice < 500) {
                minPp = 0.2;
                minPpp = 0.2;
                unit = 1;
            } else if (referencePrice == 500) {
                minPp = 0.2;
                minPpp = 0.5;
                unit = 1;
            } else if (referencePrice > 500 && referencePrice < 1000) {
                minPp = 0.5;
                minPpp = 0.5;
                unit = 1;
            } else if (referencePrice == 1000) {
                minPp = 0.5;
                minPpp = 1;
                unit = 1;
            } else if (referencePrice > 1000 && referencePrice < 2000) {
                minPp = 1;
                minPpp = 1;
                unit = 0;
            } else if (referencePrice == 2000) {
                minPp = 1;
                minPpp = 2;
                unit = 0;
            } else if (referencePrice > 2000 && referencePrice < 5000) {
                minPp = 2;
                minPpp = 2;
                unit = 0;
            } else if (referencePrice == 5000) {
                minPp = 2;
                minPpp = 5;
                unit = 0;
            } else if (referencePrice > 5000 && referencePrice < 9995) {
                minPp = 5;
                minPpp = 5;
                unit = 0;
            } else {
                minPp = 5;
                minPpp = 5;
                unit = 0;
            }
        } else {
            // Other market types split at 1: above 1 the step is 0.01, below 1 it is 0.001, and
            // exactly 1 mixes the two.
            if (referencePrice > 1) {
                minPp = 0.01;
                minPpp = 0.01;
                unit = 2;
            } else if (referencePrice == 1) {
                minPp = 0.001;
                minPpp = 0.01;
                unit = 3;
            } else {
                minPp = 0.001;
                minPpp = 0.001;
                unit = 3;
            }

        }

        return new double[]{minPp, minPpp, unit};
    }

    /**
     * 根据股票市场和价格获取价格的小数位数
     */
    public static int getPriceDecimalPlaces(Stock stock, double value) {
        // A null stock returns 3 decimals.
        int m_unit = 3;
        if (stock != null) {
            if (stock.isUsExchange()) {
                if (value <= 1) {
                    m_unit = 3;
                } else {
                    m_unit = 2;
                }
            } else if (stock.isHkExchange()) {
                // The HK bands include their upper bound. Example: 100 gives 2 decimals, while
                // 100.01 gives 1.
                if (value <= 0.5) {
                    m_unit = 3;
                } else if (value <= 100) {
                    m_unit = 2;
                } else if (value <= 1000) {
                    m_unit = 1;
                } else {
                    m_unit = 0;
                }
            } else {
                // Stocks that are neither US nor HK always get 2 decimals.
                m_unit = 2;
            }
        }
        return m_unit;
    }

    /**
     * These bands match getPriceDecimalPlaces, but are chosen by a market-type number. Type 1 uses
     * the HK bands and type 2 uses the US split at 1. Any other type gets 2 decimals.
     */
    public static int getPriceDecimalPlacesByType(int marketType, double value) {
        int m_unit;
        if (marketType == 2) {
            if (value > 1) {
                m_unit = 2;
            } else {
                m_unit = 3;
            }
        } else if (marketType == 1) {
            if (value > 1000) {
                m_unit = 0;
            } else if (value > 100) {
                m_unit = 1;
            } else if (value > 0.5) {
                m_unit = 2;
            } else {
                m_unit = 3;
            }
        } else {
            m_unit = 2;
        }

        return m_unit;
    }


}
