/*
 * Shows the invite-friends screen. onCreate inflates the layout and keeps the code string passed
 * in the launching intent, then sets the title and makes the back image close the activity.
 */
package cn.teldevio.chesudi.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

public class InviteFriendsActivity extends UIParent implements View.OnClickListener {

    private ImageView img_left;
    private TextView tv_middle;

    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        // getStringExtra gives null when the launcher supplied no code extra.
        code = getIntent().getStringExtra("code");

        initView();
    }

    private void initView() {
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        img_left = (ImageView) findViewById(R.id.img_left);

        tv_middle.setText(getString(R.string.invite_friends));
        img_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled. Clicks from other views that share this listener do
        // nothing.
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
        }
    }
}
