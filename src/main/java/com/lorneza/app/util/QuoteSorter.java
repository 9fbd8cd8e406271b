/*
 * Sorts quote lists in place for display: sortAhList orders AhListInfo.AhInfo entries by premium,
 * and sortStocks orders Stock entries by a metric chosen by a string key, with an int choosing
 * stock-number order, descending or ascending. Each sorting branch builds a raw anonymous
 * Comparator whose compare casts both objects and hands them to a typed helper, then passes it to
 * Collections.sort, which reorders the caller's list and returns nothing. The stock comparators
 * rank in layers: a last price that QuoteUtils.isZero does not report as zero comes first, then
 * (outside the rate key) not suspended, then the metric, then stock number ascending as the final
 * tie-break. No state is kept between calls, so the two methods can be called in any order.
 */
package com.lorneza.app.util;

import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

/**
 * Holds only static methods and no fields, so it needs no instance and shares nothing between
 * callers; both methods change the list they are given instead of returning a new one.
 */
public class QuoteSorter {

    // sort: 0 = premium descending, 1 = premium ascending, anything else leaves the list as is
    public static void sortAhList(List<AhListInfo.AhInfo> list, int sort) {
        // Only 0 and 1 reach Collections.sort; any other value returns at once without touching
        // the list, even a null one, while a null list with 0 or 1 fails with a
        // NullPointerException inside Collections.sort.
        if (sort == 0) {
            // Collections.sort is a stable sort, so entries whose premiums compare equal keep the
            // order they had in the input list.
            Collections.sort(list, new Comparator() {
                public int compare(Object a, Object b) {
                    // The Comparator is raw, so compare receives Object; the casts hold for the
                    // typed list, and the real comparison lives in compareAh.
                    return compareAh((AhListInfo.AhInfo) a, (AhListInfo.AhInfo) b);
                }

                // Returns 1 when a has the smaller premium, which moves a after b and gives
                // descending order: premiums 12, 35, 8 come out as 35, 12, 8.
                public int compareAh(AhListInfo.AhInfo a, AhListInfo.AhInfo b) {
                    if (a.getPremium() < b.getPremium()) {
                        return 1;
                    } else if (a.getPremium() > b.getPremium()) {
                        return -1;
                    } else {
                        // Equal premiums report 0 and, with the stable sort, stay in input order;
                        // there is no secondary key.
                        return 0;
                    }
                }
            });
        } else if (sort == 1) {
            // Ascending premium order, the exact mirror of the branch above.
            Collections.sort(list, new Comparator() {
                public int compare(Object a, Object b) {
                    return compareAh((AhListInfo.AhInfo) a, (AhListInfo.AhInfo) b);
                }

                // The smaller premium returns -1 and goes first: premiums 12, 35, 8 come out as 8,
                // 12, 35, and ties again keep input order.
                public int compareAh(AhListInfo.AhInfo a, AhListInfo.AhInfo b) {
                    if (a.getPremium() < b.getPremium()) {
                        return -1;
                    } else if (a.getPremium() > b.getPremium()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    // sort: 0 = by sno, 1 = descending by key, otherwise ascending by key;
    // stocks without a last price (and suspended ones, except for "rate") are placed last
    public static void sortStocks(List<Stock> list, String key, int sort) {
        // The literal is on the left so a null key does not throw here; it falls through every
        // test to the final else and is only logged.
        if ("rate".equals(key)) {
            // Sort 0 ignores the key's metric: every key's sort 0 branch builds the same
            // stock-number comparator, so this order depends neither on price nor on suspension.
            if (sort == 0) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    // Ascending by getSno with no price check, so stocks with a zero last price
                    // are mixed in by number instead of pushed to the end; equal numbers keep
                    // input order.
                    public int compareStocks(Stock a, Stock b) {
                        if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sort == 1) {
                // Descending rate: the comparator below has only a price layer, so a suspended
                // stock with a nonzero price is ranked by its rate among the rest.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        // First layer: only when both stocks have a nonzero last price is the
                        // metric compared; the later branches handle a zero price on one or both
                        // sides.
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // Higher rate returns -1 and sorts first; equal rates fall back to
                            // stock number ascending even though the main order is descending.
                            // Example: A(rate 5, sno 3), B(rate 5, sno 1), C(rate 9, sno 2, zero
                            // price) sort to B, A, C, since C's zero price outweighs its higher
                            // rate.
                            if (a.getRate() > b.getRate()) {
                                return -1;
                            } else if (a.getRate() < b.getRate()) {
                                return 1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // A zero-price a against a priced b returns 1, moving a after b, so
                            // stocks without a price sink to the end of the list.
                            return 1;
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // The mirror case returns -1; with the previous test it keeps the
                            // comparison antisymmetric, which the Comparator contract that
                            // Collections.sort relies on requires.
                            return -1;
                        } else if (a.getSno() < b.getSno()) {
                            // Both prices zero: only the stock number decides, so the trailing
                            // block of unpriced stocks is in ascending number order whatever the
                            // direction.
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // This else takes every sort value other than 0 and 1, such as 2 or -1, and sorts
                // rate ascending.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // Larger rate returns 1, so lower rates come first; ties still fall
                            // back to ascending stock number.
                            if (a.getRate() > b.getRate()) {
                                return 1;
                            } else if (a.getRate() < b.getRate()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // The price layer is not reversed with the direction: priced stocks
                            // still precede zero-price ones, so ascending is not the descending
                            // list read backwards. Example: priced rates 4 and 7 plus one unpriced
                            // stock give 4, 7, unpriced.
                            return -1;
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (a.getSno() < b.getSno()) {
                            // Both unpriced, so only the stock number decides, as in the
                            // descending branch.
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

        } else if ("change".equals(key)) {
            // Stock-number order again; it is built separately for each key but behaves the same.
            if (sort == 0) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    // Ties on stock number return 0, and since the sort is stable such duplicates
                    // keep their input order.
                    public int compareStocks(Stock a, Stock b) {
                        if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sort == 1) {
                // Descending change, with a second layer for suspension inside the priced group.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // The suspension test runs only when both prices are nonzero, so a
                            // suspended stock with a zero price is placed by the price layer and
                            // then by number, never by its suspension.
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Larger change returns -1 and goes first; equal change falls back
                                // to ascending stock number.
                                if (a.getChange() > b.getChange()) {
                                    return -1;
                                } else if (a.getChange() < b.getChange()) {
                                    return 1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // A suspended a against an active b returns 1, so suspended stocks
                                // follow every active priced stock but still precede zero-price
                                // ones. Example: active X(change 2), suspended Y(change 9),
                                // unpriced Z sort to X, Y, Z.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                // Both suspended: their change values are never compared; the
                                // stock number alone orders them.
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // Zero price outranks every other layer: a zero-price stock goes after
                            // any priced one, suspended or not.
                            return 1;
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            return -1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // Ascending change for any sort value other than 0 and 1.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Larger change returns 1 so smaller values lead; only this
                                // comparison is reversed from the descending branch, while the
                                // price, suspension and number layers stay the same.
                                if (a.getChange() > b.getChange()) {
                                    return 1;
                                } else if (a.getChange() < b.getChange()) {
                                    return -1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // Suspended still goes after active in ascending mode, so the
                                // suspended block sits between the active stocks and the
                                // zero-price ones in both directions.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // The two one-sided price tests are written in the opposite order to
                            // the descending branch but give the same result: priced first.
                            return -1;
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } else if ("volume".equals(key)) {
            // Volume uses the same layered scheme as change, with getVolume as the metric.
            if (sort == 0) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sort == 1) {
                // Descending volume; everything but the metric comparison matches the change
                // branch.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Higher volume first; with equal volume the smaller stock number
                                // leads, so volumes 500 (sno 4) and 500 (sno 2) order sno 2 before
                                // sno 4.
                                if (a.getVolume() > b.getVolume()) {
                                    return -1;
                                } else if (a.getVolume() < b.getVolume()) {
                                    return 1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // Suspended stocks go after active priced ones, so a suspended
                                // stock's volume never affects its place.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            // Zero-price stocks end up last regardless of volume or suspension.
                            return 1;
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            return -1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // Ascending volume for every sort value other than 0 and 1.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Larger volume returns 1 and is placed later; ties break by
                                // ascending stock number.
                                if (a.getVolume() > b.getVolume()) {
                                    return 1;
                                } else if (a.getVolume() < b.getVolume()) {
                                    return -1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // Suspended after active in this direction too.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // Priced before unpriced here as well, so the unpriced block trails in
                            // both directions.
                            return -1;
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } else if ("amount".equals(key)) {
            // Amount uses the same layering as volume, with getAmount as the metric; sort 0 again
            // means stock-number order.
            if (sort == 0) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sort == 1) {
                // Descending amount.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Higher amount first; equal amounts fall back to ascending stock
                                // number.
                                if (a.getAmount() > b.getAmount()) {
                                    return -1;
                                } else if (a.getAmount() < b.getAmount()) {
                                    return 1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // Suspended after active; between two suspended stocks only the
                                // stock number counts.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            return -1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // Ascending amount for any sort value other than 0 and 1.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Larger amount returns 1, so smaller amounts lead.
                                if (a.getAmount() > b.getAmount()) {
                                    return 1;
                                } else if (a.getAmount() < b.getAmount()) {
                                    return -1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // Priced before zero-price even in ascending order.
                            return -1;
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } else if ("value".equals(key)) {
            // Value uses getTotValue as its metric with the same layers as change, volume and
            // amount.
            if (sort == 0) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else if (sort == 1) {
                // Descending total value.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Higher getTotValue returns -1 and sorts first; totals 80 and 30
                                // among active priced stocks give 80, 30.
                                if (a.getTotValue() > b.getTotValue()) {
                                    return -1;
                                } else if (a.getTotValue() < b.getTotValue()) {
                                    return 1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                // Suspended after active; between two suspended stocks only the
                                // stock number counts.
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            return -1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } else {
                // Ascending total value for every sort value other than 0 and 1.
                Collections.sort(list, new Comparator() {
                    public int compare(Object a, Object b) {
                        return compareStocks((Stock) a, (Stock) b);
                    }

                    public int compareStocks(Stock a, Stock b) {
                        if (!QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            if (!a.isSuspended() && !b.isSuspended()) {
                                // Larger total returns 1 and goes later; ties break by ascending
                                // stock number.
                                if (a.getTotValue() > b.getTotValue()) {
                                    return 1;
                                } else if (a.getTotValue() < b.getTotValue()) {
                                    return -1;
                                } else if (a.getSno() < b.getSno()) {
                                    return -1;
                                } else if (a.getSno() > b.getSno()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            } else if (a.isSuspended() && !b.isSuspended()) {
                                return 1;
                            } else if (!a.isSuspended() && b.isSuspended()) {
                                return -1;
                            } else if (a.getSno() < b.getSno()) {
                                return -1;
                            } else if (a.getSno() > b.getSno()) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else if (!QuoteUtils.isZero(a.getLastPrice()) && QuoteUtils.isZero(b.getLastPrice())) {
                            // Priced before zero-price even in ascending order, matching every
                            // other key.
                            return -1;
                        } else if (QuoteUtils.isZero(a.getLastPrice()) && !QuoteUtils.isZero(b.getLastPrice())) {
                            return 1;
                        } else if (a.getSno() < b.getSno()) {
                            return -1;
                        } else if (a.getSno() > b.getSno()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } else {
            // Any key other than the five handled ones, null included, leaves the list untouched
            // and only passes a message built from the key to Log.d; no exception tells the caller
            // the key was not handled.
            Log.d(key + " not support");
        }
    }
}
