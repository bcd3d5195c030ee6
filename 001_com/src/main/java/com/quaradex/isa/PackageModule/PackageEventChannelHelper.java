/*
 * Converts PackageEventChannel references to and from Any values and CORBA streams, and narrows
 * generic object references to that type. Both extract and read go through narrow. An incoming
 * object that fails the type check therefore raises BAD_PARAM on those paths too, while a null
 * reference comes back as null.
 */
package com.quaradex.isa.PackageModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class PackageEventChannelHelper 
{
  private static String _id = "IDL:isa.quaradex.com/PackageModule/PackageEventChannel:1.0";

  public static void insert (Any a, PackageEventChannel that) 
  {
    a.insert_Object (that);
  }

  public static PackageEventChannel extract (Any a) 
  {
    return narrow (a.extract_Object ());
  }

  public static TypeCode type ()
  {
    // Builds a new interface TypeCode from the repository id on every call, rather than caching
    // it.
    return ORB.init ().create_interface_tc (PackageEventChannelHelper.id (), "PackageEventChannel");
  }

  public static String id ()
  {
    return _id;
  }

  public static PackageEventChannel read (InputStream istream)
  {
    return PackageEventChannelHelper.narrow (istream.read_Object ());
  }

  public static void write (OutputStream ostream, PackageEventChannel value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static PackageEventChannel narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    // The cast succeeds only for an object that already implements the interface. Otherwise, the
    // object itself is asked through _is_a whether it supports the id. On a match, its delegate is
    // wrapped in a new stub that shares the same connection.
    try
    {
      return (PackageEventChannel) obj;
    } // try
    catch (ClassCastException cce0)
    {
      if (obj._is_a (_id))
      {
        _PackageEventChannelStub stub0 = new _PackageEventChannelStub ();
        stub0._set_delegate (((ObjectImpl) obj)._get_delegate ());
        return stub0;
      } // if
    } // catch
    throw new BAD_PARAM ("Narrow failed");
  }

}
