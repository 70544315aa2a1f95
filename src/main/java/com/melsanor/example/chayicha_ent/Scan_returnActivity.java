/*
 * Splits the "str" extra at its first colon into the kind and the value, and shows them in two
 * text views.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

// Shows a code read by ScanActivity or a card's ID read over NFC, given as "kind:value"
public class Scan_returnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_return);
        String str = getIntent().getStringExtra("str");
        // Only the first colon counts: "QR_CODE:a:b" gives kind "QR_CODE" and value "a:b". The
        // extra must contain a colon.
        int i = str.indexOf(':');
        ((TextView) findViewById(R.id.scan_return_codetpye_txt)).setText(str.substring(0, i));
        ((TextView) findViewById(R.id.scan_return_txt)).setText(str.substring(i + 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_return, menu);
        return true;
    }
}
