// Stand-in for the share SDK's share screen (no real SDK here): it shows the "text" extra.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShareAllGird extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(20, 20, 20, 20);
		tv.setText(getIntent().getStringExtra("text"));
		setContentView(tv);
	}
}
