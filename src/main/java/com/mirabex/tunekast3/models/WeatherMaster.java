/*
 * Holds a weather report: a title, a subtitle, an optional error message, a list of weather items
 * and two standalone audio links, one for the lead and one for the forecast. getDataType uses
 * these to decide which playback the data supports. Callers can then choose the item list, the two
 * audio links, or treat the data as unusable.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherMaster implements Serializable {

  public static final class DataType {
    public static final int USE_ITEMS = 0;
    public static final int USE_LEAD_AND_FORECAST = 1;
    public static final int INCORRECT = 2;
  }

  private ArrayList<WeatherItem> weatherItems = new ArrayList<WeatherItem>();
  private String title;
  private String subtitle;
  private String leadAudioUrl;
  private String forecastAudioUrl;
  private String error;

  public int size() {
    return weatherItems.size();
  }

  public String getLeadAudioUrl() {
    return leadAudioUrl;
  }

  public void setLeadAudioUrl(String leadAudioUrl) {
    this.leadAudioUrl = leadAudioUrl;
  }

  public String getForecastAudioUrl() {
    return forecastAudioUrl;
  }

  public void setForecastAudioUrl(String forecastAudioUrl) {
    this.forecastAudioUrl = forecastAudioUrl;
  }

  public ArrayList<WeatherItem> getWeatherItems() {
    return weatherItems;
  }

  public void setWeatherItems(ArrayList<WeatherItem> weatherItems) {
    this.weatherItems = weatherItems;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  /**
   * A null or empty message counts as no error.
   */
  public boolean hasError() {
    return !TextUtils.isEmpty(error);
  }

  /**
   * The lead and forecast links count only when the list is empty; when items are present they are
   * ignored. The loop stops at the first playable item: an ad needs both a partner id and a site
   * id, and any other type needs an audio URL. For example, an ad missing its site id followed by
   * a weather item with a URL yields USE_ITEMS. No items and no links yields INCORRECT.
   */
  public int getDataType() {
    int type;
    if ((size() == 0) && (!TextUtils.isEmpty(leadAudioUrl) || !TextUtils.isEmpty(forecastAudioUrl))) {
      type = DataType.USE_LEAD_AND_FORECAST;
    } else if (size() > 0) {
      boolean canTryToPlay = false;
      for (int index = 0; canTryToPlay == false && index < weatherItems.size(); index++) {
        WeatherItem item = weatherItems.get(index);
        if ("ad".equalsIgnoreCase(item.getAudioType())) {
          if (!TextUtils.isEmpty(item.getAdPartnerId()) && !TextUtils.isEmpty(item.getAdSiteId())) {
            canTryToPlay = true;
            } else {
            canTryToPlay = false;
            }
          } else if ("header".equalsIgnoreCase(item.getAudioType()) || "weather".equalsIgnoreCase(item.getAudioType())) {
          if (!TextUtils.isEmpty(item.getAudioUrl())) {
            canTryToPlay = true;
            } else {
            canTryToPlay = false;
            }
          } else {
          if (!TextUtils.isEmpty(item.getAudioUrl())) {
            canTryToPlay = true;
            } else {
            canTryToPlay = false;
            }
          }
        }
      if (canTryToPlay) {
        type = DataType.USE_ITEMS;
        } else {
        type = DataType.INCORRECT;
        }
      } else {
      type = DataType.INCORRECT;
      }
    return type;
  }
}
