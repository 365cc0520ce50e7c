// Stand-in for EasyAR's hello-AR-video activity (the AR camera module): a plain screen saying so; no camera or AR engine.
package cn.easyar.samples.helloarvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("AR 扫描（此处为 AR 相机模块的占位界面）");
        setContentView(text);
    }
}
