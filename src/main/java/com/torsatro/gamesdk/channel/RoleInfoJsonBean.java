/*
 * Read-only holder of the role fields the game passes as JSON. The fields use the key spellings,
 * such as role_name, and line up with KyzhLib.pushRoleInfo's arguments.
 */
package com.torsatro.gamesdk.channel;

/**
 * 游戏传入的角色信息(JSON)
 */
public class RoleInfoJsonBean {
    private String role_name;
    private String charid;
    private String level;
    private String power;
    private String serverid;
    private String servername;

    public String getRole_name() {
        return role_name;
    }

    public String getCharid() {
        return charid;
    }

    public String getLevel() {
        return level;
    }

    public String getPower() {
        return power;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }
}
