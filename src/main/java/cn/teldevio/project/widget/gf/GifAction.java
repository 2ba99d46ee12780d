package cn.teldevio.project.widget.gf;

/**
 * 解析Gif回调
 */
public interface GifAction
{
    /**
     * 解析gifFrameLoader
     *
     * @param parseStatus true:解析完毕 false:解析中断
     * @param frameIndex  帧位置
     */
    public void parseOk(boolean parseStatus, int frameIndex);
}
