// Stand-in for the AdMob adapter class, which the ad service is not rebuilt here: DayActivity only
// names it as the key of the network extras it puts on a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
