// Stand-in for Play services' Api key (play-services-base's GoogleApiClient is not used): names an API added to GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
