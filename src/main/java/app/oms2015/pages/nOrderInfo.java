/*
 * Activity that only runs the platform onCreate and sets no layout.
 */
package app.oms2015.pages;

import android.app.Activity;
import android.os.Bundle;

public class nOrderInfo extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
