/*
 * Carries one nullable Integer type, which the no-argument constructor leaves null; setMsg writes
 * that same type field.
 */
package cn.elnedor.bottle.event;

public class ImageMsgHasGetPermissionEvent {
    public Integer type;

    public ImageMsgHasGetPermissionEvent(){
    }

    public ImageMsgHasGetPermissionEvent(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setMsg(Integer type) {
        this.type = type;
    }

}
