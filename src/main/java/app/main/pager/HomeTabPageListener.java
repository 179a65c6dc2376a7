/*
 * Page-change listener for the home ViewPager. It records the current tab on MainActivity and
 * counts tab switches in PrefsStore. When ads are allowed and an interstitial is loaded, it shows
 * that interstitial once the count reaches the remote frequency. On every page change it asks
 * MainActivity to load an interstitial for the same counter key.
 */
package app.main.pager;

import androidx.viewpager.widget.ViewPager;

import app.common.AppUtils;
import app.prefs.PrefsStore;

import com.dalsavex.timerapp.ui.activity.MainActivity;

public class HomeTabPageListener extends ViewPager.SimpleOnPageChangeListener {

  public final MainActivity activity;

  public HomeTabPageListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageSelected(int position) {
    activity.currentTab = position;

    // The count is saved before the check, so the switch that reaches the threshold shows the ad;
    // with a frequency of 3, the third switch shows it.
    PrefsStore.putIntPref("key_home_tab_navigation_count",
        PrefsStore.getIntPref("key_home_tab_navigation_count", 0) + 1);

    if (AppUtils.shouldShowAds(activity.remoteConfig)) {
      if (activity.interstitialAd != null) {
        if (PrefsStore.getIntPref("key_home_tab_navigation_count", 0)
            >= activity.remoteConfig.remoteConfig.getLong("interstitial_home_frequency")) {
          activity.interstitialAd.show(activity);
          // A shown ad is dropped so it is not shown twice, and the counter restarts from zero.
          activity.interstitialAd = null;
          PrefsStore.putIntPref("key_home_tab_navigation_count", 0);
        }
      }
    }

    // Runs on every page change, whether or not an ad was just shown.
    activity
        .loadInterstitial(activity.remoteConfig.remoteConfig.getString("ad_id_interstitial_home_2"),
            "key_home_tab_navigation_count");
  }
}
