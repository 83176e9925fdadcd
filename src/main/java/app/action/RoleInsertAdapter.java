package app.action;

import app.model2.Summary;
import converter.DateConverter;
import g1.k_2;

/**
 * Inserts one Summary into ROLES. OR ABORT means a constraint conflict aborts the statement
 * instead of replacing the row.
 */
public final class RoleInsertAdapter extends g1.f_2 {
    public RoleInsertAdapter(k_2 __db) {
        super(__db);
    }

    @Override
    public final String b() {
        // nullif turns an id of 0 into NULL, so a fresh Summary with id 0 never writes a literal 0
        // key.
        return "INSERT OR ABORT INTO `ROLES` (`ROLE_ID`,`ROLE_NAME`,`ROLE_DESCRIPTION`,`ROLE_IMAGE_PATH`,`ROLE_DRAG_POSITION`,`ROLE_COMPLETED`,`CREATION_TIME_UTC`,`UPDATE_TIME_UTC`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public final void d(j1.f_2 stmt, Object obj) {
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
    }
}
