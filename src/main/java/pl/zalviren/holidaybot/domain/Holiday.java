/*
 * Carries one offer as four strings and bases equality and hashing on all four, so two offers
 * match only when hotel, stars, destination and price all agree.
 */
package pl.zalviren.holidaybot.domain;

import java.util.Objects;

/**
 * One offer read from the search answer; equal offers count as the same offer when deciding
 * what was mailed already.
 */
public class Holiday {
    private String hotel;
    /**
     * Stars has no getter, and only equals and hashCode read it, so two offers that differ only in
     * stars still count as different.
     */
    private String stars;
    private String destination;
    private String price;

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof yields false for null, and a subclass instance can still compare equal to a
        // plain Holiday.
        if (!(o instanceof Holiday)) {
            return false;
        }
        Holiday other = (Holiday) o;
        // Objects.equals counts two nulls as equal, so two offers that both lack a price can still
        // match.
        return Objects.equals(hotel, other.hotel) && Objects.equals(stars, other.stars)
                && Objects.equals(destination, other.destination) && Objects.equals(price, other.price);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hotel, stars, destination, price);
    }
}
