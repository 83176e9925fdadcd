package app.action;

import app.model2.Summary;
import converter.DateConverter;
import g1.e_2;
import g1.k_2;
import j1.f_2;

/**
 * Writes every column of a Summary. OR ABORT stops the statement on a constraint conflict.
 */
public final class RoleUpdateAdapter extends e_2 {
    public RoleUpdateAdapter(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        return "UPDATE OR ABORT `ROLES` SET `ROLE_ID` = ?,`ROLE_NAME` = ?,`ROLE_DESCRIPTION` = ?,`ROLE_IMAGE_PATH` = ?,`ROLE_DRAG_POSITION` = ?,`ROLE_COMPLETED` = ?,`CREATION_TIME_UTC` = ?,`UPDATE_TIME_UTC` = ? WHERE `ROLE_ID` = ?";
    }

    @Override
    public final void d(f_2 stmt, Object obj) {
        final Summary value = (Summary) obj;
        stmt.r(1, value.id);

        if (value.name == null) {
            stmt.w(2);
        }
        else {
            stmt.q(2, value.name);
        }

        if (value.code == null) {
            stmt.w(3);
        }
        else {
            stmt.q(3, value.code);
        }

        if (value.region == null) {
            stmt.w(4);
        }
        else {
            stmt.q(4, value.region);
        }
        stmt.r(5, value.count);
        stmt.r(6, value.level);

        final String _tmp;
        _tmp = DateConverter.fromCalendar(value.start);

        if (_tmp == null) {
            stmt.w(7);
        }
        else {
            stmt.q(7, _tmp);
        }

        final String _tmp_1;
        _tmp_1 = DateConverter.fromCalendar(value.end);

        if (_tmp_1 == null) {
            stmt.w(8);
        }
        else {
            stmt.q(8, _tmp_1);
        }
        // The id fills both SET ROLE_ID and WHERE ROLE_ID with the same value, so the row keeps
        // its key.
        stmt.r(9, value.id);
    }
}
