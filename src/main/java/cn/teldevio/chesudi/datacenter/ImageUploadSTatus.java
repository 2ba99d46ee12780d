package cn.teldevio.chesudi.datacenter;

/**
 * 图片上传进度回调接口
 * 
 * 
 */
public interface ImageUploadSTatus {
	/**
	 * 图片上传进度回调<br>
	 * 当type=2时需要计算回调的progress进度<br>
	 * 当type=3时回调上传失败msg传回上传失败的缘由，反对进行重新上传<br>
	 * 当type=4时需要取得图片的id，回调多传回的msg就是图片id<br>
	 * 
	 * @param pickPath
	 *            图片的路径
	 * @param type
	 *            0表示准备上传<br>
	 *            1表示等待上传<br>
	 *            2表示上传中<br>
	 *            3表示上传失败<br>
	 *            4表示上传完成<br>
	 * @param progress
	 *            上传进度 type=2的时候才有值 范围0-1
	 * @param msg
	 *            type =3时候 相关的错误信息<br>
	 *            type=4带回来的是 上传成功后的imageId:String s = obj.getJSONObject("result").getString("imageId");
	 */
	void imageuploadStatus(String pickPath, int type, float progress, String msg);
}
