/*
 * Joins the SessionUU operations with the CORBA object and IDL entity contracts.
 */
package com.quaradex.isa.DSM;

import org.omg.CORBA.portable.IDLEntity;

public interface SessionUU 
  extends SessionUUOperations, 
          org.omg.CORBA.Object,
          IDLEntity {
} // interface SessionUU
