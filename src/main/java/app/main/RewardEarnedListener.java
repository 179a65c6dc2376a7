/*
 * When the user earns the reward, stores the current time in milliseconds under
 * key_reward_ad_millis. It then recreates the activity, reached through the load callback, so the
 * screen is rebuilt after the reward.
 */
package app.main;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.prefs.PrefsStore;

public class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final RewardAdLoadCallback adCallback;

    public RewardEarnedListener(RewardAdLoadCallback adCallback) {
        this.adCallback = adCallback;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Remember when the reward was earned.
        PrefsStore.putLongPref("key_reward_ad_millis", System.currentTimeMillis());
        adCallback.activity.recreate();
    }
}
