package app.action;

import app.model2.Summary;
import g1.e_2;
import g1.k_2;
import j1.f_2;

/**
 * Deletes by ROLE_ID only. Every other Summary field is ignored.
 */
public final class RoleDeleteAdapter extends e_2 {
    public RoleDeleteAdapter(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        return "DELETE FROM `ROLES` WHERE `ROLE_ID` = ?";
    }

    @Override
    public final void d(f_2 stmt, Object obj) {
        final Summary value = (Summary) obj;
        stmt.r(1, value.id);
    }
}
