// Stand-in for Adform's AdApplicationService: the application-wide ad service, which serves nothing here.
package com.adform.sdk.utils;

public class AdApplicationService {

    private AdApplicationService() {
    }

    public static AdApplicationService init() {
        return new AdApplicationService();
    }

    /**
     * Implemented by the Application that holds the service.
     */
    public interface ServiceListener {
        AdApplicationService getAdService();
    }
}
