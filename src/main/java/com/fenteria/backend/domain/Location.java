/*
 * Wraps a single country string as a value object: equals and hashCode both rest on country alone,
 * so two Locations with the same country, or with null in both, are interchangeable as map keys or
 * set members.
 */
package com.fenteria.backend.domain;

import java.util.Objects;

public class Location {

    private String country;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Location location = (Location) o;
        return Objects.equals(country, location.country);
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int hashCode() {
        return Objects.hash(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        return "Location{" +
                "country='" + country + '\'' +
                '}';
    }
}
