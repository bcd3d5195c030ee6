/*
 * Streamable holder for one ModulationFormat, used for CORBA out and inout arguments; _read,
 * _write and _type delegate to ModulationFormatHelper.
 */
package com.quaradex.isa.SessionModule;

public final class ModulationFormatHolder implements org.omg.CORBA.portable.Streamable
{
  public ModulationFormat value = null;

  public ModulationFormatHolder ()
  {
  }

  public ModulationFormatHolder (ModulationFormat initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // _read replaces value with the enum decoded from the stream.
    value = ModulationFormatHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    ModulationFormatHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return ModulationFormatHelper.type ();
  }

}
