/*
 * Holds one naming entry: its name, the simple name of its parent context, and the space-joined
 * chain of context names above it. Equality and hashing use only the full chain and the name, so
 * IORPersister can key its Hashtable on these objects and match entries across browsing cycles.
 */
package com.galdedex.receiver.namingutils;

/**
 * Representation of an entry in the NameService.
 */

public class MyBinding {
  private String m_name;
  private String m_parentName;
  /**
   * Built by IORPersister as a leading-space path: a context A under root gives " A", and one of
   * its subcontexts B gives " A B".
   */
  private String m_fullParentName;

  /**
   * Constructor that initializes all the parameters.
   */


  public MyBinding(String name, String parentName, String fullParentName) {
    m_name = name;
    m_parentName = parentName;
    m_fullParentName = fullParentName;
  }

  public MyBinding() {
    m_name = "";
    m_parentName = "";
    m_fullParentName = "";
  }

  public void setName(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }

  public void setParentName(String pName) {
    m_parentName = pName;
  }

  public String getParentName() {
    return m_parentName;
  }

  public void setFullParentName(String fpName) {
    m_fullParentName = fpName;
  }

  public String getFullParentName() {
    return m_fullParentName;
  }

  public boolean equals(Object obj) {
    boolean result = false;
    if (obj == null || !(obj instanceof MyBinding))
      return false;
    if(this == obj)
      result = true;
    else {
      try {
        if (obj instanceof MyBinding) {
          MyBinding b = (MyBinding) obj;
          // The parent's simple name is ignored, so two entries that differ only in it compare
          // equal. If this object's full parent name is null, the exception is caught here and the
          // result is false.
          result = ( (m_fullParentName.equals(b.m_fullParentName)) &&
              (m_name.equals(b.m_name)));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public String toString() {
    String value = m_parentName + " " + m_name + " " + m_fullParentName;
    return value;
  }

  /**
   * The hash comes from the full parent path and the name joined with a space, matching equals.
   */
  public int hashCode() {
    return (m_fullParentName + " " + m_name).hashCode();
  }
}
