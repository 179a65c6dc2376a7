/*
 * Maps TablePreset objects to rows of the SQLite table TablePreset for DBFlow. The Property
 * constants name the columns, the query strings define the table and its insert, update and delete
 * statements, and each bind method fills one statement's placeholders in the column order those
 * strings use. loadFromCursor reads a row back into a model. table_key is an autoincrement primary
 * key: the seven-column insert leaves it out so SQLite assigns it, and updateAutoIncrement stores
 * a given id back into the model.
 */
package app.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class TablePresetAdapter extends ModelAdapter<TablePreset> {
    public static final Property<Long> createdMillisColumn = new Property<>(TablePreset.class, "created_millis");

    public static final Property<Long> gapDurationColumn = new Property<>(TablePreset.class, "gap_duration");
    public static final Property<Boolean> isDefaultColumn = new Property<>(TablePreset.class, "is_default");
    public static final Property<Boolean> isSelectedColumn = new Property<>(TablePreset.class, "is_selected");

    public static final Property<Long> intervalDurationColumn = new Property<>(TablePreset.class, "interval_duration");

    public static final Property<String> presetTitleColumn = new Property<>(TablePreset.class, "preset_title");
    public static final Property<Integer> tableKeyColumn = new Property<>(TablePreset.class, "table_key");

    public static final Property<Integer> totalIntervalsColumn = new Property<>(TablePreset.class, "total_intervals");

    /**
     * Same order as the columns in getCompiledStatementQuery and getCreationQuery;
     * getAllColumnProperties hands out this array itself, so changing its contents affects every
     * caller.
     */
    public static final IProperty[] allColumns = {tableKeyColumn, presetTitleColumn, intervalDurationColumn, totalIntervalsColumn, gapDurationColumn, isDefaultColumn, isSelectedColumn, createdMillisColumn};

    /**
     * Binds the seven non-key columns to positions 1+i through 7+i, storing booleans as 1 or 0.
     * The offset lets one method serve two statements: with 0 the positions match the seven
     * placeholders of getInsertStatementQuery, and bindToStatement passes 1 so presetTitle lands
     * at 2 and createdMillis at 8, after the key.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, TablePreset tablePreset, int i) {
        databaseStatement.bindStringOrNull(1 + i, tablePreset.presetTitle);
        databaseStatement.bindLong(2 + i, tablePreset.intervalDuration);
        databaseStatement.bindLong(3 + i, tablePreset.totalIntervals);
        databaseStatement.bindLong(4 + i, tablePreset.gapDuration);
        databaseStatement.bindLong(5 + i, tablePreset.isDefault ? 1 : 0);
        databaseStatement.bindLong(6 + i, tablePreset.isSelected ? 1 : 0);
        databaseStatement.bindLong(7 + i, tablePreset.createdMillis);
    }

    public TablePresetAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    /**
     * Full-row variant: puts the key under its backtick-quoted name, then the other seven columns
     * through bindToInsertValues.
     */
    public final void bindToContentValues(ContentValues contentValues, TablePreset tablePreset) {
        contentValues.put("`table_key`", Integer.valueOf(tablePreset.tableKey));
        bindToInsertValues(contentValues, tablePreset);
    }

    /**
     * Fills the single placeholder of getDeleteStatementQuery with the key.
     */
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, TablePreset tablePreset) {
        databaseStatement.bindLong(1, tablePreset.tableKey);
    }

    /**
     * Same column values as bindToInsertStatement but as ContentValues, without the key; booleans
     * become Integer 1 or 0 to fit the INTEGER columns.
     */
    public final void bindToInsertValues(ContentValues contentValues, TablePreset tablePreset) {
        contentValues.put("`preset_title`", tablePreset.presetTitle);
        contentValues.put("`interval_duration`", Long.valueOf(tablePreset.intervalDuration));
        contentValues.put("`total_intervals`", Integer.valueOf(tablePreset.totalIntervals));
        contentValues.put("`gap_duration`", Long.valueOf(tablePreset.gapDuration));
        contentValues.put("`is_default`", Integer.valueOf(tablePreset.isDefault ? 1 : 0));
        contentValues.put("`is_selected`", Integer.valueOf(tablePreset.isSelected ? 1 : 0));
        contentValues.put("`created_millis`", Long.valueOf(tablePreset.createdMillis));
    }

    /**
     * Binds all eight columns for getCompiledStatementQuery: the key at position 1, then the rest
     * at 2 to 8 through offset 1.
     */
    public final void bindToStatement(DatabaseStatement databaseStatement, TablePreset tablePreset) {
        databaseStatement.bindLong(1, tablePreset.tableKey);
        bindToInsertStatement(databaseStatement, tablePreset, 1);
    }

    /**
     * Nine placeholders: 1 to 8 follow the SET list, and 9 is the WHERE key. Both take the same
     * tableKey, so with key 5 the statement becomes SET table_key=5 ... WHERE table_key=5 and the
     * row keeps its key.
     */
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, TablePreset tablePreset) {
        databaseStatement.bindLong(1, tablePreset.tableKey);
        databaseStatement.bindStringOrNull(2, tablePreset.presetTitle);
        databaseStatement.bindLong(3, tablePreset.intervalDuration);
        databaseStatement.bindLong(4, tablePreset.totalIntervals);
        databaseStatement.bindLong(5, tablePreset.gapDuration);
        databaseStatement.bindLong(6, tablePreset.isDefault ? 1 : 0);
        databaseStatement.bindLong(7, tablePreset.isSelected ? 1 : 0);
        databaseStatement.bindLong(8, tablePreset.createdMillis);
        databaseStatement.bindLong(9, tablePreset.tableKey);
    }

    public final boolean exists(TablePreset tablePreset, DatabaseWrapper databaseWrapper) {
        // A key of 0 or below counts as never saved and returns false without querying; otherwise
        // a count query filtered by getPrimaryConditionClause decides.
        if (tablePreset.tableKey > 0) {
            return SQLite.selectCountOf(new IProperty[0]).from(TablePreset.class).where(getPrimaryConditionClause(tablePreset)).hasData(databaseWrapper);
        }
        return false;
    }

    public final Number getAutoIncrementingId(TablePreset tablePreset) {
        return Integer.valueOf(tablePreset.tableKey);
    }

    /**
     * Must name the same column that getCreationQuery declares AUTOINCREMENT.
     */
    public final String getAutoIncrementingColumnName() {
        return "table_key";
    }

    public final String getCompiledStatementQuery() {
        // Includes table_key, so all eight placeholders are filled by bindToStatement.
        return "INSERT INTO `TablePreset`(`table_key`,`preset_title`,`interval_duration`,`total_intervals`,`gap_duration`,`is_default`,`is_selected`,`created_millis`) VALUES (?,?,?,?,?,?,?,?)";
    }

    public final String getCreationQuery() {
        // IF NOT EXISTS makes a repeated run harmless; booleans and longs both use INTEGER
        // columns.
        return "CREATE TABLE IF NOT EXISTS `TablePreset`(`table_key` INTEGER PRIMARY KEY AUTOINCREMENT, `preset_title` TEXT, `interval_duration` INTEGER, `total_intervals` INTEGER, `gap_duration` INTEGER, `is_default` INTEGER, `is_selected` INTEGER, `created_millis` INTEGER)";
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `TablePreset` WHERE `table_key`=?";
    }

    public final String getInsertStatementQuery() {
        // Leaves out table_key so SQLite assigns the next key on insert.
        return "INSERT INTO `TablePreset`(`preset_title`,`interval_duration`,`total_intervals`,`gap_duration`,`is_default`,`is_selected`,`created_millis`) VALUES (?,?,?,?,?,?,?)";
    }

    public final Class<TablePreset> getModelClass() {
        return TablePreset.class;
    }

    /**
     * Builds table_key = model's key; exists uses it to find the stored row.
     */
    public final OperatorGroup getPrimaryConditionClause(TablePreset tablePreset) {
       OperatorGroup group = OperatorGroup.clause();
       group.and(tableKeyColumn.eq(tablePreset.tableKey));
        return group;
    }

    public final Property getProperty(String str) {

        // Quoting first lets both table_key and `table_key` reach the backtick-quoted cases; any
        // other name falls through to the exception.
        str = QueryBuilder.quoteIfNeeded(str);
        switch (str) {

            case "`table_key`":
                return  tableKeyColumn;

            case "`preset_title`":
                return   presetTitleColumn;
            case "`interval_duration`":
                return  intervalDurationColumn;

            case "`total_intervals`":
                return  totalIntervalsColumn;
            case "`gap_duration`":
                return   gapDurationColumn;

            case "`is_default`":
                return   isDefaultColumn;

            case "`is_selected`":
                return   isSelectedColumn;
            case "`created_millis`":
                return  createdMillisColumn;

            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");

        }
    }

    public final String getTableName() {
        return "`TablePreset`";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `TablePreset` SET `table_key`=?,`preset_title`=?,`interval_duration`=?,`total_intervals`=?,`gap_duration`=?,`is_default`=?,`is_selected`=?,`created_millis`=? WHERE `table_key`=?";
    }

    public final void loadFromCursor(FlowCursor flowCursor, TablePreset tablePreset) {
        // The OrDefault reads give 0, or null for the title, when a column is missing or NULL, so
        // presetTitle can end up null despite its empty-string initializer.
        tablePreset.tableKey = flowCursor.getIntOrDefault("table_key");
        tablePreset.presetTitle =  flowCursor.getStringOrDefault("preset_title");
        tablePreset.intervalDuration =  flowCursor.getLongOrDefault("interval_duration");
         tablePreset.totalIntervals = flowCursor.getIntOrDefault("total_intervals");
         tablePreset.gapDuration = flowCursor.getLongOrDefault("gap_duration");
        int columnIndex =  flowCursor.getColumnIndex("is_default");


        // Booleans get the same treatment by hand: index -1 means the cursor has no such column,
        // and either case yields false.
        if (columnIndex == -1 || flowCursor.isNull(columnIndex)) {
            tablePreset.isDefault = false;
        } else {
            tablePreset.isDefault = flowCursor.getBoolean(columnIndex);
        }


        int columnIndex2 =  flowCursor.getColumnIndex("is_selected");
        if (columnIndex2 == -1 || flowCursor.isNull(columnIndex2)) {
            tablePreset.isSelected = false;
        } else {
            tablePreset.isSelected =  flowCursor.getBoolean(columnIndex2);
        }

        tablePreset.createdMillis = flowCursor.getLongOrDefault("created_millis");
    }

    public final TablePreset newInstance() {
        return new TablePreset();
    }

    /**
     * Stores the given id into tableKey, narrowed to int with intValue.
     */
    public final void updateAutoIncrement(TablePreset tablePreset, Number number) {
        tablePreset.tableKey = number.intValue();
    }

    public final ModelSaver<TablePreset> createSingleModelSaver() {
      // AutoIncrementModelSaver is the DBFlow saver for models with an autoincrement key, matching
      // getAutoIncrementingColumnName.
      return new AutoIncrementModelSaver<>();
    }

    public final IProperty[] getAllColumnProperties() {
       return allColumns;
    }
}
