/*
 * Pairs an ad title with a Google Mobile Ads AdSize; both start null.
 */
package app.model.ads;

import com.google.android.gms.ads.AdSize;

public class AdEntry {
    public AdSize adSize;
    public String title;
}
