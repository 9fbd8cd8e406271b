package com.lorneza.app.model.open;

/**
 * State after a step is saved; "all_submitted" once every step is in.
 */
public class FinishStatus {
    private String status;

    public String getStatus() {
        return status;
    }
}
