/*
 * Holds experience answers as two String arrays, a nested InvestProduct and two single strings,
 * each read or replaced directly by its accessor. There are no annotations, so a mapper keyed on
 * field names would need keys spelled exactly as these underscore names.
 */
package com.lorneza.app.model.open;

public class Experience {
    /**
     * This uses C-style array declarations, but the type is still String[], matching the getter
     * and setter.
     */
    private String derivatives_knowledge[];
    private String investment_objective_options[];
    private InvestProduct investment_products;
    private String other_investment_objective;
    private String risk_tolerance;

    public String getRisk_tolerance() {
        return risk_tolerance;
    }

    public void setRisk_tolerance(String risk_tolerance) {
        this.risk_tolerance = risk_tolerance;
    }

    public String getOther_investment_objective() {
        return other_investment_objective;
    }

    public void setOther_investment_objective(String other_investment_objective) {
        this.other_investment_objective = other_investment_objective;
    }

    public InvestProduct getInvestment_products() {
        return investment_products;
    }

    public void setInvestment_products(InvestProduct investment_products) {
        this.investment_products = investment_products;
    }

    public String[] getInvestment_objective_options() {
        return investment_objective_options;
    }

    public void setInvestment_objective_options(String[] investment_objective_options) {
        this.investment_objective_options = investment_objective_options;
    }

    /**
     * Returns the stored array itself, so writing into its elements changes this object's state.
     */
    public String[] getDerivatives_knowledge() {
        return derivatives_knowledge;
    }

    public void setDerivatives_knowledge(String[] derivatives_knowledge) {
        this.derivatives_knowledge = derivatives_knowledge;
    }
}
