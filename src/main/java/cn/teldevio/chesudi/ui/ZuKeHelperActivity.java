/*
 * Shows a static screen from its layout and sets its title text.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

public class ZuKeHelperActivity extends UIParent {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zukehelper);
        initView();

    }

    private void initView() {
    	((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.zukebangzhu));
    }

    /**
     * Takes the clicked View so it can serve as a click handler. It closes the screen.
     */
    public void backS(View v) {
    	finish();
    }
}
