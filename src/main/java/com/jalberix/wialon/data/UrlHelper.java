/*
 * Four getters, one per service, each returning the base address its requests go to.
 */
package com.jalberix.wialon.data;

/**
 * Source of the server addresses the remote services send their requests to.
 */
public interface UrlHelper {

    String getAuthUrl();

    String getApiUrl();

    String getGisSearchUrl();

    String getGisGeocodeUrl();
}
