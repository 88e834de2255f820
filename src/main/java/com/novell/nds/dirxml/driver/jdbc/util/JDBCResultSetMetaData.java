/*
 * Builds, once at construction, a list of JDBCColumn objects from a JDBCResultSet's driver
 * metadata, one per result column, with names wrapped as identifiers and types normalised by
 * JDBCMetaData.GetStandardType.
 */
package com.novell.nds.dirxml.driver.jdbc.util;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCResultSetMetaData
{
    private JDBCResultSet rs;
    private ArrayList     columns;
    
    public JDBCResultSetMetaData(JDBCResultSet rs) throws SQLException
    {
        this.rs = rs;
        setColumns();
    }

    private void setColumns() throws SQLException
    {
        ResultSetMetaData md = this.rs.getImpl().getMetaData();
        this.columns = new ArrayList(md.getColumnCount());
        // JDBC columns are numbered from 1, so the loop runs 1..count and list position 0 holds
        // column 1.
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
            String tmp = md.getColumnName(i);
            JDBCIdentifier ide =
                new JDBCIdentifier(tmp, this.rs.getDatabaseMetaData());
            JDBCColumn col = new JDBCColumn(ide);
            int sqlType = JDBCMetaData.GetStandardType(md.getColumnType(i));
            col.setSQLType(sqlType);
            this.columns.add(col);
        }
    }
    
    public List getColumns()
    {
        return this.columns;
    }
}
