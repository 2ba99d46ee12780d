/*
 * Wraps a single integer level read from the level key of a JSON object.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 信用等级 level：{level}
 */
public class Level implements RFEntityImp {

	private int level;// 等级

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public Level newObject() {
		return new Level();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// The value is read with getInt, so it is held as an int rather than a string.
		setLevel(jsonUtils.getInt("level"));
	}

	@Override
	public String toString() {
		return "Level [level=" + level + "]";
	}
}
