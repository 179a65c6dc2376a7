// Stand-in for the mobile ads SDK (not served here): no ad network; loads report a blank ad.
package com.google.ads.mediation.admob;

/** Only used as a key for AdRequest.Builder.addNetworkExtrasBundle. */
public class AdMobAdapter {
}
