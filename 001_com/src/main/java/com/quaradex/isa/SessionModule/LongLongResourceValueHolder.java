/*
 * Streamable holder for a long[] LongLongResourceValue; value starts null, so calling _write
 * before a value is set throws in LongLongResourceValueHelper.write.
 */
package com.quaradex.isa.SessionModule;

public final class LongLongResourceValueHolder implements org.omg.CORBA.portable.Streamable
{
  public long value[];

  public LongLongResourceValueHolder ()
  {
  }

  public LongLongResourceValueHolder (long[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = LongLongResourceValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    LongLongResourceValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return LongLongResourceValueHelper.type ();
  }

}
