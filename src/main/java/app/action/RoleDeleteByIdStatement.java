package app.action;

import g1.k_2;
import g1.q_2;

public final class RoleDeleteByIdStatement extends q_2 {
    public RoleDeleteByIdStatement(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // Takes one parameter, the role id, and removes only matching rows.
        return "DELETE FROM ROLES WHERE ROLE_ID=?";
    }
}
