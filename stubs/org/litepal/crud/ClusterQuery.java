// Stand-in for the LitePal ORM's ClusterQuery: the query built by DataSupport.where(...), holding
// a selection with "?" placeholders and its values.
package org.litepal.crud;

public class ClusterQuery {

    private final String selection;
    private final String[] selectionArgs;

    ClusterQuery(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * The first matching row by id, or null when none matches.
     */
    public <T> T findFirst(Class<T> modelClass) {
        java.util.List<T> rows = DataSupport.query(modelClass, selection, selectionArgs, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
