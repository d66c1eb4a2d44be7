/*
 * Carries an array of permission names with an optional message and Integer type. Only the
 * three-argument constructor sets all three fields. The other two constructors leave msg and type
 * null, and the no-argument one also leaves permissions null.
 */
package cn.elnedor.bottle.event;

public class PermissionCheckEvent {
    private String[] permissions;
    private String msg;
    private Integer type;

    /**
     * Returns a boxed value that may be null, and unboxing it to int then throws
     * NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    public PermissionCheckEvent(String[] permissions){
        this.permissions=permissions;
    }
    public PermissionCheckEvent(String[] permissions,String msg,Integer type){
        this.permissions=permissions;
        this.msg=msg;
        this.type=type;
    }
    public PermissionCheckEvent(){

    }


    /**
     * Returns the stored array itself, so changes made through it show up in this event.
     */
    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
