/*
 * Fluent builder for the map Analytics.logEvent takes. put ignores a null name or value, a
 * repeated name overwrites the earlier value, and getParams returns the live map.
 */
package app.analytics;

import java.util.HashMap;

public class EventParams {
  private HashMap<String, Object> params = new HashMap<>();

  public static EventParams create() {
    return new EventParams();
  }

  public HashMap<String, Object> getParams() {
    return params;
  }

  public EventParams put(String name, Object value) {
    if (name == null || value == null) return this;
    params.put(name, value);

    return this;
  }
}
