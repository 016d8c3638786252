/*
 * Mutable pair holding an alert count and the id of the last alert; both ints read zero until
 * their setters run.
 */
package com.dorledor.tawjihi.utilities.objects;

public class DarsakAlerts {

    int alertsCount;
    int lastAlertId;

    public int getLastAlertId() {
        return lastAlertId;
    }

    public void setLastAlertId(int lastAlertId) {
        this.lastAlertId = lastAlertId;
    }

    public int getAlertsCount() {
        return alertsCount;
    }

    public void setAlertsCount(int alertsCount) {
        this.alertsCount = alertsCount;
    }

}
