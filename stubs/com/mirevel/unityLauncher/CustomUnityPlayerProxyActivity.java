// Stand-in for Unity's player: the game that the installer starts once its data is there.
package com.mirevel.unityLauncher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CustomUnityPlayerProxyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Unity player (stand-in): the game is running");
		setContentView(text);
	}
}
