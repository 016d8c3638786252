// Stand-in for AdMob's InterstitialAd: the app only declares one and never loads it.
package com.google.android.gms.ads;

public class InterstitialAd {
}
