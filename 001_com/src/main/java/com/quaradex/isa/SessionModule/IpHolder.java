/*
 * Streamable wrapper around one Ip, so that it can be passed as a CORBA out or inout argument.
 * _read replaces value from the stream, while _write and _type delegate to IpHelper.
 */
package com.quaradex.isa.SessionModule;

public final class IpHolder implements org.omg.CORBA.portable.Streamable        
{
  public Ip value = null;

  public IpHolder ()
  {
  }

  public IpHolder (Ip initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = IpHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    IpHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return IpHelper.type ();
  }

}
