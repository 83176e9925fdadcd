package app.action;

import g1.k_2;
import g1.q_2;

public final class RoleMarkIncompleteStatement extends q_2 {
    public RoleMarkIncompleteStatement(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // Placeholder 1 is the update time and placeholder 2 the role id.
        return "UPDATE ROLES SET ROLE_COMPLETED=0,UPDATE_TIME_UTC=? WHERE ROLE_ID=?";
    }
}
