/* Stand-in for the game-platform SDK's role record. */
package com.quickgame.android.sdk.bean;

/**
 * Write-only role record: it has no getters, so only toString, which pay and submitRoleInfo log,
 * reads its fields.
 */
public class QGRoleInfo {
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverName;
    private String serverId;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "role{roleId=" + roleId + ", roleLevel=" + roleLevel + ", roleName=" + roleName
                + ", serverName=" + serverName + ", serverId=" + serverId + "}";
    }
}
