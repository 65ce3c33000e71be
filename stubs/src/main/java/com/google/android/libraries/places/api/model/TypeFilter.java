/*
 * Stand-in for com.google.android.libraries.places.api.model.TypeFilter, which the Places SDK
 * served here (6.x) no longer has. It keeps the one value the app names; toString() gives the
 * Places type string that FindAutocompletePredictionsRequest.Builder.setTypesFilter() takes.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ESTABLISHMENT("establishment");

    private final String type;

    TypeFilter(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
