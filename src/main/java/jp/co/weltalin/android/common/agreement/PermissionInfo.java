/*
 * Holds the display name and description of one permission, compared by value through matches.
 */
package jp.co.weltalin.android.common.agreement;

class PermissionInfo {
    public String name;
    public String description;

    public PermissionInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Returns false whenever this object's name or description is null. The argument itself must
     * not be null.
     */
    public boolean matches(PermissionInfo permission) {
        return (name != null) && (description != null)
                && name.equals(permission.name)
                && description.equals(permission.description);
    }
}
