/*
 * Reads one row of the event log into a record and interprets it for synchronization. The
 * constructor takes the id and key from the event group and the rest from fixed result-set
 * columns: 4 type, 6 perpetrator, 7 table, 8 column, 9 old value, 10 new value. It then maps the
 * stored read type to an event type. setProperties must run afterwards with the group's previous
 * record, or null for the first one. It resolves the table and its parent, sets the loopback and
 * filter flags, derives or inherits the association, rewrites child-table types and computes the
 * subtype and the old and new fields.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.math.BigDecimal;
import java.util.LinkedList;

public class JDBCEventLogRecord {
  // Types
  public static final int TYPE_NOOP           = 0;
  /**
   * Codes stored in the type column; readType keeps them, while eventType reuses the same
   * constants with its own meaning (see setEventType and setProperties).
   */
  public static final int TYPE_IF             = 1;
  public static final int TYPE_UF             = 2;
  public static final int TYPE_UFO            = 3;
  public static final int TYPE_D              = 4;
  public static final int TYPE_IRQ            = 5;
  public static final int TYPE_URQ            = 6;
  public static final int TYPE_IFQ            = 7;
  public static final int TYPE_UFQ            = 8;

  /**
   * Indexed by type code, so entry order must follow the TYPE_ values 0 to 8.
   */
  private static final String[] StringTypes = {
    "NOOP",
    "1; insert field",
    "2; update field",
    "3; update field (remove-all-values)",
    "4; delete row",
    "5; insert row (query-back)",
    "6; update row (query-back)",
    "7; insert field (query-back)",
    "8; update field (query-back)"
  };

  /**
   * An unknown code falls back to its number, e.g. 9 gives "9", so tracing a bad value never
   * throws.
   */
  private static String ReadTypeToString(int rType){
    try {
      return StringTypes[rType];
    } catch ( IndexOutOfBoundsException ibe ) {
      return String.valueOf(rType);
    }
  }

  private static boolean IsInsertType(int rType){
    return rType == TYPE_IF || rType == TYPE_IFQ || rType == TYPE_IRQ;
  }

  private static boolean IsInsertFieldType(int rType){
    return rType == TYPE_IF || rType == TYPE_IFQ;
  }

  private static boolean IsUpdateType(int rType){
    return rType == TYPE_UF || rType == TYPE_UFO || rType == TYPE_UFQ || rType == TYPE_URQ;
  }

  private static boolean IsUpdateFieldType(int rType){
    return rType == TYPE_UF || rType == TYPE_UFO || rType == TYPE_UFQ;
  }

  /**
   * Accepts 1 to 8 only, so TYPE_NOOP (0) is never a valid stored code.
   */
  private static boolean IsValidType(int rType){
    return rType >= 1 && rType <= 8;
  }

  public static final int STATUS_FATAL = 0;
  public static final int STATUS_ERROR = 2;
  public static final int STATUS_WARNING = 3;
  public static final int STATUS_SUCCESS = 4;
  public static final int STATUS_RETRY = 1;

  /**
   * Indexed by status value: FATAL 0 "F", RETRY 1 "R", ERROR 2 "E", WARNING 3 "W", SUCCESS 4 "S".
   */
  private static final String[] statusChar = {
    "F",
    "R",
    "E",
    "W",
    "S"
  };

  /**
   * A value outside 0 to 4, negatives included, returns "U" through the caught index exception.
   */
  public static String GetStatus(int status){
    try {
      return statusChar[status];
    } catch ( IndexOutOfBoundsException ibe ) {
      return "U";
    }
  }

  // Subtypes
  public static final int SUBTYPE_NOOP         = 0;
  /**
   * Set by setSubType from the read type and from which of the old and new values are null;
   * SUBTYPE_NA marks query-back records.
   */
  public static final int SUBTYPE_INSERT       = 1;
  public static final int SUBTYPE_DELETE       = 2;
  public static final int SUBTYPE_BOTH         = 3;
  public static final int SUBTYPE_REMOVE       = 4;
  public static final int SUBTYPE_OVERWRITE    = 5;
  public static final int SUBTYPE_NA           = 6;

  // Attributes
  private BigDecimal       id;
  /**
   * Stored type from column 4; reInterpretTypes may rewrite it for child tables, and setSubType
   * switches on it.
   */
  private int              readType; // Internal
  private JDBCIdentifier   perpetrator;
  private JDBCIdentifier   tableName;
  private String           key;
  private JDBCIdentifier   columnName;
  private String           oldValue;
  private String           newValue;
  /**
   * Set from readType, then overridden by setProperties: TYPE_UFO means a row delete, TYPE_D a
   * primary key change (isRename), and TYPE_NOOP a record to ignore.
   */
  private int              eventType;
  private int              subType;


  // Control
  private boolean          optimize;
  /**
   * Set when the table or column is outside the filter; setSubType is then not run for the record.
   */
  private boolean          filtered;
  /**
   * True when the record was made by the connected database user and setProperties turned it into
   * a no-op.
   */
  private boolean          loopback;
  private boolean          keyModified;

  // Associations
  private JDBCEventLog            eventLog;
  private JDBCConstrainedTable    table;
  private JDBCParentTable         parentTable; // Same as Table for parent tables
  private JDBCAbstractColumn      column;
  private JDBCAssociation         association;

  // Fields
  private JDBCField               oldField;
  private JDBCField               newField;
  private JDBCMetaData            metaData;

  // Build from a result set pointed at our record, then trace it.
  public JDBCEventLogRecord(
    JDBCResultSet resultSet,
    JDBCEventLog  log,
    JDBCEventGroup context,
    boolean optimize
    ) throws JDBCException {

    // metaData and eventLog are assigned first, because the setters below build identifiers from
    // metaData and name eventLog columns in their errors.
    this.metaData  = resultSet.getDatabaseMetaData();
    this.eventLog  = log;
    this.table     = null;
    this.parentTable = null;

    this.optimize  = optimize;
    this.filtered  = false;
    this.loopback  = false;
    this.keyModified = false;
    this.subType   = SUBTYPE_NA;

    // Set in order
    id             = context.getLastID();

    // id must be set before setReadType, whose error text includes it.
    key            = context.getKey();

    setReadType(resultSet);
    // Runs after setReadType, so it only sees a validated code.
    setEventType();

    setPerpetrator(resultSet);
    setTableName(resultSet);
    setColumnName(resultSet);

    setValues(resultSet);

    // Traced only after every field read from the row is set.
    resultSet.getTrace().traceRecord(this);
  }

  // Accessors
  JDBCEventLog getLogTable(){
    return eventLog;
  }

  public int getRecordType(){
    return readType;
  }

  public int getEventType(){
    return eventType;
  }

  String getLiteralType(){
    return ReadTypeToString(readType);
  }

  // Internal Setup
  // read
  void setReadType(JDBCResultSet resultSet) throws JDBCException {
    // Any value outside 1 to 8 aborts construction.
    readType = resultSet.getInt(4);
    if(!IsValidType(readType))
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
        "Illegal value " + readType + " for column '" + eventLog.getTypeColumn() + "'.");
  }

  // write
  private void setEventType(){
    // Field inserts (IF, IFQ) become TYPE_IF, field updates (UF, UFO, UFQ) become TYPE_UF, a row
    // delete (D) becomes TYPE_UFO, and row query-backs keep their code. The final else can't be
    // reached, because setReadType already rejects other codes.
    if( IsInsertFieldType(readType) )
      eventType = TYPE_IF;
    else if( IsUpdateFieldType(readType) )
      eventType = TYPE_UF;
    else if( readType == TYPE_D )
      eventType = TYPE_UFO;
    else if( readType == TYPE_IRQ )
      eventType = TYPE_IRQ;
    else if( readType == TYPE_URQ )
      eventType = TYPE_URQ;
    else
      throw new RuntimeException("Broken IF-ELSE statement.");
  }

  private void setSubType() throws JDBCException {
    // Switches on the read type, so child types rewritten by reInterpretTypes (D into UF) take the
    // update path. Branches that build fields need column, which setProperties sets first for
    // per-field records.
    switch(readType){
      case TYPE_IF:  // Insert one field
        if ( newValue == null )
          subType = SUBTYPE_NOOP;
        else {
          subType = SUBTYPE_INSERT;
          setNewField();
        }
      break;

      case TYPE_UF:  // Update one field
        setOneSubType();
      break;

      case TYPE_UFO: // Update one field, removing all values
        setAllSubType();
      break;

      case TYPE_D:   // Delete row
        // Builds no field, so it also fits parent-table deletions, where no column is resolved.
        subType = SUBTYPE_DELETE;
      break;

      case TYPE_IRQ:
      case TYPE_URQ:
      case TYPE_IFQ:
      case TYPE_UFQ:
        subType = SUBTYPE_NA;
      break;

      default:
        throw new RuntimeException("Broken SWITCH statement.");
    }
  }

  // Interpret TYPE_UF.
  private void setOneSubType() throws JDBCException {
    // Chosen by which values are null: old null and new "x" gives INSERT with a new field; old "x"
    // and new null gives DELETE with an old field.
    if ( oldValue == null && newValue == null ) // Old subtype of TYPE_IF
      subType = SUBTYPE_NOOP;

    else if (oldValue == null ){ // 9 null, 10 not null: insert
      subType = SUBTYPE_INSERT;
      setNewField();
    } else if ( newValue == null ){         // Delete 9 not null, 10 null
      subType = SUBTYPE_DELETE;
      setOldField();

    } else {                                // Both 9,10 not null
      subType = SUBTYPE_BOTH;

      // With optimize on, identical values collapse to a no-op, e.g. "abc" to "abc" gives
      // SUBTYPE_NOOP; with it off, the subtype stays BOTH and both fields are built. The length
      // test is a cheap check before compareTo.
      if( optimize && oldValue.length() == newValue.length() && 
          oldValue.compareTo(newValue) == 0 )
        subType = SUBTYPE_NOOP;

      if( subType == SUBTYPE_BOTH )
        setFields();
    }
  }

  // Interpret TYPE_UFO.
  private void setAllSubType() throws JDBCException {
    // A new value always means OVERWRITE, whatever the old one is, and only the new field is
    // built; REMOVE builds no field.
    if(newValue == null)
      if(oldValue == null) // Old Subtype of TYPE_IF
        subType = SUBTYPE_NOOP;
      else                 // Remove old value
        subType = SUBTYPE_REMOVE;
    else {                 // 10 not null
      subType = SUBTYPE_OVERWRITE;
      setNewField();
    }
  }

  BigDecimal getID(){
    return id;
  }

  public int getSubType(){
    return subType;
  }

  public JDBCAbstractColumn getColumn(){
    return column;
  }

  String getOldValue(){
    return oldValue;
  }

  String getNewValue(){
    return newValue;
  }

  public JDBCAssociation getAssociation(){
    return association;
  }

  public JDBCField getOldField(){
    return oldField;
  }

  public JDBCField getNewField(){
    return newField;
  }

  public JDBCParentTable getParentTable(){
    return parentTable;
  }

  // Var Setup (write, executed after the column is set)
  private void setNewField() throws JDBCException {
    try {
      // On failure, a new JDBCException is thrown with the record id in front of the cause's
      // message; the cause's level and type are not copied.
      newField = column.getField(newValue);
    } catch ( JDBCException e ) {
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " + e.getMessage());
    }
  }

  private void setOldField() throws JDBCException {
    try {
      oldField = column.getField(oldValue);
    } catch ( JDBCException e ) {
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " + e.getMessage());
    }
  }

  private void setFields() throws JDBCException {
    try {
      // If the old value fails, the new field is not built either.
      oldField = column.getField(oldValue);
      newField = column.getField(newValue);
    } catch ( JDBCException e ) {
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " + e.getMessage());
    }
  }

  // Post Setup - executed for per-field operations (write)
  private void setColumn() throws JDBCException {
    // The column is optional in the row but required for per-field records.
    if(columnName == null)
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
        "Missing required value for column '" + eventLog.getColumnColumn() + "'.");

    // Null means the column is undefined or not syncable in this table.
    column = table.getAbstractColumn(columnName);

    if(column == null)
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
        "Invalid value for column '" + eventLog.getColumnColumn() + "'.  " + 
        "JDBCColumn '" + columnName + "' is either undefined " +
        "or not syncable.");

    // Replaces the raw name with the column's own name.
    columnName = column.getName();
  }

  // Post Setup - (Group Scope)
  private void reInterpretTypes(int headerEventType){
    // Only child table records are reinterpreted.
    if (!table.isChild()) return;

    // A child field insert stays an insert only when the group header's eventType is an insert.
    // Otherwise it becomes an update, e.g. IF under a TYPE_UF header becomes UF. With no previous
    // record the header type is TYPE_NOOP, so the insert is always rewritten.
    if( readType == TYPE_IF ){
      if ( IsInsertType(headerEventType) )
        return;

      readType  = TYPE_UF;
      eventType = TYPE_UF;

    } else if( readType == TYPE_IFQ ){
      if ( IsInsertType(headerEventType) )
        return;

      readType  = TYPE_UFQ;
      eventType = TYPE_UF;

    } else if( readType == TYPE_D ){
      // A child row delete becomes a field update, which setOneSubType later resolves from the old
      // and new values.
      readType  = TYPE_UF;
      eventType = TYPE_UF;
    }
  }

  // Exe
  // Given the previous record, set all the sync-specific properties.
  public void setProperties(JDBCEventLogRecord previous, boolean initial) throws JDBCException {
    // Skipped on the initial pass. A loopback record returns before table, column and association
    // are set.
    if(!initial && byPerpetrator(metaData.getUserName())){
      eventType = TYPE_NOOP;
      loopback = true;
      return;
    }

    table = metaData.getConstrainedTable(tableName);

    if(table == null)
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
        "Table '" + tableName + "' is either undefined or " +
        "unconstrained.");
    // A filtered table also leaves association and subtype unset.
    if(!table.inFilter()){
      filtered = true;
      return;
    }
    // Replaces the raw table name with the table's own name.
    tableName = table.getName();

    if( table.isParent()) {
      parentTable = (JDBCParentTable) table;
    } else {
      // Child Table
      parentTable = ((JDBCChildTable) table).getPrimaryParent();
      // A child needs exactly one primary parent, which owns the association.
      if(parentTable == null)
        throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
          "Child table '" + table + "' is an orphan or has " +
          "multiple parents.");
    }

    // The first record of a group builds the association from its key; later records share the
    // previous record's association, so records must be processed in group order.
    if( previous == null ){ // null -> Parent
      setAssociation(null);
      reInterpretTypes(TYPE_NOOP);
    } else {
      setAssociation(previous.getAssociation());
      reInterpretTypes(previous.getEventType());
    }

    // Query-back rows and parent deletions carry no column, so setColumn is skipped.
    if(isPerRowOperation()){ // TYPE_URQ, TYPE_IRQ, isParentTableDeletion
      setSubType();

    } else {
      setColumn();

      filtered = !column.inFilter();

      // A key change is allowed only as plain UF with both values present.
      if(isPrimaryKeyUpdate()){
        if ( readType == TYPE_UFQ || readType == TYPE_UFO )
          throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
          "Primary key column updates must have event type " + TYPE_UF);

        if(oldValue == null)
          throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
            "Invalid value " + oldValue + " for column '" + eventLog.getOldValueColumn() +"'.");

        if(newValue == null)
          throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
            "Invalid value " + newValue + " for column '" + eventLog.getNewValueColumn() +"'.");

        // Equal keys become a no-op even with optimize off. Unequal keys make the record a rename
        // (TYPE_D), with only the new field built.
        if(oldValue.compareTo(newValue) == 0){
          eventType = TYPE_NOOP;
          subType   = SUBTYPE_NOOP;

        } else {
          eventType = TYPE_D;
          keyModified = true;

          setNewField();
        }
      } else if (!filtered)
        setSubType();
    }
  }

  // Sync specific definitions of the above.
  private void setAssociation(JDBCAssociation export) throws JDBCException {
    // If it's a parent, we have our own association from the key.
    if(export == null){
      try {
        // The key is split into primary-key fields; a parse failure is reported against the key
        // column.
        LinkedList fields =
          parentTable.getPrimaryKey().getFields(key);
        association = new JDBCAssociation(parentTable, fields);
      } catch (JDBCException e){
        throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
          "Invalid value for column '" + eventLog.getKeyColumn() + "'.  " +
          e.getMessage());
      }
    } else {
      // Otherwise we got an association from a parent.
      association = export;
    }
  }

  boolean isRename(){
    return eventType == TYPE_D;
  }

  private boolean isParentTableInsertion(){
    return eventType == TYPE_IF && table.isParent();
  }

  // Perpetrators are optional.  Loopback filtering happens later.
  private void setPerpetrator(JDBCResultSet resultSet) throws JDBCException {
    // Column 6; when null, byPerpetrator returns false, so no loopback is detected.
    String temp = resultSet.getString(6);
    if(temp != null)
      perpetrator = new JDBCIdentifier(temp, metaData);
  }

  // Table names have to be specified
  private void setTableName(JDBCResultSet resultSet) throws JDBCException {
    // Column 7 is required.
    String temp = resultSet.getString(7);
    if(temp == null)
      throw new JDBCException("Invalid record:  " + id.toString() + ".  " +
        "Missing required value for column '" + eventLog.getTableColumn().getName() + "'.");
    tableName = new JDBCIdentifier(temp, metaData);
  }

  JDBCIdentifier getParentTableName(){
    return parentTable.getName();
  }

  JDBCIdentifier getPerpetrator(){
    return perpetrator;
  }

  boolean byPerpetrator(JDBCIdentifier user){
    if( perpetrator == null )
      return false;
    return perpetrator.equals(user);
  }

  JDBCIdentifier getTableName(){
    // Depends on table set by setProperties; getLiteralTableName uses the stored name instead.
    return table.getName();
  }

  JDBCConstrainedTable getTable(){
    return table;
  }

  JDBCIdentifier getColumnName(){
    return columnName;
  }

  // Column names are optional
  private void setColumnName(JDBCResultSet resultSet) throws JDBCException {
    // Column 8; setColumn rejects a missing name only for per-field records.
    String temp = resultSet.getString(8);
    if(temp != null)
      columnName = new JDBCIdentifier(temp, metaData);
  }

  // String values are optional, but validated by the associated column.
  private void setValues(JDBCResultSet resultSet) throws JDBCException {
    // Columns 9 and 10; nulls are allowed and decide the subtype.
    oldValue = resultSet.getString(9);
    newValue = resultSet.getString(10);
  }

  // Booleans for extraction
  boolean isInsert(){
    return eventType == TYPE_IF;
  }

  boolean isDelete(){
    // Row deletes carry TYPE_UFO as event type (see setEventType).
    return eventType == TYPE_UFO;
  }

  boolean isUpdate(){
    return eventType == TYPE_UF;
  }

  boolean isPrimaryKeyUpdate(){
    // Requires column, so only valid for per-field records.
    return eventType == TYPE_UF &&
      column.isPrimaryKey();
  }

  boolean isFiltered(){
    return filtered;
  }

  boolean hasColumn(){
    return column != null;
  }

  public boolean keyModified(){
    return keyModified;
  }

  public boolean isLoopBack(){
    return loopback;
  }

  public boolean isNOOP(){
    return subType == SUBTYPE_NOOP;
  }

  public void setNOOP(){
    // Changes only the subtype; eventType is left as is.
    subType = SUBTYPE_NOOP;
  }

  boolean isReferential(){
    // Requires column, as in isPrimaryKeyUpdate.
    return eventType != TYPE_UFO && eventType != TYPE_NOOP && column.isForeignKey();
  }

  boolean isChildTableDeletion(){
    return eventType == TYPE_UFO && table.isChild();
  }

  boolean shouldIgnore(){
    return eventType == TYPE_NOOP;
  }

  public boolean isParentTableDeletion(){
    return eventType == TYPE_UFO && table.isParent();
  }

  public boolean isPerRowOperation(){
    // TYPE_UFO on a parent table comes only from a row delete, since child deletes were turned
    // into updates.
    return eventType == TYPE_IRQ || eventType == TYPE_URQ || isParentTableDeletion();
  }

  // Literal forms of the identifiers
  String getLiteralColumnName(){
    if(columnName == null) return null;
    return columnName.toLiteralString();
  }

  String getLiteralPerpetrator(){
    if(perpetrator == null) return null;
    return perpetrator.toLiteralString();
  }

  String getLiteralTableName(){
    // Canonical only after setProperties has resolved the table.
    return tableName.toLiteralString();
  }

  String getLiteralKey(){
    return key;
  }
}
