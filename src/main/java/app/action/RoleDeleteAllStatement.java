package app.action;

import g1.k_2;
import g1.q_2;

public final class RoleDeleteAllStatement extends q_2 {
    public RoleDeleteAllStatement(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // Takes no parameters and removes every row in ROLES.
        return "DELETE FROM ROLES";
    }
}
