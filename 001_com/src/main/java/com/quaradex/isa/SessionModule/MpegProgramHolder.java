/*
 * Streamable holder for one MpegProgram, used for CORBA out and inout arguments; each method
 * delegates to MpegProgramHelper.
 */
package com.quaradex.isa.SessionModule;

public final class MpegProgramHolder implements org.omg.CORBA.portable.Streamable
{
  public MpegProgram value = null;

  public MpegProgramHolder ()
  {
  }

  public MpegProgramHolder (MpegProgram initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // _read replaces value with a freshly read MpegProgram.
    value = MpegProgramHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    MpegProgramHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return MpegProgramHelper.type ();
  }
}
