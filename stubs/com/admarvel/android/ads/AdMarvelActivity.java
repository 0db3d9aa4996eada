// Stand-in for AdMarvel's activity that shows an interstitial. No interstitial is ever shown here.
package com.admarvel.android.ads;

import android.app.Activity;

public class AdMarvelActivity extends Activity {
}
