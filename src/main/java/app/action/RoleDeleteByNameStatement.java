package app.action;

import g1.k_2;
import g1.q_2;

public final class RoleDeleteByNameStatement extends q_2 {
    public RoleDeleteByNameStatement(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // Matches names exactly. A NULL parameter matches no row, since NULL never equals NULL.
        return "DELETE FROM ROLES WHERE ROLE_NAME=?";
    }
}
