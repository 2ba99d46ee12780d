/*
 * Shows a static screen built only from its layout, with no logic of its own.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

public class ZhuYiShiXiangActivity extends UIParent {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuyishixiang);
    }

}
