/*
 * Holds one renter comment built from JSON: three integer ratings, a free-text note and a creation
 * time kept as a string. A caller gets an empty instance from newObject and then fills it with
 * praseFromJson.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class RenterComment implements RFEntityImp {

    private int like;
    private int protect;
    private int carReturn;
    private String note;
    private String createtime;

    public int getLike() {
        return like;
    }
    public void setLike(int like) {
        this.like = like;
    }
    public int getProtect() {
        return protect;
    }
    public void setProtect(int protect) {
        this.protect = protect;
    }
    public int getCarReturn() {
        return carReturn;
    }
    public void setCarReturn(int carReturn) {
        this.carReturn = carReturn;
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    
    @Override
    public RenterComment newObject() {
        return new RenterComment();
    }
    
    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        setLike(jsonUtils.getInt("like"));
        setProtect(jsonUtils.getInt("protect"));
        // The JSON key is return, not carReturn, because return is a Java keyword and cannot be a
        // field name.
        setCarReturn(jsonUtils.getInt("return"));
        setNote(jsonUtils.getString("note"));
        setCreatetime(jsonUtils.getString("createtime"));
    }
    
    @Override
    public String toString() {
        return "RenterComment [like=" + like + ", protect=" + protect + ", carReturn=" + carReturn + ", note=" + note + ", createtime=" + createtime + "]";
    }
}
