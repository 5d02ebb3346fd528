/*
 * A mutable holder for the role id, role name and server name; none has a default, so each getter
 * returns null until its setter runs.
 */
package com.torrora.android.sdk.bean;

/**
 * The game role the game reports (SessionDataManager.roleInfo).
 */
public class QGRoleInfo {
    private String roleId;
    private String roleName;
    private String serverName;

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
