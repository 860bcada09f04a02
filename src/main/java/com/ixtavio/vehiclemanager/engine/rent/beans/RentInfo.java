/*
 * Describes one rental with a name, a duration and start and end dates, all as strings as given.
 * The duration is not computed from the dates here, so the two can disagree when set separately.
 */
package com.ixtavio.vehiclemanager.engine.rent.beans;

public class RentInfo {
    private String name;
    private String duration;
    private String startDate;
    private String endDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
