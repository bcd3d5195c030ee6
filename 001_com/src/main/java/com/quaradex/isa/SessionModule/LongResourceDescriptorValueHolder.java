/*
 * Streamable holder for one LongResourceDescriptorValue, passed where CORBA needs an out or inout
 * argument; each method delegates to LongResourceDescriptorValueHelper.
 */
package com.quaradex.isa.SessionModule;

public final class LongResourceDescriptorValueHolder 
implements org.omg.CORBA.portable.Streamable
{
  public LongResourceDescriptorValue value = null;

  public LongResourceDescriptorValueHolder ()
  {
  }

  public LongResourceDescriptorValueHolder (LongResourceDescriptorValue initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // _read replaces any previous value with a freshly read object.
    value = LongResourceDescriptorValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    LongResourceDescriptorValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return LongResourceDescriptorValueHelper.type ();
  }

}
