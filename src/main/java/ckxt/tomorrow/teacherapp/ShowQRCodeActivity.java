/*
 * Shows a QR code built from the "wifiAddress" intent extra, along with the current Wi-Fi SSID and
 * that address as text, and closes when the close area is tapped. onCreate wires everything. A
 * pre-draw listener on the container keeps the QR image square at four fifths of the container's
 * height and applies the size again whenever that height changes.
 */
package ckxt.tomorrow.teacherapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ckxt.tomorrow.publiclibrary.qrcode.zxing.helper.QrCodeHelper;

/**
 * 显示二维码的Activity
 */
public class ShowQRCodeActivity extends Activity {


    private RelativeLayout mQRCodeImgRL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qrcode);
        final ImageView imageView = (ImageView) findViewById(R.id.imageView_QRCode);
        mQRCodeImgRL = (RelativeLayout) findViewById(R.id.imageView_QRCode_rl);
        ViewTreeObserver vto = mQRCodeImgRL.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {

                // Integer division happens before the multiply, so a 1000px container gives 200*4
                // = 800, and a 999px container gives 199*4 = 796.
                int sz = mQRCodeImgRL.getMeasuredHeight()/5 * 4;
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                if (relativeParams.height == sz) return true; // 尺寸未变不再请求布局，否则每帧都重新布局
                relativeParams.height = sz;
                // Width gets the same value so the QR image stays square.
                relativeParams.width = sz;
                imageView.setLayoutParams(relativeParams);
                // Returning true lets the frame draw. The listener stays registered, so the size
                // is applied again whenever the container height changes.
                return true;
            }
        });
        TextView textView = (TextView) findViewById(R.id.textView_QRCode);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.close_QRCode);
        Intent intent = getIntent();
        // Without an intent no code is drawn and the text view keeps its layout text.
        if(intent != null){
            String wifiAddress = intent.getStringExtra("wifiAddress");
            Bitmap bitmap = QrCodeHelper.singleton.makeCode(wifiAddress,900);
            imageView.setImageBitmap(bitmap);
            // getWifiId can return null, which string concatenation prints as "null".
            textView.setText("WIFI："+getWifiId()+"   IP："+wifiAddress);

        }
        // Tapping the close area calls finish(), which returns to whatever launched this activity.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Reads the SSID of the current connection through WifiManager, and returns null only when
     * getConnectionInfo gives no info.
     */
    private String getWifiId() {
        WifiManager wifiMgr = (WifiManager)this.getSystemService(WIFI_SERVICE);
        wifiMgr.getWifiState();
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (null != info) {
            return info.getSSID();
        }
        return null;
    }

}
