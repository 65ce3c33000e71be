/*
 * Stand-in for the Places SDK's client interface, cut to the two requests the app makes (the
 * served one also declares calls into the SDK's Java 21 internals); see the Places stand-in.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
