/*
 * Shows the outcome of a scan check, passed as the boolean "result" extra. Success shows the
 * success image, text and renter-confirmed hint and hides the retry button. Failure shows the
 * failure image, hides the hint and offers a retry. The retry reopens ChezhusaoyisaoActivity with
 * this screen's ownerId and orderId extras and then finishes this screen.
 */
package cn.teldevio.chesudi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.UIParent;

public class ChezhusaoyisaoResultActivity extends UIParent
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chezhusaoyisao_result);

        ImageView backImageView = (ImageView)findViewById(R.id.include_title_back);
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ImageView imageView = (ImageView)this.findViewById(R.id.saoyisao_result_image);
        TextView resultTextView = (TextView)this.findViewById(R.id.saoyisao_result_msg);
        TextView hintTextView = (TextView)this.findViewById(R.id.saoyisao_result_sub_msg);
        Button reDoButton = (Button)this.findViewById(R.id.saoyisao_redo);

        Intent intent = this.getIntent();
        // A missing extra counts as failure.
        boolean result = intent.getBooleanExtra("result", false);

        if (result)
        {
            imageView.setImageResource(R.drawable.chenggong);
            resultTextView.setText("验证成功");
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText("租客身份确认");
            reDoButton.setVisibility(View.GONE);
        }
        else
        {
            imageView.setImageResource(R.drawable.shibai);
            resultTextView.setText("验证失败");
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
            // between outcomes.
            hintTextView.setVisibility(View.INVISIBLE);
            reDoButton.setVisibility(View.VISIBLE);
        }

        reDoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ChezhusaoyisaoResultActivity.this, ChezhusaoyisaoActivity.class);
                // The ids are copied from this screen's own intent, so the new scan targets the
                // same owner and order. finish() stops Back from returning to the stale result.
                intent.putExtra("ownerId", getIntent().getStringExtra("ownerId"));
                intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                startActivity(intent);
                finish();
            }
        });
    }
}
