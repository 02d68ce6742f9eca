/* Stand-in for the 360 game SDK's screen activity (see Matrix): named by the SDK's intents only. */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
