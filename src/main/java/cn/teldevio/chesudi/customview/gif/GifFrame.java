package cn.teldevio.chesudi.customview.gif;

import android.graphics.Bitmap;

public class GifFrame
{
    /**
     * 帧图片
     */
    public Bitmap image;
    /**
     * 延迟时间
     */
    public int delay;
    /**
     * 后一帧
     */
    public GifFrame nextFrame = null;

    /**
     * 创建帧
     *
     * @param im    帧图片
     * @param delay 延迟时间
     */
    public GifFrame(Bitmap im, int delay)
    {
        image = im;
        this.delay = delay;
    }
}
