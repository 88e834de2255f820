package com.novell.nds.dirxml.driver.jdbc.util;

/*******************************************************************************
*
* An immutable class.
*
* A 1-based column position in a JDBC result set, named after its column.
*
******************************************************************************/
class ResultSetIndex {

  private String name;
  private int position;

  ResultSetIndex(String name, int position) {
    this.name = name;
    this.position = position;
  }

  int toInt() {
    return(position);
  }

  public String toString() {
    return(name);
  }

}
