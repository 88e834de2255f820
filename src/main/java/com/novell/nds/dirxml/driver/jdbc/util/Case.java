package com.novell.nds.dirxml.driver.jdbc.util;

/*******************************************************************************
*
* An immutable class.
*
* Can store any enumeration of options as String objects.
*
******************************************************************************/
class Case {

  private String name;

  /**
   * The name is set once and returned unchanged by toString, so a null name gives null.
   */
  Case(String name) {
    this.name = name;
  }

  public String toString() {
    return(name);
  }

}
