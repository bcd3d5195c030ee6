/*
 * Streamable holder for one LongLongResourceDescriptorValue, for use where CORBA needs an out or
 * inout argument; each method delegates to LongLongResourceDescriptorValueHelper.
 */
package com.quaradex.isa.SessionModule;

public final class LongLongResourceDescriptorValueHolder 
implements org.omg.CORBA.portable.Streamable
{
  public LongLongResourceDescriptorValue value = null;

  public LongLongResourceDescriptorValueHolder ()
  {
  }

  public LongLongResourceDescriptorValueHolder (LongLongResourceDescriptorValue initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // _read discards the previous value and stores the newly read object.
    value = LongLongResourceDescriptorValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    LongLongResourceDescriptorValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return LongLongResourceDescriptorValueHelper.type ();
  }

}
