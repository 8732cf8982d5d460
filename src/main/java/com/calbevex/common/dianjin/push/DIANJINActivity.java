/*
 * Initializes the offer-wall SDK and shows its wall on creation. The first onResume only sets a
 * flag; the second, when the user comes back from the wall, destroys the SDK and finishes.
 */
package com.calbevex.common.dianjin.push;

import android.app.Activity;
import android.os.Bundle;

import com.nd.dianjin.DianJinPlatform;

public class DIANJINActivity extends Activity {
	boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DianJinPlatform.initialize(getApplicationContext(), 16736,
				"YOUR_APP_KEY");
		DianJinPlatform.showOfferWall(getApplicationContext(),
				DianJinPlatform.Oriention.SENSOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumed == false) {
			resumed = true;
		} else {
			DianJinPlatform.destroy();
			finish();
		}
	}

}
