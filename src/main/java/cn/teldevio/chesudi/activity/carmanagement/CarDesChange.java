/*
 * Callback for replacing description input text and for reporting a selection position.
 */
package cn.teldevio.chesudi.activity.carmanagement;

import android.text.SpannableStringBuilder;

/**
 * 更改输入框文本接口
 * 
 */
public interface CarDesChange {
    public void changeCarDes(int start, int count, SpannableStringBuilder text);
    public int getLastSelect(int selection);
}
