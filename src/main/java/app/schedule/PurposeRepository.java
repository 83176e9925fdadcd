/*
 * Holds a planner DAO that is fetched from the shared database when the repository is constructed.
 */
package app.schedule;

import app.action.PurposeDao;
import io.torlatia.effectiveone.EffectiveOne;
import io.torlatia.effectiveone.repository.DatabaseManager;

public final class PurposeRepository {
    public final PurposeDao purposeDao =
            DatabaseManager.getDatabase(EffectiveOne.getContext(), false,
                    null, null, null).getPlannerDao();
}
