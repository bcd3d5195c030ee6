/*
 * Plain data struct holding a length count and a byte array, which ClientConditionalAccessHelper
 * marshals field by field in declaration order.
 */
package com.quaradex.isa.SessionModule;

public final class ClientConditionalAccess implements org.omg.CORBA.portable.IDLEntity
{        
  public int caInfoLength;
  public byte caInfoByte[] = null;

  public ClientConditionalAccess ()
  {
  } // ctor

  public ClientConditionalAccess (int _caInfoLength, byte[] _caInfoByte)
  {
    caInfoLength = _caInfoLength;
    caInfoByte = _caInfoByte;
  } // ctor

} // class ClientConditionalAccess
