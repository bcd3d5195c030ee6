/*
 * Streamable holder for an int[] LongResourceValue; value starts null, so calling _write before a
 * value is set throws in LongResourceValueHelper.write.
 */
package com.quaradex.isa.SessionModule;

public final class LongResourceValueHolder implements org.omg.CORBA.portable.Streamable
{
  public int value[] = null;

  public LongResourceValueHolder ()
  {
  }

  public LongResourceValueHolder (int[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = LongResourceValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    LongResourceValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return LongResourceValueHelper.type ();
  }

}
