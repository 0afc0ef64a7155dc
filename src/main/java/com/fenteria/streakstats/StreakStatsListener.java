/*
 * Callback interface that hands one UserStreakStats value to accept.
 */
package com.fenteria.streakstats;

import com.fenteria.backend.domain.UserStreakStats;

public interface StreakStatsListener {

  void accept(UserStreakStats userStreakStats);

}
