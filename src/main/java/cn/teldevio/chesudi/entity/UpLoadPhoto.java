/*
 * Describes one photo waiting to be uploaded: its slot index, its local file path and a selected
 * flag. Being Serializable lets it be put into an Intent or Bundle.
 */
package cn.teldevio.chesudi.entity;

import java.io.Serializable;

/**
 * 待上传的车况照片：位置序号、本地路径、是否选中上传
 */
public class UpLoadPhoto implements Serializable {

	private int index;// 0～3 为车头、车尾、左侧、右侧，4 起为更多照片
	private String path;// 本地文件路径
	private boolean selected;// 是否选中上传

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
