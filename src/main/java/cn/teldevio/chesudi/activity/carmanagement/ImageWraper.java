/*
 * Plain holder for an image's old and current paths, position, status, id and upload path.
 */
package cn.teldevio.chesudi.activity.carmanagement;

public class ImageWraper {
	public String oldPath;
	public String path;
	public int position;//位置
	public int status;
	public String imageId;
	public String uploadPath;
}
