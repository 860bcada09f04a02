/*
 * Carries one consumption record with an int type code, a description, and an amount and creation
 * date kept as strings exactly as given.
 */
package com.ixtavio.vehiclemanager.engine.account.beans;

public class ConsumeInfo {
    private int type;
    /**
     * Text, not a number, so any sum or comparison needs parsing first.
     */
    private String amount;
    private String description;
    private String createdDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
