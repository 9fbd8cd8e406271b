/*
 * Groups three strings about a witness, the place and the time, each with a plain getter and
 * setter.
 */
package com.lorneza.app.model.open;

public class WitnessInfo {

    private String witness;
    private String witness_address;
    /**
     * Kept as text; no time parsing or format check is done here.
     */
    private String witness_time;

    public String getWitness() {
        return witness;
    }

    public void setWitness(String witness) {
        this.witness = witness;
    }

    public String getWitness_address() {
        return witness_address;
    }

    public void setWitness_address(String witness_address) {
        this.witness_address = witness_address;
    }

    public String getWitness_time() {
        return witness_time;
    }

    public void setWitness_time(String witness_time) {
        this.witness_time = witness_time;
    }
}
