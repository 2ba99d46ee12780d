/*
 * UI helpers: they show or hide a label from a numeric string, show a centred toast with a custom
 * layout, and dismiss the soft keyboard for a view's window.
 */
package cn.teldevio.chesudi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;

public final class ViewUtil {

    /**
     * Text is shown only when data parses to a non-zero integer, framed by two string resources.
     * Empty, "0" or non-numeric input leaves year at 0 and hides the view with INVISIBLE, which
     * keeps its layout space.
     */
    public static void custZero(String data, TextView text,Context mContext) {
        if (TextUtils.isEmpty(data)) {
            text.setVisibility(View.INVISIBLE);
        } else {
            int year = 0;
            try {
                year = Integer.parseInt(data);
            } catch (NumberFormatException e) {

            }
            if (year != 0) {
                text.setVisibility(View.VISIBLE);
                text.setText(mContext.getString(R.string.jialing) + data + mContext.getString(R.string.nian));
            } else {
                text.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * 显示自定义弹出信息
     */
    public static void showCustomToast(Context ctx, String str) {
        View view = android.view.View.inflate(ctx, R.layout.custom_toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.custom_toast_text);
        textView.setText(str);
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }

    /**
     * Uses the given view's window token, so the view must be attached to a window for the
     * keyboard to be hidden.
     */
    public static void hideSystemKeyBoard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
