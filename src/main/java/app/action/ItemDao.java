/*
 * Declares the read-side queries over journey records as abstract methods. All methods except
 * getById return an untyped List page. Each of those takes an int filter, plus limit and offset
 * for paging. The search variants also take a query string as their first argument. getById
 * returns a single DetailedJourney looked up by its long id.
 */
package app.action;

import app.model2.DetailedJourney;

import java.util.List;

public abstract class ItemDao {
    public abstract List listByCategory(int filter, int limit, int offset);

    public abstract List listByCategorySorted(int filter, int limit, int offset);

    /**
     * Unlike the list methods, this takes no filter or paging arguments.
     */
    public abstract DetailedJourney getById(long id);

    public abstract List listByRange(int filter, int limit, int offset);

    public abstract List listByRangeSorted(int filter, int limit, int offset);

    public abstract List listRecent(int filter, int limit, int offset);

    public abstract List listRecentSorted(int filter, int limit, int offset);

    public abstract List listPopular(int filter, int limit, int offset);

    public abstract List searchByName(String query, int filter, int limit, int offset);

    public abstract List searchByTitle(String query, int filter, int limit, int offset);

    public abstract List searchByTag(String query, int filter, int limit, int offset);

    public abstract List searchByOwner(String query, int filter, int limit, int offset);

    public abstract List searchByKeyword(String query, int filter, int limit, int offset);

    public abstract List searchByCode(String query, int filter, int limit, int offset);

    public abstract List searchByLabel(String query, int filter, int limit, int offset);

    public abstract List searchByPath(String query, int filter, int limit, int offset);
}
