/*
 * Gathers one user's reading statistics: the current run of consecutive days, the best run so far,
 * every day read, total minutes and the books and chapters read. Days, books and chapters are kept
 * as string sets, and each count is held in its own field apart from its set. Nothing here ties
 * consecutiveDaysRead to the size of currentStreakDates, or highestStreakDays to
 * highestStreakDates. The class computes nothing, so these values agree only if the code that sets
 * them keeps them in step.
 */
package com.fenteria.backend.domain;

import java.util.HashSet;
import java.util.Set;

public class UserStreakStats {
    private String userId;
    private int consecutiveDaysRead;
    private String latestReadDay;
    private Set<String> currentStreakDates;
    private int highestStreakDays;
    private Set<String> highestStreakDates;
    private Set<String> allReadDates;
    private long sumMinsRead;
    private Set<String> booksRead;
    private Set<String> chaptersRead;

    /**
     * All five sets start empty rather than null, while userId and latestReadDay start null and
     * both counters and the minute total start at zero.
     */
    public UserStreakStats() {
        this.currentStreakDates = new HashSet<>();
        this.highestStreakDates = new HashSet<>();
        // As HashSets, adding a date that is already present leaves the set unchanged, so a day
        // read twice counts once; iteration order is not date order.
        this.allReadDates = new HashSet<>();
        this.booksRead = new HashSet<>();
        this.chaptersRead = new HashSet<>();
    }

    public Set<String> getAllReadDates() {
        return allReadDates;
    }

    public Set<String> getBooksRead() {
        return booksRead;
    }

    public Set<String> getChaptersRead() {
        return chaptersRead;
    }

    public int getConsecutiveDaysRead() {
        return consecutiveDaysRead;
    }

    public Set<String> getCurrentStreakDates() {
        return currentStreakDates;
    }

    public Set<String> getHighestStreakDates() {
        return highestStreakDates;
    }

    public int getHighestStreakDays() {
        return highestStreakDays;
    }

    public String getLatestReadDay() {
        return latestReadDay;
    }

    public long getSumMinsRead() {
        return sumMinsRead;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the caller's set instance rather than a copy, so later changes the caller makes to
     * that set show up here as well.
     */
    public void setAllReadDates(Set<String> allReadDates) {
        this.allReadDates = allReadDates;
    }

    public void setBooksRead(Set<String> booksRead) {
        this.booksRead = booksRead;
    }

    public void setChaptersRead(Set<String> chaptersRead) {
        this.chaptersRead = chaptersRead;
    }

    public void setConsecutiveDaysRead(int consecutiveDaysRead) {
        this.consecutiveDaysRead = consecutiveDaysRead;
    }

    public void setCurrentStreakDates(Set<String> currentStreakDates) {
        this.currentStreakDates = currentStreakDates;
    }

    public void setHighestStreakDates(Set<String> highestStreakDates) {
        this.highestStreakDates = highestStreakDates;
    }

    public void setHighestStreakDays(int highestStreakDays) {
        this.highestStreakDays = highestStreakDays;
    }

    public void setLatestReadDay(String latestReadDay) {
        this.latestReadDay = latestReadDay;
    }

    public void setSumMinsRead(long sumMinsRead) {
        this.sumMinsRead = sumMinsRead;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints each set in its own iteration order, so the dates may appear unsorted in the
        // resulting text.
        return "UserStreakStats{" +
                "userId='" + userId + '\'' +
                ", consecutiveDaysRead=" + consecutiveDaysRead +
                ", latestReadDay='" + latestReadDay + '\'' +
                ", currentStreakDates=" + currentStreakDates +
                ", highestStreakDays=" + highestStreakDays +
                ", highestStreakDates=" + highestStreakDates +
                ", allReadDates=" + allReadDates +
                ", sumMinsRead=" + sumMinsRead +
                ", booksRead=" + booksRead +
                ", chaptersRead=" + chaptersRead +
                '}';
    }
}
