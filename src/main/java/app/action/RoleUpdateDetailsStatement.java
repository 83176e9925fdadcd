package app.action;

import g1.k_2;
import g1.q_2;

public final class RoleUpdateDetailsStatement extends q_2 {
    public RoleUpdateDetailsStatement(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // Placeholders run name, description, image path, update time, then role id.
        return "UPDATE ROLES SET ROLE_NAME=?,ROLE_DESCRIPTION=?,ROLE_IMAGE_PATH=?, UPDATE_TIME_UTC=? WHERE ROLE_ID=?";
    }
}
